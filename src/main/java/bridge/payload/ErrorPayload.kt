/*
 * Wraps an error's name and message in a payload of type "error" whose toMap output always carries
 * both keys, even when a value is null. Equality and hashing use only these two fields, so two
 * instances built from the same strings compare equal.
 */
package bridge.payload

internal class ErrorPayload(val name: String?, val message: String?) : Payload {

    companion object Factory {

        fun create(name: String?, message: String?): ErrorPayload {
            return ErrorPayload(name, message)
        }

    }

    override val type: String = "error"

    /**
     * The message a console line shows for this error, or its name if it has none.
     */
    fun toUserFriendlyMessage(): String? = message ?: name

    override fun toMap(): Map<String, Any?> {
        return mutableMapOf(
            "name" to name,
            "message" to message,
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorPayload) return false
        if (name != other.name) return false
        if (message != other.message) return false
        return true
    }

    override fun hashCode(): Int {
        // Each field goes through the usual 31-multiplier fold, and a null field adds 0, so a
        // payload with both fields null hashes to 0.
        var result = name?.hashCode() ?: 0
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ErrorPayload(name=$name, message=$message)"
    }
}
