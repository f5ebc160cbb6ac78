package entry

import app.utils.formatUtcDate
import app.utils.parseUtcDate
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.Date

/**
 * A value kept in secure storage with its [metadata].
 */
@Serializable
internal data class StoredEntry(val value: String, val metadata: EntryMetadata)

/**
 * When a stored value expires; null keeps it for good.
 */
@Serializable
internal data class EntryMetadata(@Serializable(with = UtcDateSerializer::class) val date: Date? = null)

/**
 * Writes a date as UTC text.
 */
internal object UtcDateSerializer : KSerializer<Date> {
    override val descriptor = PrimitiveSerialDescriptor("entry.UtcDate", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeString(value.formatUtcDate())

    override fun deserialize(decoder: Decoder): Date =
        decoder.decodeString().let { it.parseUtcDate() ?: throw IllegalArgumentException("Invalid date: $it") }
}
