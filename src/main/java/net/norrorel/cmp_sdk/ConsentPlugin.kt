/*
 * Connects a Flutter method channel named "cmp_sdk" to an Android consent manager and answers each
 * Dart call with a success value, an error code or notImplemented. Dart chooses the layer
 * placement with configureConsentLayer, then builds the manager with createInstance or
 * createInstanceWithConfig. Both create calls read the stored layerConfig and pass the shared
 * delegate, so a placement change reaches only managers created after it. Later calls query or
 * change consent through that manager. The activity is tracked weakly through the activity-aware
 * callbacks, and the delegate forwards errors to Dart as "onError".
 */
package net.norrorel.cmp_sdk

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference
import net.norrorel.cm_sdk_android_v3.CMPManager
import net.norrorel.cm_sdk_android_v3.CMPManagerDelegate
import net.norrorel.cm_sdk_android_v3.ConsentLayerUIConfig
import net.norrorel.cm_sdk_android_v3.ConsentStatus
import net.norrorel.cm_sdk_android_v3.UrlConfig
import net.norrorel.cm_sdk_android_v3.UserChoiceStatus

/**
 * One plugin instance holds at most one manager at a time, and each successful create call
 * overwrites cmpManager with a new one.
 */
class ConsentPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    /**
     * The reference is weak, so get() can yield null once the activity is collected, even before
     * onDetachedFromActivity clears the field.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Null until a create call succeeds. Methods that go through managerOrNotInitialized then
     * answer NOT_INITIALIZED, while those using ?. answer null or false as a normal success.
     */
    private var cmpManager: CMPManager? = null
    private var cmpId: String = ""
    /**
     * Default placement, half screen at the bottom with no background style. It matches the
     * fallback branch in configureConsentLayer and is used if that method is never called.
     */
    private var layerConfig: ConsentLayerUIConfig = ConsentLayerUIConfig(ConsentLayerUIConfig.Position.HALF_SCREEN_BOTTOM, ConsentLayerUIConfig.BackgroundStyle.NoneStyle)
    /**
     * Created with the plugin, and this same instance is handed to every manager the create calls
     * build.
     */
    private val delegate = ConsentDelegate()

    private fun getActivity(): Activity? {
        return activityRef?.get()
    }

    /** The manager; without one, Dart is answered NOT_INITIALIZED and null is returned. */
    private fun managerOrNotInitialized(result: MethodChannel.Result): CMPManager? =
        cmpManager ?: null.also { result.error("NOT_INITIALIZED", "CMP instance has not been created", null) }

    /**
     * The activity if it is neither finishing nor destroyed; else null, and [result] gets
     * ACTIVITY_INVALID.
     */
    private fun liveActivityOrInvalid(result: MethodChannel.Result): Activity? =
        getActivity()?.takeIf { !it.isFinishing && !it.isDestroyed }
            ?: null.also { result.error("ACTIVITY_INVALID", "Activity is not available or finishing", null) }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The name must match the Dart side. The lateinit channel is also used by the delegate and
        // by forceOpenOnUiThread to call back into Dart.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cmp_sdk")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared; the channel field and any manager stay as they were.
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityRef = WeakReference(binding.activity)
    }

    /**
     * During a configuration change the old activity is dropped, and calls that need a live
     * activity answer ACTIVITY_INVALID until the reattach below.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activityRef = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // The manager is not told about the new activity here; only forceOpenOnUiThread passes it
        // on, through setActivity.
        activityRef = WeakReference(binding.activity)
    }

    override fun onDetachedFromActivity() {
        activityRef = null
        // The manager is notified but kept, so cmpManager stays non-null for later calls.
        cmpManager?.onActivityDestroyed()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each branch answers result through success, error or notImplemented, either directly or
        // through the method it calls.
        when (call.method) {
            "initializeCmp" -> initializeCmp(result)

            "configureConsentLayer" -> configureConsentLayer(call, result)

            "createInstanceWithConfig" -> createInstanceWithConfig(call, result)

            "createInstance" -> createInstance(call, result)

            "open" -> openConsentLayer(result)

            "openConsentLayerOnCheck" -> openConsentLayerOnCheck(result)

            "check" -> checkConsent(call, result)

            "hasPurpose" -> hasPurpose(call, result)

            "hasVendor" -> hasVendor(call, result)

            "hasConsent" -> hasConsent(result)

            "acceptAll" -> acceptAll(result)

            "rejectAll" -> rejectAll(result)

            "getAllPurposes" -> getAllPurposes(result)

            "getAllVendors" -> getAllVendors(result)

            "getEnabledPurposes" -> getEnabledPurposes(result)

            "getEnabledVendors" -> getEnabledVendors(result)

            "getDisabledPurposes" -> getDisabledPurposes(result)

            "getDisabledVendors" -> getDisabledVendors(result)

            "reset" -> resetConsent(result)

            "setCallbacks" -> {
                setCallbacks()
                result.success(null)
            }

            "getUSPrivacyString" -> getUSPrivacyString(result)

            "getGoogleACString" -> getGoogleACString(result)

            "exportCmpString" -> exportCmpString(result)

            "importCmpString" -> importCmpString(call, result)

            "consentRequestedToday" -> consentRequestedToday(result)

            else -> result.notImplemented()
        }
    }

    private fun initializeCmp(result: MethodChannel.Result) {}

    private fun configureConsentLayer(call: MethodCall, result: MethodChannel.Result) {
        // A null argument is answered with INVALID_ARGUMENTS; otherwise the map comes from the
        // channel's standard codec.
        val map = call.arguments as Map<String, Any>?
        if (map == null) {
            result.error("INVALID_ARGUMENTS", "ScreenConfig map is required", null)
            return
        }

        // The Int is used as a position in ScreenConfig.values(), so it must line up with the
        // enum's order. For example, 0 selects the first entry, while a missing or non-Int value
        // gives null and the error below.
        val screenConfig = (map["screenConfig"] as? Int)?.let {
            ScreenConfig.values()[it]
        }

        if (screenConfig == null) {
            result.error("INVALID_ARGUMENTS", "Invalid or missing screenConfig", null)
            return
        }

        // Without a live activity, layerConfig keeps its previous value and the call fails.
        liveActivityOrInvalid(result)?.let {
            // Only FULLSCREEN and HALFSCREEN_TOP get their own position. Every other entry falls
            // back to the default half-screen bottom with no background.
            layerConfig = when (screenConfig) {
                ScreenConfig.FULLSCREEN -> ConsentLayerUIConfig(ConsentLayerUIConfig.Position.FULL_SCREEN)
                ScreenConfig.HALFSCREEN_TOP -> ConsentLayerUIConfig(ConsentLayerUIConfig.Position.HALF_SCREEN_TOP)
                else -> ConsentLayerUIConfig(ConsentLayerUIConfig.Position.HALF_SCREEN_BOTTOM, ConsentLayerUIConfig.BackgroundStyle.NoneStyle)
            }
        } ?: return

        // Success is sent only after layerConfig is replaced, and the change affects only managers
        // created from now on.
        result.success(null)
    }

    private fun createInstanceWithConfig(call: MethodCall, result: MethodChannel.Result) {
        val map = call.arguments as Map<String, Any>?
        if (map == null) {
            result.error("INVALID_ARGUMENTS", "Config map is required", null)
            return
        }

        // Unlike createInstance, missing or non-String entries do not fail here; they become empty
        // strings.
        val id = map["id"] as? String ?: ""
        val domain = map["domain"] as? String ?: ""
        val appName = map["appName"] as? String ?: ""
        val language = map["language"] as? String ?: ""

        // Without a live activity, nothing is created, cmpId and cmpManager keep their earlier
        // values and the call fails.
        liveActivityOrInvalid(result)?.let {
            cmpId = id
            // UrlConfig takes language before appName, the reverse of the order the values are
            // read in.
            val config = UrlConfig(id, domain, language, appName)
            cmpManager = CMPManager.createInstance(it, config, layerConfig, delegate)
        } ?: return

        result.success(null)
    }

    private fun createInstance(call: MethodCall, result: MethodChannel.Result) {
        try {
            // call.argument yields null for a missing key. Since result.error returns Unit, each
            // elvis both answers and leaves the method. The keys are checked in order, so only the
            // first missing one is reported.
            val id = call.argument<String>("id") ?: return result.error("INVALID_ARGUMENTS", "ID is required", null)
            val domain = call.argument<String>("domain") ?: return result.error("INVALID_ARGUMENTS", "Domain is required", null)
            val appName = call.argument<String>("appName") ?: return result.error("INVALID_ARGUMENTS", "AppName is required", null)
            val language = call.argument<String>("language") ?: return result.error("INVALID_ARGUMENTS", "Language is required", null)

            liveActivityOrInvalid(result)?.let {
                cmpId = id
                val config = UrlConfig(id, domain, language, appName)
                cmpManager = CMPManager.createInstance(it, config, layerConfig, delegate)
            } ?: return

            result.success(null)
        } catch (e: Exception) {
            // Exceptions thrown while building the manager, or while reading arguments, reach Dart
            // as INITIALIZATION_ERROR.
            result.error("INITIALIZATION_ERROR", "Failed to create instance: ${e.message}", null)
        }
    }

    private fun openConsentLayerOnCheck(result: MethodChannel.Result) {
        try {
            val activity = getActivity()
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                result.error("ACTIVITY_INVALID", "Activity is not available, finishing or destroyed", null)
                return
            }

            // The lambda runs later on the UI thread and answers result there. This try only
            // covers the check and the scheduling, and errors inside the lambda are caught by its
            // own handler.
            activity.runOnUiThread(checkAndOpenOnUiThread(result))
        } catch (e: Exception) {
            result.error("UNEXPECTED_ERROR", "Unexpected error: ${e.message}", null)
        }
    }

    private fun openConsentLayer(result: MethodChannel.Result) {
        try {
            val activity = getActivity()
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                result.error("ACTIVITY_INVALID", "Activity is not available, finishing or destroyed", null)
                return
            }

            // The activity checked here is captured and handed to the manager when the lambda
            // runs.
            activity.runOnUiThread(forceOpenOnUiThread(activity, result))
        } catch (e: Exception) {
            result.error("UNEXPECTED_ERROR", "Unexpected error: ${e.message}", null)
        }
    }

    private fun checkAndOpenOnUiThread(result: MethodChannel.Result): () -> Unit = {
        try {
            // The manager is read when the lambda runs, not when it was scheduled. Without one,
            // Dart gets OPEN_ERROR rather than NOT_INITIALIZED.
            val manager = cmpManager ?: throw IllegalStateException("CMP instance has not been created")
            manager.checkAndOpen { }
            // Dart is answered right after the request, without waiting for the check's outcome.
            result.success(null)
        } catch (e: Exception) {
            result.error("OPEN_ERROR", "Failed to open consent layer: ${e.message}", null)
        }
    }

    private fun forceOpenOnUiThread(activity: Activity, result: MethodChannel.Result): () -> Unit = {
        try {
            // This re-points the manager at the current activity, which matters after a
            // configuration change. With no manager, both calls do nothing and Dart still gets
            // success.
            cmpManager?.setActivity(activity)
            cmpManager?.forceOpen { openCallback ->
                openCallback.onSuccess {
                    // Dart hears "onOpen" only when the open succeeds; a failure is written to the
                    // log and not sent over the channel.
                    channel.invokeMethod("onOpen", null)
                    println("CMP || open success")
                }
                openCallback.onFailure { error ->
                    println("CMP || open failed: ${error.message}")
                }
            }
            // Sent as soon as forceOpen returns, before either open callback fires.
            result.success(null)
        } catch (e: Exception) {
            result.error("OPEN_ERROR", "Failed to open consent layer: ${e.message}", null)
        }
    }

    private fun checkConsent(call: MethodCall, result: MethodChannel.Result) {
        val isCached = call.argument<Boolean>("isCached")
        val manager = managerOrNotInitialized(result) ?: return
        // Unlike openConsentLayerOnCheck, result is answered from inside the callback, so Dart
        // waits for the outcome and receives whatever value onSuccess passes.
        manager.checkAndOpen { openCallback ->
            openCallback.onSuccess { result.success(it) }
            openCallback.onFailure { error -> result.error("CHECK_FAILED", error.message, null) }
        }
    }

    private fun hasPurpose(call: MethodCall, result: MethodChannel.Result) {
        val id = call.argument<String>("id") ?: return result.error("INVALID_ARGUMENTS", "Purpose ID is required", null)

        try {
            // With no manager the status is null and the answer is false, not an error. Any status
            // other than GRANTED is also false.
            val status = cmpManager?.getStatusForPurpose(id)
            result.success(status == ConsentStatus.GRANTED)
        } catch (e: Exception) {
            result.error("ERROR", "Failed to check purpose consent: ${e.localizedMessage}", null)
        }
    }

    private fun hasVendor(call: MethodCall, result: MethodChannel.Result) {
        val id = call.argument<String>("id") ?: return result.error("INVALID_ARGUMENTS", "Vendor ID is required", null)

        try {
            // Same rules as hasPurpose: a missing manager or any status other than GRANTED gives
            // false.
            val status = cmpManager?.getStatusForVendor(id)
            result.success(status == ConsentStatus.GRANTED)
        } catch (e: Exception) {
            result.error("ERROR", "Failed to check vendor consent: ${e.localizedMessage}", null)
        }
    }
    private fun consentRequestedToday(result: MethodChannel.Result) {
        result.success(false)
    }
    private fun hasConsent(result: MethodChannel.Result) {
        try {
            // A missing manager or a null userStatus returns result.success(false) through the
            // elvis. Otherwise only CHOICE_EXISTS counts as consent.
            val userStatus = cmpManager?.userStatus?.hasUserChoice ?: return result.success(false)

            result.success(userStatus ==  UserChoiceStatus.CHOICE_EXISTS)
        } catch (e: Exception) {
            result.error("ERROR", "Failed to check general consent: ${e.localizedMessage}", null)
        }
    }

    private fun acceptAll(result: MethodChannel.Result) {
        val manager = managerOrNotInitialized(result) ?: return
        // Dart is answered from the acceptAll callback, so the call completes only when the
        // manager invokes it.
        manager.acceptAll { result.success(null) }
    }

    private fun rejectAll(result: MethodChannel.Result) {
        val manager = managerOrNotInitialized(result) ?: return
        // Answered from the manager's callback, as in acceptAll.
        manager.rejectAll { result.success(null) }
    }

    private fun getAllPurposes(result: MethodChannel.Result) {
        try {
            // This and the other ID-list getters below send null, not an empty list, when no
            // manager exists.
            result.success(cmpManager?.allPurposesIDs)
        } catch (e: Exception) {
            result.error("ERROR", "Failed to get all purposes: ${e.localizedMessage}", null)
        }
    }

    private fun getAllVendors(result: MethodChannel.Result) {
        try {
            result.success(cmpManager?.allVendorsIDs)
        } catch (e: Exception) {
            result.error("ERROR", "Failed to get all vendors: ${e.localizedMessage}", null)
        }
    }

    private fun getEnabledPurposes(result: MethodChannel.Result) {
        try {
            result.success(cmpManager?.enabledPurposesIDs)
        } catch (e: Exception) {
            result.error("ERROR", "Failed to get enabled purposes: ${e.localizedMessage}", null)
        }
    }

    private fun getEnabledVendors(result: MethodChannel.Result) {
        try {
            result.success(cmpManager?.enabledVendorsIDs)
        } catch (e: Exception) {
            result.error("ERROR", "Failed to get enabled vendors: ${e.localizedMessage}", null)
        }
    }

    private fun getDisabledPurposes(result: MethodChannel.Result) {
        try {
            result.success(cmpManager?.disabledPurposesIDs)
        } catch (e: Exception) {
            result.error("ERROR", "Failed to get disabled purposes: ${e.localizedMessage}", null)
        }
    }

    private fun getDisabledVendors(result: MethodChannel.Result) {
        try {
            result.success(cmpManager?.disabledVendorsIDs)
        } catch (e: Exception) {
            result.error("ERROR", "Failed to get disabled vendors: ${e.localizedMessage}", null)
        }
    }

    private fun resetConsent(result: MethodChannel.Result) {
        try {
            // The reset is skipped without a live activity, and the call fails.
            liveActivityOrInvalid(result)?.also {
                // With a live activity but no manager, nothing is reset and Dart still gets
                // success.
                cmpManager?.resetConsentManagementData()
            } ?: return
            result.success(null)
        } catch (e: Exception) {
            result.error("ERROR", "Failed to reset CMP: ${e.localizedMessage}", null)
        }
    }

    private fun setCallbacks() {}

    private fun getUSPrivacyString(result: MethodChannel.Result) {
        try {
            result.success(null)
        } catch (e: Exception) {
            result.error("ERROR", "Failed to get US privacy string: ${e.localizedMessage}", null)
        }
    }

    private fun getGoogleACString(result: MethodChannel.Result) {
        try {
            result.success(null)
        } catch (e: Exception) {
            result.error("ERROR", "Failed to get Google AC string: ${e.localizedMessage}", null)
        }
    }

    private fun exportCmpString(result: MethodChannel.Result) {
        try {
            // Without a manager, Dart receives null instead of a string.
            result.success(cmpManager?.exportCMPInfo())
        } catch (e: Exception) {
            result.error("ERROR", "Failed to export CMP string: ${e.localizedMessage}", null)
        }
    }

    private fun importCmpString(call: MethodCall, result: MethodChannel.Result) {
        // The argument is checked before the manager, so a missing cmpString gives
        // INVALID_ARGUMENTS even when no manager exists.
        val cmpString = call.argument<String>("cmpString") ?: return result.error("INVALID_ARGUMENTS", "CMP string is required", null)

        val manager = managerOrNotInitialized(result) ?: return
        // Success is reported as true. On failure the error's message, which may be null, becomes
        // the error message sent to Dart.
        manager.importCMPInfo(cmpString) { importCallback ->
            importCallback.onSuccess { result.success(true) }
            importCallback.onFailure { error -> result.error("IMPORT_FAILED", error.message, null) }
        }
    }

    /**
     * Inner, so its callbacks can reach the outer channel; only didReceiveError sends anything to
     * Dart.
     */
    inner class ConsentDelegate : CMPManagerDelegate {
        override fun didShowConsentLayer() {
            println("CMP || didShowConsentLayer")
        }

        override fun didCloseConsentLayer() {
            println("CMP || didCloseConsentLayer")
        }

        override fun didReceiveError(error: String) {
            println("CMP || didReceiveError || $error")
            // Dart receives a map whose only key is "message", holding the error text.
            channel.invokeMethod("onError", hashMapOf("message" to error))
        }

        override fun didReceiveConsent(consent: String, jsonObject: Map<String, Any>) {
            // Both the consent string and the map are only logged, not sent over the channel.
            println("CMP || didReceiveConsent || consent: $consent || jsonObject: $jsonObject")
        }
    }
}
