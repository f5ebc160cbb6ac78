/*
 * Lists the kinds of device an app can run on; each entry is serialized as its lowercase name,
 * which its value property also holds.
 */
package natives.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.natives.models.MobileDeviceEnvironment")
enum class MobileDeviceEnvironment(val value: String) {
    @SerialName("physical")
    PHYSICAL("physical"),

    @SerialName("emulator")
    EMULATOR("emulator"),

    @SerialName("simulator")
    SIMULATOR("simulator")
}
