/*
 * Installs the presenter's two clients on this WebView, replacing earlier ones.
 */
package app.standalone

import android.webkit.WebView

internal fun WebView.bind(presenter: StandaloneWebViewPresenter) {
    webViewClient = presenter.webViewClient
    webChromeClient = presenter.chromeClient
}
