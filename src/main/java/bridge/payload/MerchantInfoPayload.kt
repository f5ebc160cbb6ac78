/*
 * Bundles the host app's name, package, version, build and OS-level details into a payload of type
 * "merchant", whose toMap turns them into string map entries. create reads every field from
 * DeviceInfo when called, so each call reflects DeviceInfo's values at that moment.
 */
package bridge.payload

import app.utils.DeviceInfo

/**
 * The merchant app's information gathered by the SDK from [DeviceInfo].
 */
data class MerchantInfoPayload(
    val appName: String,
    val packageName: String,
    val version: String,
    val buildNumber: String,
    val minimumOSVersion: String,
    val targetOSVersion: String,
    val kotlinVersion: String,
    val platform: String?,
) : Payload {

    override val type: String = "merchant"

    /**
     * Two keys differ from the property names: appName goes out as "name" and platform as
     * "crossPlatform", the only value that may be null.
     */
    override fun toMap() = mutableMapOf(
        "name" to appName,
        "buildNumber" to buildNumber,
        "packageName" to packageName,
        "version" to version,
        "minimumOSVersion" to minimumOSVersion,
        "targetOSVersion" to targetOSVersion,
        "kotlinVersion" to kotlinVersion,
        "crossPlatform" to platform,
    )

    companion object {
        // buildNumber comes from versionCode and targetOSVersion from appInfoValue.
        fun create() = MerchantInfoPayload(
            appName = DeviceInfo.appNameAscii,
            packageName = DeviceInfo.packageName,
            version = DeviceInfo.versionName,
            buildNumber = DeviceInfo.versionCode,
            minimumOSVersion = DeviceInfo.minSdkVersion,
            targetOSVersion = DeviceInfo.appInfoValue,
            kotlinVersion = DeviceInfo.kotlinVersion,
            platform = DeviceInfo.frameworkName,
        )

    }
}
