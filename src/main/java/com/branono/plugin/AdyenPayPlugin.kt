/*
 * Bridges a Flutter method channel to native Android actions: card, drop-in, Google Pay, redirect
 * and 3DS2 payments through Adyen checkout components, plus file sharing, settings, logging and
 * Amazon login calls. Configuration calls store the client key, environment, Google Pay
 * environment and merchant account on the handler, and every payment builder force-unwraps them,
 * so those calls must arrive before any payment call. An asynchronous flow parks its channel reply
 * in the companion's pendingResult, and a component observer or dialog handler later answers it
 * and clears it. The companion also holds the callbacks, which keeps the handler's own branches
 * shallow.
 */
package com.branono.plugin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

import flutter.amazonlogin.AmazonLoginPlugin

import com.adyen.checkout.adyen3ds2.Adyen3DS2Component
import com.adyen.checkout.adyen3ds2.Adyen3DS2Configuration
import com.adyen.checkout.card.CardComponent
import com.adyen.checkout.card.CardComponentState
import com.adyen.checkout.card.CardConfiguration
import com.adyen.checkout.card.CardView
import com.adyen.checkout.components.ActionComponentData
import com.adyen.checkout.components.ComponentError
import com.adyen.checkout.components.model.PaymentMethodsApiResponse
import com.adyen.checkout.components.model.paymentmethods.PaymentMethod
import com.adyen.checkout.components.model.payments.request.PaymentComponentData
import com.adyen.checkout.components.model.payments.response.Action
import com.adyen.checkout.components.model.payments.response.RedirectAction
import com.adyen.checkout.components.model.payments.response.Threeds2Action
import com.adyen.checkout.core.api.Environment
import com.adyen.checkout.dropin.DropIn
import com.adyen.checkout.dropin.DropInConfiguration
import com.adyen.checkout.googlepay.GooglePayComponent
import com.adyen.checkout.googlepay.GooglePayComponentState
import com.adyen.checkout.googlepay.GooglePayConfiguration
import com.adyen.checkout.redirect.RedirectComponent
import com.adyen.checkout.redirect.RedirectConfiguration
import com.google.android.gms.wallet.WalletConstants
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.branono.zeelool.FirebaseTraceRecorder
import com.branono.zeelool.JsonMapConverter
import com.branono.zeelool.android.MainActivity
import com.branono.zeelool.android.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import crashlog.CrashLogger

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.net.URL

import org.json.JSONObject

/**
 * One instance is registered per setup call; configuration lives on the instance, while the
 * pending reply, current call name and live components sit in the companion and are shared by
 * every instance.
 */
class AdyenPayPlugin(private val context: MainActivity, private val messenger: BinaryMessenger) :
    MethodChannel.MethodCallHandler {

  companion object {
    // FlutterToNativeChaneel
    var channel: MethodChannel? = null
    /**
     * The reply awaiting an asynchronous outcome; most branches overwrite it with their own
     * result, and observers or dialog handlers answer it once and then null it.
     */
    var pendingResult: MethodChannel.Result? = null
    /**
     * Set in setup and force-unwrapped when Amazon login calls are forwarded, so setup must run
     * before any such call.
     */
    var activity: Activity? = null
    @SuppressLint("StaticFieldLeak")
    var redirectComponent: RedirectComponent? = null
    /**
     * Request code passed when the Google Pay screen is launched.
     */
    val REQUEST_CODE = 55555
    @SuppressLint("StaticFieldLeak")
    var adyen3DS2Component: Adyen3DS2Component? = null
    /**
     * Only created when an availability check succeeds; until then, and after clearAll, the begin
     * call's safe call launches nothing.
     */
    var googlePayComponent: GooglePayComponent? = null
    /**
     * Name of the call whose observers may still reply, written only after its branch has run.
     * Events are dropped once it changes: after a 3DS call, a following Config_Adyen_ENV call sets
     * it to that name, so a late 3DS result no longer answers.
     */
    var currentMethod: String? = null

    /**
     * The channel field is assigned before the handler and the Amazon login plugin receive it, and
     * a fresh handler instance is created on every call.
     */
    fun setup(mainActivity: MainActivity, messenger: BinaryMessenger) {
      channel = MethodChannel(messenger, "flutter_native_ios")
      channel!!.setMethodCallHandler(AdyenPayPlugin(mainActivity, messenger))
      activity = mainActivity
      AmazonLoginPlugin.instance.setup(mainActivity, channel!!)
    }

    /**
     * Runs on every card component state: a valid state gets the blue button plus a click listener
     * that builds the reply, and an invalid one gets the gray button with the listener removed, so
     * taps do nothing.
     */
    private fun updatePayButton(
        pay: TextView,
        plugin: AdyenPayPlugin,
        accountSC: SwitchCompat,
        dialogCard: BottomSheetDialog,
        component: CardComponentState
    ) {
      if (component.isValid) {
        pay.background =
            AppCompatResources.getDrawable(plugin.context, R.drawable.pay_button_blue)
        pay.setOnClickListener { v ->
          val args = HashMap<String, Any>()
          args["checked"] = accountSC.isChecked
          // The component data is serialized to JSON so that the paymentMethod object and the
          // storePaymentMethod flag can be read.
          val json = PaymentComponentData.SERIALIZER.serialize(component.data)
          if (!json.has("paymentMethod")) {
            args["status"] = "failed"
          } else {
            try {
              val paymentMethod: JSONObject = json.getJSONObject("paymentMethod")
              val type = paymentMethod.getString("type")
              // For any type other than "scheme", the reply carries only checked and type, with no
              // status key.
              if (type != "scheme") {
                args["type"] = type
              } else {
                args["status"] = "success"
                args["payment_method"] =
                    JsonMapConverter.toMap(json.getJSONObject("paymentMethod"))
                // getBoolean throws when the key is absent, and the catch then overwrites status
                // with "failed" while keeping payment_method and checked already put into args.
                args["storePaymentMethod"] = json.getBoolean("storePaymentMethod")
              }
            } catch (e: Exception) {
              args["status"] = "failed"
            }
          }
          // The reply goes out first, then the pending state is cleared and the sheet closed, so a
          // second tap finds no reply to answer.
          pendingResult?.success(args)
          plugin.clearPending()
          dialogCard.dismiss()
          SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
      } else {
        pay.background =
            AppCompatResources.getDrawable(plugin.context, R.drawable.pay_button_gray)
        pay.setOnClickListener(null)
      }
    }

    // Handlers helping to reduce nesting

    private fun onGooglePayAvailability(
        plugin: AdyenPayPlugin,
        result: MethodChannel.Result,
        available: Boolean,
        method: PaymentMethod,
        config: GooglePayConfiguration?,
    ) {
      // The check call's own result is answered with true or false straight away; pendingResult is
      // not used here.
      if (available) {
        googlePayComponent =
            GooglePayComponent.PROVIDER.get(
                plugin.context,
                method,
                config!!,
            )
        // The observer stays attached for the activity's lifecycle, so states that arrive outside
        // a begin call are filtered out in handleGooglePayState.
        googlePayComponent!!.observe(plugin.context) { state ->
          this.handleGooglePayState(plugin, state)
        }
        result.success(true)
      } else {
        result.success(false)
      }
    }

    /**
     * A valid state replies success with the method type and payment_method map; any other state
     * replies failed with the type.
     */
    private fun handleGooglePayState(
        plugin: AdyenPayPlugin,
        googlePayComponentState: GooglePayComponentState?,
    ) {
      // Only handle states of a Google Pay request
      if (currentMethod != "Flutter_To_Native_Begin_Google_Pay") return

      if (googlePayComponentState != null && googlePayComponentState.isValid) {
        val paymentComponentData = googlePayComponentState.data
        val paymentJson = PaymentComponentData.SERIALIZER.serialize(paymentComponentData)

        val payData = HashMap<String, Any>()
        val type = paymentComponentData.paymentMethod?.type
        payData["type"] = type!!
        payData["status"] = "success"
        payData["payment_method"] = JsonMapConverter.toMap(
            paymentJson.getJSONObject("paymentMethod")
        )
        pendingResult?.success(payData)
        // clearAll also drops the Google Pay component, so a later Google Pay payment needs a
        // fresh Check_Native_Pay first.
        plugin.clearAll()
      } else {
        // Send failure
        val errorData = HashMap<String, Any>()
        val type = googlePayComponentState?.data?.paymentMethod?.type
        errorData["type"] = type!!
        errorData["status"] = "failed"
        pendingResult?.success(errorData)
        plugin.clearAll()
      }
    }

    /**
     * The six redirect and 3DS handlers below share one shape: ignore the event unless
     * currentMethod still names the call that registered the observer, reply once, then clear the
     * pending reply and call name.
     */
    private fun onRedirectSuccess(
        call: MethodCall,
        plugin: AdyenPayPlugin,
        data: ActionComponentData?
    ) {
      if (currentMethod != call.method) return
      // The action's details JSON is converted to a map and returned as a successful reply.
      pendingResult?.success(JsonMapConverter.toMap(data!!.details!!))
      plugin.clearPending()
    }

    /**
     * Errors are also sent through success, as a map with is_error true and the component's
     * message, so the Dart side tests is_error instead of catching a platform exception.
     */
    private fun onRedirectError(
        call: MethodCall,
        plugin: AdyenPayPlugin,
        componentError: ComponentError
    ) {
      if (currentMethod != call.method) return
      pendingResult?.success(
          mapOf("is_error" to true, "msg" to componentError.errorMessage)
      )
      plugin.clearPending()
    }

    private fun onThreeDsSuccess(
        call: MethodCall,
        plugin: AdyenPayPlugin,
        data: ActionComponentData?
    ) {
      if (currentMethod != call.method) return
      pendingResult?.success(JsonMapConverter.toMap(data!!.details!!))
      plugin.clearPending()
    }

    private fun onThreeDsError(
        call: MethodCall,
        plugin: AdyenPayPlugin,
        componentError: ComponentError
    ) {
      if (currentMethod != call.method) return
      pendingResult?.success(
          mapOf("is_error" to true, "msg" to componentError.errorMessage)
      )
      plugin.clearPending()
    }

    /**
     * Takes non-null data because the observer force-unwraps it before calling.
     */
    private fun onThreeDs2Success(
        call: MethodCall,
        plugin: AdyenPayPlugin,
        data: ActionComponentData
    ) {
      if (currentMethod != call.method) return
      pendingResult?.success(JsonMapConverter.toMap(data.details!!))
      plugin.clearPending()
    }

    private fun onThreeDs2Error(
        call: MethodCall,
        plugin: AdyenPayPlugin,
        componentError: ComponentError
    ) {
      if (currentMethod != call.method) return
      pendingResult?.success(
          mapOf("is_error" to true, "msg" to componentError.errorMessage)
      )
      plugin.clearPending()
    }

    /**
     * Only the release of the back key is handled; it dismisses the sheet, replies with status
     * cancel and returns true to consume the event. Other keys return false and keep their default
     * handling.
     */
    private fun onDialogKey(
        dialogCard: BottomSheetDialog,
        plugin: AdyenPayPlugin,
        dialogInterface: DialogInterface,
        keyCode: Int,
        keyEvent: KeyEvent
    ): Boolean {

      if (keyEvent.action == KeyEvent.ACTION_UP &&
          keyEvent.keyCode == KeyEvent.KEYCODE_BACK
      ) {
        dialogCard.dismiss()
        val args = HashMap<String, Any>()
        args["status"] = "cancel"
        pendingResult?.success(args)
        plugin.clearPending()
        return true
      }
      return false
    }

    /**
     * Replies with the same cancel map as the back key, then records the click with the analytics
     * helper.
     */
    private fun onCloseClicked(
        dialogCard: BottomSheetDialog,
        plugin: AdyenPayPlugin,
        v: View
    ) {
      dialogCard.dismiss()
      val args = HashMap<String, Any>()
      args["status"] = "cancel"
      pendingResult?.success(args)
      plugin.clearPending()
      SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

  }

  /**
   * Set by Config_Adyen_ENV and force-unwrapped by every configuration builder.
   */
  var clientKey: String? = null
  var environment: Environment? = null
  /**
   * Set by Config_GooglePay_ENV: test for env "debug", production otherwise.
   */
  private var googlePayEnvironment: Int? = null
  private var merchantAccount: String? = null
  /**
   * Rebuilt by setupDropIn on each Begin_Pay call just before it is used.
   */
  private lateinit var dropInConfiguration: DropInConfiguration
  /**
   * clearAll runs first, so any earlier Google Pay component and pending reply are dropped before
   * availability is tested against the current configuration.
   */
  fun checkNativePay(paymentMethod: PaymentMethod, result: MethodChannel.Result) {
    clearAll()
    GooglePayComponent.PROVIDER.isAvailable(
      context.application,
      paymentMethod,
      buildGooglePayConfiguration(),
    ) { available, pm, config ->
      onGooglePayAvailability(this, result, available, pm, config)
    }
  }

  /**
   * Unlike clearAll, this keeps googlePayComponent, so a finished card or redirect flow leaves
   * Google Pay ready.
   */
  private fun clearPending() {
    pendingResult = null
    currentMethod = null
  }

  private fun clearAll() {
    googlePayComponent = null
    pendingResult = null
    currentMethod = null
  }

  /**
   * Needs both configuration calls to have run first, since all four values are force-unwrapped.
   */
  private fun buildGooglePayConfiguration(): GooglePayConfiguration {
    return GooglePayConfiguration.Builder(context, clientKey!!)
        .setEnvironment(
            environment!!,
        )
        .setGooglePayEnvironment(googlePayEnvironment!!)
        .setMerchantAccount(merchantAccount!!)
        .build()
  }

  private fun openNotificationSettings() {
    // Links to this app's notification settings
    // 应用信息
    val applicationInfo=context.applicationInfo
    val pkg = context.packageName//应用包名
    val uid = applicationInfo.uid;//应用uid
    try {
      // The package and uid are placed under several extra keys, and any exception while starting
      // this screen falls back to the general settings screen.
      val intent = Intent()
      intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
      intent.putExtra("android.provider.extra.APP_PACKAGE", pkg)
      intent.putExtra("android.provider.extra.CHANNEL_ID", uid)
      intent.putExtra("app_package", pkg)

      intent.putExtra("app_uid", uid)
      // The context is an activity, but a new task is requested for the settings screen all the
      // same.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      context.startActivity(intent)
    } catch (e: Exception) {
      val intent = Intent(Settings.ACTION_SETTINGS)
      context.startActivity(intent)
    }
  }
  /**
   * The card configuration shows the store-payment field, and the drop-in configuration names the
   * service class and reuses the client key and environment.
   */
  private fun setupDropIn() {
    Log.i("clientKey", clientKey!!)

    val cardConfig = CardConfiguration.Builder(
        context,
        clientKey!!
    )
        .setEnvironment(environment!!)
        .setShowStorePaymentField(true)
        .build()

    dropInConfiguration = DropInConfiguration.Builder(
        context,
        NextrMarDropInService::class.java,
        clientKey!!
    )
        .setEnvironment(environment!!)
        .addCardConfiguration(cardConfig)
        .build()
  }

  /**
   * currentMethod is cleared on entry so observers from an earlier call ignore events while this
   * call runs, and it is set to this call's name only after the branch returns. Amazon login calls
   * skip that assignment and leave it null.
   */
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    currentMethod = null
    CrashLogger.getInstance().log("AdyenChannel ${call.method}")
    Log.d("AdyenPayPlugin", "onMethodCall: ${call.method}")
    if (call.method == "Flutter_to_Amazon_Login" ||
      call.method == "Flutter_to_Amazon_Logout"
    ) {
      AmazonLoginPlugin.instance.handleMethodCall(call, result, activity!!)
    } else {
      when (call.method) {
        "Flutter_To_Native_Share_File" -> {
          // The arguments carry the file path and the chooser title; the file is exposed through
          // the FileProvider authority and always shared as a PDF.
          val params = call.arguments as HashMap<String, Any>
          val jsonParams: JSONObject = JSONObject(params)
          val path: String = jsonParams.getString("path")
          val resourceName: String = jsonParams.getString("file_name")
          val newFile = File(path)
          val fileUri: Uri = FileProvider.getUriForFile(context, "com.branono.zeelool.android.fileProvider", newFile)
          val shareIntent = Intent()
          shareIntent.action = Intent.ACTION_SEND
          shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
          shareIntent.setDataAndType(fileUri, "application/pdf")
          shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
          var chooter = Intent.createChooser(shareIntent, resourceName)
          //for all apps that can receive
          val resInfoList = context.getPackageManager().queryIntentActivities(chooter, PackageManager.MATCH_DEFAULT_ONLY);
          for (resInfo in resInfoList) {
            val packageName: String = resInfo.activityInfo.packageName

            context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
          }
          context.startActivity(chooter)
        }

        "Flutter_To_Native_Begin_Google_Pay" -> {
          // The reply is answered later by handleGooglePayState, which accepts it because
          // currentMethod is set to this call's name after this branch returns.
          pendingResult = result
          googlePayComponent?.startGooglePayScreen(context, REQUEST_CODE)
        }

        "Flutter_To_Native_Open_Instadesk" -> {
          pendingResult = result;
          val params = call.arguments as HashMap<String, Any>
          val jsonParams: JSONObject = JSONObject(params)
          context.openInstadeskChat(jsonParams)
          // The call is answered true right after the chat is opened, and pendingResult stays set
          // to this result.
          pendingResult?.success(true)
        }

        "Flutter_Home_init" -> {
          FirebaseTraceRecorder.instance.stopColdStartTrace()
        }

        "Flutter_To_Native_Crashlytics_Log" -> {
          pendingResult = result;
          val params = call.arguments as HashMap<String, Any>
          if (params.containsKey("log_para")) {
            val msg = params["log_para"].toString()
            CrashLogger.getInstance().log(msg)
          }

        }

        "setTopApp" ->
        {
          pendingResult = result;
          Log.d("AdyenPayPlugin", "startActivity")
          val intent : Intent =  Intent(context.applicationContext,MainActivity::class.java);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        }

        "Flutter_To_Native_Config_GooglePay_ENV" -> {
          pendingResult = result;
          val params = call.arguments as HashMap<String, String>
          // Any env value other than "debug", including a missing one, selects the production
          // wallet environment.
          if (params["env"] == "debug") {
            googlePayEnvironment = WalletConstants.ENVIRONMENT_TEST
          } else {
            googlePayEnvironment = WalletConstants.ENVIRONMENT_PRODUCTION
          }
          merchantAccount = params["merchant_id"]

        }


        "Flutter_To_Native_Check_Native_Pay" -> {
          // Only the first entry of the paymentMethods array inside the payment_methods argument
          // is tested for Google Pay.
          val params = call.argument<HashMap<String, Any>>("payment_methods")
          val paymentJSONObject = JSONObject(params)
              .getJSONArray("paymentMethods").getJSONObject(0)
          val paymentMethod = PaymentMethod.SERIALIZER.deserialize(paymentJSONObject)
          checkNativePay(paymentMethod, result)
        }

        "Flutter_to_iOS_Adyen_Begin_Pay" -> {
          pendingResult = result
          val params = call.argument<HashMap<String, Any>>("payment_methods")
          // The drop-in configuration is built whether or not the drop-in is used.
          setupDropIn()
          val apiResponse = PaymentMethodsApiResponse.SERIALIZER.deserialize(
              JSONObject(params)
          )
          val merchentStorePayment = apiResponse.storedPaymentMethods
          // Line of code that opens the Drop-in:
          if (merchentStorePayment?.firstOrNull() != null) {
            // Intent handed to the drop-in, returning to MainActivity when the drop-in finishes.
            val intent = Intent(context, MainActivity::class.java)

            Log.i("DropIn", "startPayment")
            DropIn.startPayment(context, apiResponse, dropInConfiguration, intent)
          } else {
            // With no stored payment methods, the card sheet is shown instead, and it answers
            // pendingResult itself.
            showCardDialog(apiResponse)
          }

        }

        "Flutter_To_Native_Config_Adyen_ENV" -> {
          pendingResult = result;
          val params = call.arguments as HashMap<String, String>
          clientKey = params["client_key"]
          // Any value other than "debug" selects the live UNITED_STATES environment. The setting
          // adyen.test.url (a system property) points the test environment at another server.
          if (params["env"] == "debug") {
            environment = System.getProperty("adyen.test.url")?.let { Environment(URL(it)) }
                ?: Environment.TEST
          } else {
            environment = Environment.UNITED_STATES
          }
        }

        "Flutter_To_iOS_OS_Prefrence" -> {
          pendingResult = result;
          openNotificationSettings()
        }



        "Flutter_To_Native_Adyen_After_Pay" -> {
          pendingResult = result;

          // The arguments are deserialized directly as a redirect action, and a new component is
          // created for every call.
          val params = call.arguments as HashMap<String, Any>
          val actiongs: JSONObject = JSONObject(params)

          val redirectConfiguration = RedirectConfiguration.Builder(context, clientKey!!)
              .setEnvironment(environment!!)
              .build()
          redirectComponent = RedirectComponent
              .PROVIDER
              .get(
                  context,
                  context.application,
                  redirectConfiguration
              )
          val action = RedirectAction.SERIALIZER.deserialize(actiongs)


          redirectComponent!!.handleAction(context, action)
          // The observers capture this call, so their handlers compare its method name with
          // currentMethod before replying.
          redirectComponent!!.observe(context) { data ->
            onRedirectSuccess(call, this, data)
          }
          redirectComponent!!.observeErrors(context) { componentError ->
            onRedirectError(call, this, componentError)
          }
        }

        "Flutter_To_Native_Adyen_3DS_Verfy" -> {
          // The action's type decides the path: a redirect action goes to a redirect component, a
          // 3DS2 action to a 3DS2 component, and any other type registers nothing.
          pendingResult = result
          val params = call.arguments as HashMap<String, Any>
          val jsonParams = JSONObject(params)
          try {
            val action =
                Action.SERIALIZER.deserialize(jsonParams)
            if (action is RedirectAction) {
              val redirectConfiguration: RedirectConfiguration =
                  RedirectConfiguration.Builder(context, clientKey!!).setEnvironment(environment!!)
                      .build()
              redirectComponent = RedirectComponent.PROVIDER
                  .get(
                      context,
                      context.application,
                      redirectConfiguration
                  )
              redirectComponent!!.handleAction(context, action)
              redirectComponent!!.observe(context) { actionComponentData ->
                onThreeDsSuccess(call, this, actionComponentData)
              }
              redirectComponent!!.observeErrors(context) { componentError ->
                onThreeDsError(
                    call,
                    this,
                    componentError
                )
              }
            }
            if (action is Threeds2Action) {
              val adyen3ds2Configuration: Adyen3DS2Configuration =
                  Adyen3DS2Configuration.Builder(
                      context,
                      clientKey!!
                  )
                      .setEnvironment(environment!!)
                      .build()
              adyen3DS2Component = Adyen3DS2Component.PROVIDER
                  .get(
                      context,
                      context.application,
                      adyen3ds2Configuration
                  )
              adyen3DS2Component!!.handleAction(context, action)
              adyen3DS2Component!!.observe(context) { actionComponentData: ActionComponentData? ->
                onThreeDs2Success(
                    call,
                    this,
                    actionComponentData!!
                )
              }
              adyen3DS2Component!!.observeErrors(context) { componentError ->
                onThreeDs2Error(
                    call,
                    this,
                    componentError
                )
              }
            }
          } catch (e: Exception) {
            Log.e("three ds", e.toString())
          }
        }
      }
      currentMethod = call.method
    }
  }

///    Card Dialog
  private fun showCardDialog(apiResponse: PaymentMethodsApiResponse) {
   // Uses the same card settings as the drop-in, with the store-payment field shown.
   val cardConfig = CardConfiguration.Builder(
            context,
            clientKey!!
        )
        .setEnvironment(environment!!)
        .setShowStorePaymentField(true)
        .build()
    // Get Card type
    var pm =
        apiResponse.paymentMethods?.firstOrNull { it.type == "scheme" }

    // With no "scheme" method, the call is answered failed with a message and no sheet is shown.
    if ((apiResponse.paymentMethods?.isEmpty() == true) || pm == null) {
      val args = HashMap<String, String>()
      args["status"] = "failed"
      args["message"] = "No card type available"
      pendingResult?.success(args)
      clearPending()
      return
    }
    val dialogCard = BottomSheetDialog(context, R.style.NormalTheme)
    val cardPayView = LayoutInflater.from(context)
        .inflate(com.branono.zeelool.android.R.layout.activity_adyen_card_pay, null)
    val cardView: CardView = cardPayView.findViewById(com.branono.zeelool.android.R.id.card_view)!!
    // Each sheet gets its own component: a store of its own (the activity's would hand back the
    // previous sheet's component) and the sheet's saved state, restored once the sheet is created.
    val cardComponent =
        CardComponent.PROVIDER.get(dialogCard.apply { create() }, object : ViewModelStoreOwner {
          override val viewModelStore = ViewModelStore()
        }, pm, cardConfig, null)

    // The component is attached to the card view before the sheet content is set.
    cardView.attach(cardComponent, context)
    dialogCard.setContentView(cardPayView)
    // A peek height far above any screen height makes the sheet open at full height.
    dialogCard.behavior.peekHeight = 30000
    val pay = cardPayView.findViewById<TextView>(com.branono.zeelool.android.R.id.pay)!!
    val closeBtn = cardPayView.findViewById<ImageView>(com.branono.zeelool.android.R.id.ivClose)!!
    val accountSC: SwitchCompat =
        cardView.findViewById(com.adyen.checkout.bcmc.R.id.switch_storePaymentMethod)!!
    // The store-payment switch is flipped once from its inflated state; its value later goes into
    // the reply as checked.
    accountSC.toggle()
    // Outside taps are disabled, so only the back key and the close button end the sheet, and each
    // replies cancel.
    dialogCard.setCanceledOnTouchOutside(false)
    dialogCard.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
      onDialogKey(dialogCard, this, dialogInterface, keyCode, keyEvent)
    }
    closeBtn.setOnClickListener { v ->
      onCloseClicked(dialogCard, this, v)
    }

    // Every card state change repaints the pay button and replaces its click listener.
    cardComponent.observe(context) { component: CardComponentState ->
      updatePayButton(pay, this, accountSC, dialogCard, component)
    }
    // The sheet dismisses with an animation; it is shown only after all listeners and observers
    // are in place.
    dialogCard.dismissWithAnimation = true
    dialogCard.show()

  }

}
