/*
 * Hosts a WebView that loads the URL passed as the insta_url extra. Page navigations and
 * document-file requests go to Flutter over AdyenPayPlugin's channel, which is asked whether to
 * jump. The channelWait flag allows only one such query at a time, and ResultCallback clears it
 * and may close the screen. File-chooser requests from the page are served through the system
 * picker, whose result returns in onActivityResult to the stored uploadMessage callback. Media
 * permission requests are granted only to the page's own origin.
 */
package com.branono.zeelool

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.branono.plugin.AdyenPayPlugin
import com.branono.zeelool.android.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import io.flutter.plugin.common.MethodChannel

/// 处理加载网页逻辑的页面
class InstadeskActivity : AppCompatActivity() {
    var webview: WebView? = null
    /**
     * True while a Flutter query is outstanding. handleUrl drops new URLs until a callback resets
     * it, so a second quick link tap is ignored.
     */
    internal var channelWait = false
    /**
     * Callback from onShowFileChooser, answered and cleared in onActivityResult.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    val REQUEST_CODE_ALBUM = 1

    /** 相机拍照返回  */
    val REQUEST_CODE_CAMERA  = 2

    /** 权限请求结果  */
    val REQUEST_CODE_PERMISSION_CAMERA = 3
    val toFlutterIfJump = "Native_To_Flutter_If_Jump_Page"

    /**
     * Receives Flutter's answer to a jump query. Every outcome resets channelWait, and only a
     * non-null success with needPop closes the activity.
     */
    class ResultCallback(val needPop: Boolean, val activity: InstadeskActivity) : MethodChannel.Result {
        override fun notImplemented() {
            activity?.channelWait = false
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            activity?.channelWait = false
        }

        override fun success(result: Any?) {
            activity?.apply {
                if (needPop && result != null) {
                    finish()
                }
                activity?.channelWait = false
            }
        }
    }

    /**
     * Compares scheme, host and effective port case-insensitively. A missing origin, or an empty
     * host on either side, counts as a different origin.
     */
    private fun isSameOrigin(origin: Uri?, page: Uri): Boolean {
        if (origin == null || origin.host.isNullOrEmpty() || page.host.isNullOrEmpty()) {
            return false
        }
        return origin.scheme.equals(page.scheme, ignoreCase = true) &&
                origin.host.equals(page.host, ignoreCase = true) &&
                effectivePort(origin) == effectivePort(page)
    }

    private fun effectivePort(uri: Uri): Int {
        if (uri.port != -1) {
            return uri.port
        }
        return when (uri.scheme?.lowercase()) {
            "https" -> 443
            "http" -> 80
            else -> -1
        }
    }

    /**
     * needPop is false by default, so only navigations passed with true can close the screen.
     */
    private fun handleUrl(url: String, needPop: Boolean = false) {
        if (!channelWait) {
            channelWait = true
            AdyenPayPlugin.channel?.invokeMethod(toFlutterIfJump, url,
                ResultCallback(needPop, this)
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both picker request codes share this path, and without a stored callback there is
        // nothing to answer.
        if (requestCode == REQUEST_CODE_ALBUM ||
            requestCode == REQUEST_CODE_CAMERA) {

            if (uploadMessage == null) {
                return;
            }
            // On cancel the callback is answered with null, which releases the page's file input.
            if (resultCode != Activity.RESULT_OK) { // 防止用户点了取消
                uploadMessage?.onReceiveValue(null)
                uploadMessage = null
            }
            if (resultCode == Activity.RESULT_OK) {
                // Only the album result carries a URI. A camera result or missing data is answered
                // with null, and one picked file becomes a one-element array.
                var imageUri: Uri? = null
                if (requestCode == REQUEST_CODE_ALBUM) {
                    if (data != null) {
                        imageUri = data.getData()
                    }
                }
                CoroutineScope(Dispatchers.Main).launch {
                    uploadMessage?.onReceiveValue(imageUri?.let { arrayOf(it) })
                    uploadMessage = null
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.instadesk_view)
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.setNavigationBarColor(Color.WHITE);
            val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController.isAppearanceLightNavigationBars = true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.setNavigationBarContrastEnforced(false)
        }
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        actionBar?.elevation = 0f
        // toString on a missing extra yields "null", which has no host, so every permission
        // request is then denied.
        val insta = intent.getStringExtra("insta_url").toString()
        if (webview == null) {
            webview = findViewById(R.id.chatwebView)
        }
        webview!!.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webview!!.settings.setJavaScriptEnabled(true);
        webview!!.settings.setCacheMode(WebSettings.LOAD_DEFAULT)
        webview!!.settings.setDomStorageEnabled(true)

        webview!!.webViewClient = object : WebViewClient() {
            private fun handleFileRequest(activity: InstadeskActivity, request: WebResourceRequest) {
                activity.handleUrl(request.url.toString())
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {

                // Runs off the main thread. Only hierarchical URLs can be queried for parameters,
                // and any parsing failure is ignored.
                if (request?.url?.isHierarchical == true) {

                    try {
                        val param = request.url.getQueryParameter("fileName")
                        if (param != null && param.isNotEmpty()) {
                            // Matches the fileName parameter by suffix: report.pdf is sent to
                            // Flutter, while report.PDF and report.xls are not.
                            if (param.endsWith(".pdf") || param.endsWith(".doc") || param.endsWith(
                                    ".docx"
                                )
                            ) {
                                // css 和 js 资源也会在此处传入，需切到主线程处理
                                val activity = this@InstadeskActivity
                                // handleUrl touches activity state and the channel, so it is
                                // posted to the main looper.
                                Handler(Looper.getMainLooper()).post {
                                    handleFileRequest(activity, request)
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                // The request itself is never blocked, and loading continues normally.
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // 拦截网页里的点击或者页面跳转，
                request?.url?.toString()?.let {
                    this@InstadeskActivity?.handleUrl(it, true)
                }
                // Returning false lets the WebView keep loading while Flutter decides, and the
                // callback may then finish the activity.
                return false
            }
        }

        webview!!.setWebChromeClient(object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                // Compares against the URL given at launch, not the page currently shown.
                if (isSameOrigin(request.origin, Uri.parse(insta))) {
                    request.grant(request.getResources());
                } else {
                    request.deny()
                }
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                try {
                    uploadMessage = filePathCallback
                    // Returning true tells the WebView that the result will come through
                    // uploadMessage.
                    startActivityForResult(fileChooserParams!!.createIntent(), REQUEST_CODE_ALBUM)
                } catch (e: Exception) {

                }
                return true
            }
        });
        //加载需要显示的网页
        JSHookAop.loadUrl(webview!!, insta)
        webview!!.loadUrl(insta)

    }

    override fun onDestroy() {
        //释放资源
        webview?.destroy()
        webview = null
        super.onDestroy()
    }

    @SensorsDataInstrumented
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action-bar up arrow closes the screen, and the analytics helper still records the
        // item.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        val onOptionsItemSelected: Boolean = super.onOptionsItemSelected(item)
        SensorsDataAutoTrackHelper.trackMenuItem(this,item)
        return onOptionsItemSelected
    }
}
