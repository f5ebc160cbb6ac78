/*
 * Pairs a URL with an ExternalAppAvailability as an "externalApp" payload. toMap stores the
 * availability's value property rather than the object, and a null availability maps to null.
 * Equality and hashing compare the availability object itself.
 */
package bridge.payload

import app.utils.ExternalAppAvailability

internal class ExternalAppPayload(val url: String?, val availability: ExternalAppAvailability?) : Payload {

    companion object Factory {

        fun create(url: String?, availability: ExternalAppAvailability?): ExternalAppPayload {
            return ExternalAppPayload(url, availability)
        }

    }

    override val type: String = "externalApp"

    override fun toMap(): Map<String, Any?> {
        return mutableMapOf("url" to url, "availability" to availability?.value)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExternalAppPayload) return false
        if (url != other.url) return false
        if (availability != other.availability) return false
        return true
    }

    override fun hashCode(): Int {
        var result = url?.hashCode() ?: 0
        // A null url or availability contributes 0 to the hash.
        result = 31 * result + (availability?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ExternalAppPayload(url=$url, availability=$availability)"
    }
}
