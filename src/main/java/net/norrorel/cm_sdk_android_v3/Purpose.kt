package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Individual purpose information.
 */
@Keep
@Serializable
data class Purpose(
    /** Purpose identifier */
    @Serializable(with = FlexibleIdTransformingSerializer::class)
    val id: FlexibleId,
    /** Purpose name */
    val name: String
)
