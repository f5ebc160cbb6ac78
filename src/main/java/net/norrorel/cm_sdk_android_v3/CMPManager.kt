package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.webkit.WebView
import androidx.annotation.Keep
import java.lang.ref.WeakReference
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import net.norrorel.cm_sdk_android_v3.threading.MainThreadManager
import net.norrorel.cm_sdk_android_v3.threading.ThreadingManager

/**
 * The consent SDK's entry point. Each action loads the consent page for its use case in the
 * manager's web view. The page answers through the AndroidSDK bridge: "open" shows the consent
 * layer, "consent" carries the user's choice (saved, then applied to Firebase's consent mode) and
 * "error" reports a failure. The status queries answer from the saved choice.
 */
@Keep
class CMPManager private constructor(
    activity: Activity,
    private val urlConfig: UrlConfig,
    private val uiConfig: ConsentLayerUIConfig,
    private val delegate: CMPManagerDelegate,
) : WebViewManagerDelegate {
    companion object {
        @JvmStatic
        fun createInstance(activity: Activity, urlConfig: UrlConfig, uiConfig: ConsentLayerUIConfig, delegate: CMPManagerDelegate): CMPManager {
            return CMPManager(activity, urlConfig, uiConfig, delegate)
        }
    }

    private val context: Context = activity.applicationContext
    private var activityRef = WeakReference<Activity?>(activity)
    private val threading: ThreadingManager = MainThreadManager()
    private val userPreferences: CMPUserPreferencesService = CMPUserPreferencesServiceImpl(context)
    private val webViewManager = WebViewManager(userPreferences, threading.coroutineScope).also {
        it.delegate = this
        it.retryManager = RetryManager(retryable = it)
    }
    private var webView: WebView? = null
    private var layer: ConsentLayerDialog? = null
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    override val onClickLinkCallback: OnClickLinkCallback? = null

    val userStatus: UserStatus
        get() = UserStatus(if (exportCMPInfo().isNullOrEmpty()) UserChoiceStatus.NO_CHOICE else UserChoiceStatus.CHOICE_EXISTS)

    val allPurposesIDs: List<String> get() = purposes(null)
    val enabledPurposesIDs: List<String> get() = purposes(true)
    val disabledPurposesIDs: List<String> get() = purposes(false)
    val allVendorsIDs: List<String> get() = vendors(null)
    val enabledVendorsIDs: List<String> get() = vendors(true)
    val disabledVendorsIDs: List<String> get() = vendors(false)

    fun setActivity(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun onActivityDestroyed() {
        layer?.dismiss()
        layer = null
        webViewManager.cancelOperations()
        activityRef.clear()
    }

    /** Completes with true when the page asks for the layer, which is then shown. */
    fun checkAndOpen(completion: (Result<Boolean>) -> Unit) = load(UseCase.VERIFY_CONSENT_ON_INITIALIZE, completion)

    fun forceOpen(completion: (Result<Boolean>) -> Unit) = load(UseCase.OPEN_CONSENT_LAYER, completion, "open" to "1")

    fun acceptAll(completion: (Result<Boolean>) -> Unit) = load(UseCase.ACCEPT_ALL, completion, "action" to "acceptall")

    fun rejectAll(completion: (Result<Boolean>) -> Unit) = load(UseCase.REJECT_ALL, completion, "action" to "rejectall")

    fun importCMPInfo(cmpString: String, completion: (Result<Boolean>) -> Unit) = load(UseCase.IMPORT_CONSENT, completion, "consent" to cmpString)

    fun exportCMPInfo(): String? = userPreferences.getConsentData().second

    fun resetConsentManagementData() = userPreferences.resetConsentManagementData()

    fun getStatusForPurpose(id: String): ConsentStatus = status(consent()?.purposeConsents, id)

    fun getStatusForVendor(id: String): ConsentStatus = status(consent()?.vendorConsents, id)

    override fun didReceiveOpenMessage() {
        threading.runOnMainThread {
            val activity = activityRef.get() ?: return@runOnMainThread
            val view = webView ?: return@runOnMainThread
            layer?.dismiss()
            layer = ConsentLayerDialog(activity, uiConfig, WebViewContainer(view), webViewManager).also { it.show() }
            if (layer?.isShowing() == true) delegate.didShowConsentLayer()
        }
    }

    override fun didReceiveConsentMessage(consent: String, jsonObject: Map<String, Any>) {
        consent()?.let { data ->
            FirebaseConsentManager.applyConsent(context, data.consentmode.entries.associate { (type, status) -> type.name.lowercase() to status.name.lowercase() })
        }
        if (layer?.isShowing() == true) {
            layer?.dismiss()
            delegate.didCloseConsentLayer()
        }
        layer = null
        delegate.didReceiveConsent(consent, jsonObject)
    }

    override fun didReceiveError(error: String) = delegate.didReceiveError(error)

    private fun load(useCase: UseCase, completion: (Result<Boolean>) -> Unit, vararg params: Pair<String, String>) {
        threading.runOnMainThread {
            webView = webViewManager.createWebView(activityRef)
            webViewManager.loadConsentURL(consentUrl(*params), useCase, completion)
        }
    }

    /** https://<domain>/?id=..&lang=..&appname=..[&consent=<saved consent string>] plus the use case's own parameters. */
    private fun consentUrl(vararg params: Pair<String, String>): String {
        val query = linkedMapOf("id" to urlConfig.id, "lang" to urlConfig.language, "appname" to urlConfig.appName)
        exportCMPInfo()?.let { query["consent"] = it }
        query.putAll(params)
        val builder = Uri.Builder().scheme("https").encodedAuthority(urlConfig.domain).path("/")
        query.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
        return builder.build().toString()
    }

    private fun consent(): ConsentData? {
        val saved = userPreferences.getConsentData().first ?: return null
        return runCatching { json.decodeFromString(ConsentData.serializer(), saved) }.getOrNull()
    }

    private fun status(consents: Map<String, Boolean>?, id: String): ConsentStatus = when {
        consents == null -> ConsentStatus.NO_CHOICE
        consents[id] == true -> ConsentStatus.GRANTED
        else -> ConsentStatus.DENIED
    }

    private fun purposes(granted: Boolean?): List<String> = consent()?.let { data ->
        ids(data.purposesList.map { it.id.stringValue }, data.purposeConsents, granted)
    }.orEmpty()

    private fun vendors(granted: Boolean?): List<String> = consent()?.let { data ->
        ids(data.vendorsList.map { it.id.stringValue }, data.vendorConsents, granted)
    }.orEmpty()

    private fun ids(all: List<String>, consents: Map<String, Boolean>, granted: Boolean?): List<String> =
        if (granted == null) all else all.filter { (consents[it] == true) == granted }
}

/** The part of the page's consent message that the status queries read. */
@Serializable
private class ConsentData(
    @Serializable(with = ConsentModeMapSerializer::class)
    val consentmode: Map<ConsentType, ConsentModeStatus> = emptyMap(),
    val purposesList: List<Purpose> = emptyList(),
    val vendorsList: List<Vendor> = emptyList(),
    val purposeConsents: Map<String, Boolean> = emptyMap(),
    val vendorConsents: Map<String, Boolean> = emptyMap(),
)
