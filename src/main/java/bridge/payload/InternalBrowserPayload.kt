/*
 * Reports why an internal browser closed as an "internalBrowser" payload. The single key is
 * emitted even when closeReason is null, and equality and hashing follow that one field.
 */
package bridge.payload

internal class InternalBrowserPayload(val closeReason: String?) : Payload {

    override val type: String = "internalBrowser"

    override fun toMap(): Map<String, Any?> {
        return mutableMapOf("closeReason" to closeReason)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InternalBrowserPayload) return false
        if (closeReason != other.closeReason) return false
        return true
    }

    override fun hashCode(): Int {
        return closeReason?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "InternalBrowserPayload(closeReason=$closeReason)"
    }

    /**
     * The companion is declared but defines no members here.
     */
    companion object Factory
}
