/*
 * Carries a reference and variate pair as a payload of type "setExperiment", and toMap always
 * emits both keys, nulls included. Equality and hashing depend only on those two strings, so
 * instances with equal values work the same as map keys or set members.
 */
package bridge.payload

internal class ExperimentPayload(val reference: String?, val variate: String?) : Payload {

    companion object Factory {

        fun create(reference: String?, variate: String?): ExperimentPayload {
            return ExperimentPayload(reference, variate)
        }

    }

    override val type: String = "setExperiment"

    override fun toMap(): Map<String, Any?> {
        return mutableMapOf(
            "reference" to reference,
            "variate" to variate,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExperimentPayload) return false
        if (reference != other.reference) return false
        if (variate != other.variate) return false
        return true
    }

    override fun hashCode(): Int {
        // A null field contributes 0 before the multiply by 31.
        var result = reference?.hashCode() ?: 0
        result = 31 * result + (variate?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ExperimentPayload(reference=$reference, variate=$variate)"
    }
}
