package natives.models

import android.webkit.JavascriptInterface

/**
 * Gives a page the JSON description of the app, device and SDK it runs in.
 */
internal class InfoGetter(private val info: String) {
    @JavascriptInterface
    fun getInfo(): String = info
}
