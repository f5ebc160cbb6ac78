/*
 * Collects the host app, web view, device and SDK fields into one serializable object. The
 * companion's create method reads app and device values from DeviceInfo and the web view version
 * from WebViewUtils. It then adds the SDK settings the caller passes in. Each call builds new
 * objects and keeps no state between calls.
 */
package natives.models

import android.content.Context
import app.utils.DeviceInfo
import app.utils.WebViewUtils
import com.selviren.mobile.sdk.api.KlarnaProduct
import integration.Integration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Information about the app, the browser, the device and the SDK.
 */
@Serializable
@SerialName("com.selviren.mobile.sdk.core.natives.models.BrowserInfo")
internal data class BrowserInfo(
    val appDetails: AppDetails,
    val browserDetails: BrowserDetails,
    val deviceDetails: DeviceDetails,
    val sdkDetails: SDKDetails
) {
    companion object {
        /**
         * The context is only used to look up the web view version. A null product set is sent as
         * an empty list.
         */
        fun create(
            context: Context?,
            isSDKWebView: Boolean,
            sdkWebViewType: SDKWebViewType,
            enabledProducts: Set<KlarnaProduct>?,
            integration: Integration?
        ): BrowserInfo {
            val appDetails = AppDetails(
                name = DeviceInfo.appNameAscii,
                version = DeviceInfo.versionName,
                packageName = DeviceInfo.packageName
            )
            // The name is left at its default, and the type is always the web-view platform value,
            // so only the version depends on the device.
            val browserDetails = BrowserDetails(
                version = WebViewUtils.getVersionNameOrDefault(context),
                type = PlatformType.WEB_VIEW.value
            )
            // The environment is the emulator value when DeviceInfo.isEmulator() returns true and
            // the physical value otherwise; os is always fixed to android.
            val deviceDetails = DeviceDetails(
                environment = if (DeviceInfo.isEmulator()) {
                    MobileDeviceEnvironment.EMULATOR.value
                } else {
                    MobileDeviceEnvironment.PHYSICAL.value
                },
                os = "android",
                osVersion = DeviceInfo.androidVersion,
                model = DeviceInfo.model
            )
            // The type and the products are sent as the values their enums define, products in
            // the order of the given set.
            val sdkDetails = SDKDetails(
                version = "2.9.1",
                isSDKWebView = isSDKWebView,
                type = sdkWebViewType.value,
                enabledProducts = enabledProducts.orEmpty().map { it.value },
                integration = integration
            )
            return BrowserInfo(
                appDetails = appDetails,
                browserDetails = browserDetails,
                deviceDetails = deviceDetails,
                sdkDetails = sdkDetails
            )
        }
    }
}
