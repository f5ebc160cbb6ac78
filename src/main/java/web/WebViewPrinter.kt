package web

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView

/**
 * Used as a JavaScript bridge to intercept the print() function of the WebView.
 */
internal class WebViewPrinter(private val webView: WebView) {

    @android.webkit.JavascriptInterface
    fun print() {
        // This needs to run on UI thread
        Handler(Looper.getMainLooper()).post {
            val printManager = webView.context.getSystemService(Context.PRINT_SERVICE) as PrintManager
            val jobName = webView.title ?: "Untitled Web Document"
            val printAdapter = webView.createPrintDocumentAdapter(jobName)
            printManager.print(jobName, printAdapter, PrintAttributes.Builder().build())
        }
    }
}
