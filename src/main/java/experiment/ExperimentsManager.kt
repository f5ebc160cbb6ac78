package experiment

/**
 * The experiments the pages of one component have set.
 */
internal class ExperimentsManager {

    var experiments: List<Experiment> = emptyList()
        private set

    fun setExperiments(experiments: List<Experiment>) {
        this.experiments = experiments.toList()
    }
}
