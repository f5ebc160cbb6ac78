/*
 * Two consent states, serialized by kotlinx.serialization as the lowercase strings granted and
 * denied.
 */
package net.norrorel.cm_sdk_android_v3

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
enum class ConsentModeStatus {
    @SerialName("granted") GRANTED,
    @SerialName("denied") DENIED,
}
