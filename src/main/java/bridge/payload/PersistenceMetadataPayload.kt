/*
 * Exposes persistence metadata as a "persistenceMetadata" payload whose map holds at most one
 * expiry entry, formatted by formatUtcDate. Equality and hashing delegate to the metadata object.
 */
package bridge.payload

import app.utils.formatUtcDate
import persistence.PersistenceMetadata

internal class PersistenceMetadataPayload(val metadata: PersistenceMetadata) : Payload {

    override val type: String = "persistenceMetadata"

    override fun toMap(): Map<String, Any?> {
        val result = mutableMapOf<String, Any?>()

        // A null expiry leaves the map empty rather than storing a null value.
        metadata.expiry?.let {
            result["expiry"] = it.formatUtcDate()
        }

        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PersistenceMetadataPayload) return false
        if (metadata != other.metadata) return false
        return true
    }

    override fun hashCode(): Int {
        return metadata.hashCode()
    }

    override fun toString(): String {
        return "PersistenceMetadataPayload(metadata=$metadata)"
    }
}
