/*
 * Describes the device with type "device": the system "android", plus the model and OS version
 * read from DeviceInfo.
 */
package bridge.payload

import app.utils.DeviceInfo

internal data class DeviceInfoPayload(
    val system: String?,
    val model: String?,
    val osVersion: String?,
) : Payload {

    override val type: String = "device"

    override fun toMap(): Map<String, Any?> =
        mutableMapOf(
            "system" to system,
            "model" to model,
            "osVersion" to osVersion,
        )

    companion object Factory {
        fun create() = DeviceInfoPayload("android", DeviceInfo.model, DeviceInfo.androidVersion)
    }
}
