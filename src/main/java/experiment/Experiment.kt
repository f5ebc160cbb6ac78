package experiment

import kotlinx.serialization.Serializable

/**
 * An experiment a page takes part in: its [reference] and the [variate] shown.
 */
@Serializable
data class Experiment(
    val reference: String? = null,
    val variate: String? = null,
)
