package config

import android.content.pm.ApplicationInfo
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon

/**
 * Whether the SDK runs in debug mode: when the app it runs in is debuggable.
 */
internal object SdkDebugConfig {
    fun isDebugEnabled(): Boolean {
        val flags = KlarnaMobileSDKCommon.application?.applicationInfo?.flags ?: return false
        return flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}
