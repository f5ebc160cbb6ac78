/*
 * Hosts a single WebView that loads a consent page and turns what the page reports into saved
 * consent, delegate callbacks and one completion result per load. loadConsentURL stores the use
 * case and completion handler, then loads the URL. When a page finishes, the client injects bridge
 * functions and then calls initCMP with jsonConfig. The page answers through the AndroidSDK
 * interface, whose messages are handled on the main dispatcher by the consent, open and error
 * handlers. Each handler ends in executeCompletion, which invokes and clears the stored handler
 * and use case, so loadConsentURL must set them before the page can post anything.
 */
package net.norrorel.cm_sdk_android_v3

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.annotation.Keep
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

/**
 * jsonConfig is pasted unescaped into a JavaScript call as initCMP's argument, so it must be a
 * valid JavaScript expression; the default "{}" passes an empty object.
 */
@Keep
class WebViewManager(
    private val userPreferences: CMPUserPreferencesService,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main),
    private val jsonConfig: String? = "{}"
) {
    /**
     * Reused while it stays attached to a window; createWebView replaces it with a new view once
     * it is detached.
     */
    private var webView: WebView? = null
    private var currentUrl: String? = null
    /**
     * Set together with completionHandler in loadConsentURL, and cleared with it in
     * executeCompletion and cancelOperations.
     */
    private var currentUseCase: UseCase? = null
    private var completionHandler: ((Result<Boolean>) -> Unit)? = null
    var delegate: WebViewManagerDelegate? = null
    /**
     * When this is null, failed injections are only logged and never reach handleFailure.
     */
    internal var retryManager: RetryManager? = null

    /**
     * isLenient lets parseToJsonElement accept looser JSON from the page, such as unquoted
     * strings.
     */
    private val json: Json by lazy {
        Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
    }

    /**
     * Recursively turns JSON into plain Kotlin values: objects become maps, arrays become lists
     * (which may hold nulls), and primitives go through convertPrimitive.
     */
    private fun convertElement(element: JsonElement): Any? {
        return when (element) {
            is JsonObject -> convertJsonObjectToMap(element)
            is JsonArray -> element.map { convertElement(it) }
            is JsonPrimitive -> convertPrimitive(element)
            JsonNull -> null
        }
    }

    // Null values are kept as JsonNull
    private fun convertJsonObjectToMap(jsonObject: JsonObject): Map<String, Any?> =
        buildMap {
            for ((key, value) in jsonObject) {
                // convertPrimitive never returns null, so only the JsonNull branch yields null,
                // and the elvis then stores the JsonNull object itself as the value.
                put(key, when (value) {
                    is JsonObject -> convertJsonObjectToMap(value)
                    is JsonArray -> value.map { convertElement(it) }
                    is JsonPrimitive -> convertPrimitive(value)
                    JsonNull -> null
                } ?: JsonNull)
            }
        }

    /**
     * Branch order decides the type: quoted "true" stays a String, a bare true is a Boolean, 42
     * becomes the Long 42 and 2.5 fails longOrNull and becomes the Double 2.5.
     */
    private fun convertPrimitive(primitive: JsonPrimitive): Any? {
        return when {
            primitive.isString -> primitive.content
            primitive.booleanOrNull != null -> primitive.boolean
            primitive.longOrNull != null -> primitive.long
            primitive.doubleOrNull != null -> primitive.double
            primitive.intOrNull != null -> primitive.int
            else -> primitive.content
        }
    }


    /**
     * Returns null without touching webView when the activity has been collected.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun createWebView(activityRef: WeakReference<Activity?>): WebView? {
        Log.d("CMPWebViewManager", "Creating WebView")
        val localActivity = activityRef.get() ?: run {
            Log.e("CMPWebViewManager", "Activity reference is null, cannot create WebView")
            return null
        }
        if (webView == null || !(webView?.isAttachedToWindow ?: false)) {
            webView = WebView(localActivity).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // The name must match the AndroidSDK.postMessage calls in the script that
                // injectJavaScript adds.
                addJavascriptInterface(AndroidSdkBridge(), "AndroidSDK")
                webViewClient = createWebViewClient()
            }
        }
        return webView
    }

    private fun createWebViewClient() = object : android.webkit.WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
            Log.d("CMPWebViewManager", "Page started loading: $url")
        }

        // This runs on every finished load, including reloads from performRetry. The bridge
        // functions go in first so that initCMP can call cmpToSDK_sendStatus or
        // cmpToSDK_showConsentLayer at once.
        override fun onPageFinished(view: WebView?, url: String?) {
            Log.d("CMPWebViewManager", "Page finished loading: $url")
            injectJavaScript()
            injectInitCMP()

        }

        override fun onReceivedError(
            view: WebView?,
            request: android.webkit.WebResourceRequest?,
            error: android.webkit.WebResourceError?
        ) {
            Log.e("WebViewManager", "Error loading page: ${error?.description}")
            // Failures of subresources such as images are only logged; only main-frame failures
            // reach the delegate.
            if (request?.isForMainFrame != true) return
            delegate?.didReceiveError("Error loading page: ${error?.description}")
        }

        // Returns the link callback's answer. When the delegate or its callback is null, the
        // result is false and the WebView loads the URL itself.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url == null) return false
            return try {
                delegate?.onClickLinkCallback?.onClickLink(url)?.let { result ->
                    return result
                }?: return false

            } catch (e: Exception) {
                delegate?.didReceiveError("Error handling URL: ${e.message}")
                false
            }
        }
    }

    /**
     * evaluateJavascript reports undefined as the string "null". If the page has no initCMP, the
     * && expression is undefined, so that case also counts as success; any value that initCMP
     * returns counts as an error.
     */
    private fun injectInitCMP() {
        val jsCode = "window.initCMP && window.initCMP($jsonConfig);"

        webView?.evaluateJavascript(jsCode) { result ->
            if (result == "null") {
                Log.d("CMPWebViewManager", "Iubenda JavaScript injected successfully.")
                retryManager?.reset()
            } else {
                Log.d("CMPWebViewManager", "Error injecting Iubenda JavaScript: $result")
                // The failure reaches the delegate and the completion only when retryManager
                // reports that no further retry should happen.
                retryManager?.retry { shouldRetry ->
                    if (!shouldRetry) {
                        handleFailure(Exception("Failed to inject Iubenda JavaScript"))
                    }
                }
            }
        }
    }

    private fun injectJavaScript() {
        Log.d("CMPWebViewManager", "Injecting JavaScript")
        // The script defines the two functions the page calls and forwards uncaught page errors as
        // 'error' messages. sendStatus copies the consent string into cmpString, the field
        // handleConsentMessage requires.
        webView?.evaluateJavascript("""
            (function() {
                window.cmpToSDK_sendStatus = function(consent, jsonObject) {
                    jsonObject.cmpString = consent;
                    AndroidSDK.postMessage('consent', JSON.stringify(jsonObject));
                };
                window.cmpToSDK_showConsentLayer = function() {
                    AndroidSDK.postMessage('open', 'true');
                };
                window.onerror = function(message, source, lineno, colno, error) {
                    AndroidSDK.postMessage('error', JSON.stringify({
                        message: message,
                        source: source,
                        lineno: lineno,
                        colno: colno,
                        error: error ? error.toString() : null
                    }));
                };
            })();
        """) { result ->
            Log.d("CMPWebViewManager", "JavaScript injection result: $result")
            if (result == "null") {
                Log.d("CMPWebViewManager", "JavaScript injected successfully.")
                retryManager?.reset()
            } else {
                Log.d("CMPWebViewManager", "Error injecting JavaScript: $result")
                retryManager?.retry { shouldRetry ->
                    if (!shouldRetry) {
                        handleFailure(Exception("Failed to inject JavaScript"))
                    }
                }
            }
        }
    }

    /**
     * executeCompletion launches its own coroutine, so the delegate hears the error before the
     * completion handler runs.
     */
    private fun handleFailure(error: Exception) {
        coroutineScope.launch(Dispatchers.Main) {
            delegate?.didReceiveError(error.message ?: "Unknown error occurred")            // Retour sur le thread principal
            executeCompletion(Result.failure(error))
        }
    }


    // Exposed to the page's JavaScript as "AndroidSDK"
    inner class AndroidSdkBridge {
        /**
         * JavascriptInterface methods run on a WebView background thread, so all handling is moved
         * to the main dispatcher.
         */
        @JavascriptInterface
        fun postMessage(type: String, message: String) {
            Log.d("CMPWebViewManager", "Received message: type=$type, message=$message")

            coroutineScope.launch(Dispatchers.Main) {
                when (type) {
                    "consent" -> handleConsentMessage(message)
                    "open" -> handleOpenMessage()
                    "error" -> {
                        delegate?.didReceiveError(message)
                        executeCompletion(Result.failure(Exception(message)))
                    }
                    else -> Log.w("WebViewManager", "Unknown message type: $type")
                }
                // This runs after every message, including unknown types.
                retryManager?.reset()
            }
        }
    }

    /**
     * Because the handler is cleared after its first call, each load yields at most one result,
     * and later calls find nothing to invoke.
     */
    internal fun executeCompletion(result: Result<Boolean>) {
        coroutineScope.launch(Dispatchers.Main) {
            completionHandler?.invoke(result)
            completionHandler = null
            currentUseCase = null
        }
    }
    /**
     * A missing cmpString, or one that is not a primitive, throws inside runCatching and is
     * reported only to the delegate; the completion stays pending.
     */
    internal fun handleConsentMessage(message: String) {
        runCatching {
            Log.d("CMPWebViewManager", "Received consent message")
            val jsonObject = json.parseToJsonElement(message).jsonObject
            val consent = jsonObject["cmpString"]?.jsonPrimitive?.content ?: throw IllegalArgumentException("Invalid consent format")

            // A dry check completes with false without saving anything or notifying the delegate.
            if (currentUseCase == UseCase.PERFORM_DRY_CHECK_CONSENT) {
                executeCompletion(Result.success(false))
            } else {
                handleConsentReceived(consent, jsonObject)
            }
        }.onFailure { error ->
            Log.e("WebViewManager", "Consent message processing failed", error)
            delegate?.didReceiveError("Consent processing error: ${error.message}")
        }
    }

    /**
     * For example, {"cmpString":"abc","x":1} is saved whole along with "abc", and the delegate
     * receives "abc" and the map {cmpString=abc, x=1}. If saving throws, only the delegate hears
     * of it and no completion runs.
     */
    private fun handleConsentReceived(consent: String, jsonObject: JsonObject) {
        try {
            userPreferences.saveConsentData(
                consentData = json.encodeToString(jsonObject),
                consentString = consent
            )
            delegate?.didReceiveConsentMessage(consent, jsonObject.toMap())
            // This goes through executeCompletion, which clears the handler and use case, so a
            // later consent or open message does not invoke the same handler again.
            executeCompletion(Result.success(false))
        } catch (e: Exception) {
            delegate?.didReceiveError("Error handling consent: ${e.message}")
        }
    }

    /**
     * Unlike convertPrimitive, this yields non-null values: JsonNull becomes "", and intOrNull
     * comes before double, so 5 becomes the Int 5 but 3000000000 becomes the Double 3.0E9.
     */
    private fun toAny(element: JsonElement): Any {
        return when (element) {
            is JsonObject -> element.toMap()
            is JsonArray -> element.map { toAny(it) }
            is JsonPrimitive -> when {
                element.isString -> element.content
                element.booleanOrNull != null -> element.boolean
                element.intOrNull != null -> element.int
                element.doubleOrNull != null -> element.double
                else -> element.content
            }
            JsonNull -> ""
        }
    }

    private fun JsonObject.toMap(): Map<String, Any> =
        entries.associate { (key, value) -> key to toAny(value) }


    /**
     * An open message means the page asks to show its consent layer. The three listed use cases
     * complete with true, while any other use case, or none, completes with false and notifies the
     * delegate.
     */
    internal fun handleOpenMessage() {
        runCatching {
            Log.d("CMPWebViewManager", "Received open message")
            when (currentUseCase) {
                UseCase.VERIFY_CONSENT_ON_INITIALIZE -> {
                    // executeCompletion only queues its coroutine, so didReceiveOpenMessage runs
                    // before the completion handler is invoked.
                    executeCompletion(Result.success(true))
                    delegate?.didReceiveOpenMessage()
                }
                UseCase.CHECK_CONSENT  -> {
                    executeCompletion(Result.success(true))
                }
                UseCase.PERFORM_DRY_CHECK_CONSENT ->{
                    executeCompletion(Result.success(true))
                }
                else -> {
                    executeCompletion(Result.success(false))
                    delegate?.didReceiveOpenMessage()
                }
            }
        }.onFailure { error ->
            Log.e("WebViewManager", "Consent message processing failed", error)
            delegate?.didReceiveError("Consent processing error: ${error.message}")
        }
    }

    /**
     * Within this class webView is only ever assigned a new view, so this is true only until
     * createWebView first succeeds.
     */
    fun isWebViewDestroyed() : Boolean {
        return webView == null
    }

    /**
     * If no WebView exists, the state is stored but nothing loads, and the completion waits for a
     * later message.
     */
    fun loadConsentURL(url: String, useCase: UseCase, completion: (Result<Boolean>) -> Unit) {
        try {
            Log.d("CMPWebViewManager", "Loading URL: $url")
            currentUrl = url
            currentUseCase = useCase
            completionHandler = completion
            webView?.let { view ->
                JSHookAop.loadUrl(view, url)
                view.loadUrl(url)
            }
        } catch (e: Exception) {
            Log.e("CMPWebViewManager", "Error loading consent URL", e)
            delegate?.didReceiveError("Failed to load URL: ${e.message}")
            // This failure goes straight to the caller, bypassing executeCompletion, so
            // completionHandler and currentUseCase are left as set.
            completion(Result.failure(e))
        }
    }

    /**
     * Reloads the view's own current URL (the lambda parameter shadows the currentUrl field).
     * completion gets true once the reload starts and false when the view has no URL, and it is
     * not called when no view exists.
     */
    fun performRetry(completion: (Boolean) -> Unit) {
        try {
            // Captured before launching, so the coroutine works on the view that existed at call
            // time.
            val localWebView = webView
            coroutineScope.launch(Dispatchers.Main) {
                if (localWebView != null) {
                    localWebView.url?.let { currentUrl ->
                        JSHookAop.loadUrl(localWebView, currentUrl)
                        localWebView.loadUrl(currentUrl)
                        completion(true)
                    } ?: completion(false)
                }
            }
        } catch (e: Exception) {
            Log.e("CMPWebViewManager", "Retry failed", e)
            completion(false)
        }
    }

    /**
     * Clears the pending completion without invoking it, so the caller of loadConsentURL gets no
     * result.
     */
    fun cancelOperations() {
        try {
            webView?.stopLoading()
            completionHandler = null
            currentUseCase = null
            retryManager?.reset()
        } catch (e: Exception) {
            Log.e("CMPWebViewManager", "Error cancelling operations", e)
            // If stopLoading throws, the state is still cleared here, though retryManager is not
            // reset on this path.
            completionHandler = null
            currentUseCase = null
        }
    }
}
