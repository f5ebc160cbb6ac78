/*
 * Holds one metadata entry: its name, type and a value decoded by
 * MetadataValueTransformingSerializer.
 */
package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class CmpMetadata (
    val name: String,
    val type: String,
    @Serializable(with = MetadataValueTransformingSerializer::class)
    val value: MetadataValue
)
