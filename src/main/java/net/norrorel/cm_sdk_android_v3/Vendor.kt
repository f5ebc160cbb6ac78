/*
 * Holds one vendor record for kotlinx.serialization. The id and purposes fields use custom
 * serializers. Missing googleid or iabid values default to 0.
 */
package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class Vendor(
    val googleid: Int = 0,
    val iabid: Int = 0,
    @Serializable(with = FlexibleIdTransformingSerializer::class)
    val id: FlexibleId,
    val name: String,
    @Serializable(with = NullFilteringListSerializer::class)
    val purposes: List<String>,
    val systemid: String
)
