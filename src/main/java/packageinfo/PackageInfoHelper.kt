package packageinfo

import android.content.Context
import android.content.pm.PackageInfo
import androidx.webkit.WebViewCompat

/**
 * Package information of the WebView implementation the app's web views run on.
 */
internal object PackageInfoHelper {
    fun getFullPackageInfoOrNull(context: Context): PackageInfo? =
        runCatching { WebViewCompat.getCurrentWebViewPackage(context) }.getOrNull()
}
