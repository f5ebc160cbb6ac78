/*
 * Connects a Flutter method channel to the Amazon authorization SDK for sign-in and sign-out. The
 * companion holds state shared by all callers: the channel, the RequestContext built in setup, and
 * the requested scopes, so setup must run before any login call. Incoming calls are answered with
 * ok at once. The real outcome arrives later, when an SDK listener moves to the main thread and
 * invokes Flutter_Amazon_Login_Callback with an eventName such as loginSuccess, loginError,
 * loginCancel, logoutSuccess or logoutError.
 */
package flutter.amazonlogin

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.amazon.identity.auth.device.AuthError
import com.amazon.identity.auth.device.api.authorization.AuthCancellation
import com.amazon.identity.auth.device.api.Listener
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult
import com.amazon.identity.auth.device.api.authorization.ProfileScope
import com.amazon.identity.auth.device.api.workflow.RequestContext
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

internal class AmazonLoginPlugin {

    companion object {
        fun getChannel(): MethodChannel? {
            return flutterChannel
        }


        /**
         * Created in setup. authorize dereferences it with !!, so authorize must not run before
         * setup.
         */
        internal var authManager: RequestContext? = null
        /**
         * Kept here so that LogoutListener, which is not given a channel, can reach it through
         * getChannel.
         */
        internal var flutterChannel: MethodChannel? = null
        // 添加scopes变量，默认只请求profile权限
        internal var scopes: List<String> = listOf("profile")

        val instance: AmazonLoginPlugin=AmazonLoginPlugin()


    }

    /**
     * Routes channel calls by method name, and answers any other name with notImplemented.
     */
    fun handleMethodCall(call: MethodCall, result: MethodChannel.Result, activity: Activity) {
        when (call.method) {
            "Flutter_to_Amazon_Login" -> {
                // 从call中获取scopes参数
                val paramScopes = call.argument<List<String>>("scopes")
                // A call without scopes keeps whatever list an earlier call stored, because scopes
                // lives in the companion and nothing resets it.
                if (paramScopes != null) {
                    scopes = paramScopes
                }
                authorize(result)
            }

            "Flutter_to_Amazon_Logout" -> {
                logout(result, activity)
            }
            else -> result.notImplemented()
        }
    }


    /**
     * Registers LoginAuthListener on the RequestContext, which is where authorize results are
     * delivered. Calling setup again replaces both the context and the channel.
     */
    fun setup(activity: Activity, channel: MethodChannel) {
        flutterChannel = channel
        authManager = RequestContext.create(activity.applicationContext)
        authManager?.registerListener(LoginAuthListener(activity, channel))
    }

    /**
     * Profile is always requested, and postal code is added only when scopes contains postal_code;
     * other entries are ignored. For example, ["profile","postal_code"] requests both scopes,
     * while ["email"] requests profile alone.
     */
    fun authorize(result: MethodChannel.Result) {
        val requestBuilder = AuthorizeRequest.Builder(authManager!!)
        // 添加基础profile权限
        requestBuilder.addScope(ProfileScope.profile())
        // 如果需要请求邮政编码，添加相应权限
        if (scopes.contains("postal_code")) {
            requestBuilder.addScope(ProfileScope.postalCode())
        }
        AuthorizationManager.authorize(requestBuilder.build())
        // Success here means only that the request was started, not that the user signed in.
        result.success("ok")
    }

    fun logout(result: MethodChannel.Result, activity: Activity) {
        AuthorizationManager.signOut(activity.applicationContext, LogoutListener(activity))
        result.success("ok")
    }

    /**
     * toMap builds the channel payload. user_id keeps its snake-case key, and null fields are
     * passed as null values.
     */
    data class LoginResponse(
        val eventName: String,
        val user_id: String?,
        val email: String?,
        val name: String?,
        val accessToken: String?,
        val postalCode: String?
    ) {
        fun toMap(): Map<String, String?> = mapOf(
            "eventName" to eventName,
            "user_id" to user_id,
            "email" to email,
            "name" to name,
            "accessToken" to accessToken,
            "postalCode" to postalCode
        )
    }

    class LoginAuthListener(
        activity: Activity,
        private val channel: MethodChannel
    ) : AuthorizeListener() {

        /**
         * Posting to the main looper keeps every channel call on the main thread, which Flutter
         * method channels require, whatever thread the SDK callback runs on.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Authorization was completed successfully.
         *
         * @param result
         */
        override fun onSuccess(result: AuthorizeResult) {
            mainHandler.post {
                sendSuccess(result, channel)
            }

        }

        /**
         * There was an error during the attempt to authorize the application.
         *
         * @param ae
         */
        override fun onError(ae: AuthError) {
            mainHandler.post {
                sendError(channel, ae)
            }
        }

        // The user cancelled the authorization.
        override fun onCancel(cancellation: AuthCancellation) {
            mainHandler.post {
                sendCancelled(channel)
            }

        }


        companion object {
            private fun sendCancelled(channel: MethodChannel) {
                channel.invokeMethod(
                    "Flutter_Amazon_Login_Callback",
                    mapOf(
                        "eventName" to "loginCancel",
                        "error" to "User cancelled Amazon login"
                    )
                )
            }

            private fun sendSuccess(result: AuthorizeResult, channel: MethodChannel) {
                channel.invokeMethod(
                    "Flutter_Amazon_Login_Callback",
                    LoginResponse(
                        eventName = "loginSuccess",
                        user_id = result.user.userId,
                        email = result.user.userEmail,
                        name = result.user.userName,
                        accessToken = result.accessToken,
                        postalCode = result.user.userPostalCode,
                    ).toMap()
                )
            }

            /**
             * Falls back to a fixed text when the SDK error carries no message.
             */
            private fun sendError(channel: MethodChannel, e: AuthError) {
                channel.invokeMethod(
                    "Flutter_Amazon_Login_Callback",
                    mapOf(
                        "eventName" to "loginError",
                        "error" to (e.message ?: "Amazon login error")
                    )
                )
            }
        }
    }

    /**
     * Unlike LoginAuthListener, this reads the channel from the companion when it dispatches, so
     * nothing is sent if setup never stored one.
     */
    class LogoutListener(private val activity: Activity) :
        Listener<Void, com.amazon.identity.auth.device.AuthError> {

        override fun onSuccess(value: Void?) {
            activity.runOnUiThread {
                dispatchLogoutSuccess()
            }
        }

        // Sign-out failed.
        override fun onError(er: com.amazon.identity.auth.device.AuthError?) {
            activity.runOnUiThread{
                dispatchLogoutError(er)
            }
        }

        private fun dispatchLogoutError(er: AuthError?) {
            val channel = AmazonLoginPlugin.getChannel()
            channel?.invokeMethod(
                "Flutter_Amazon_Login_Callback",
                mapOf(
                    "eventName" to "logoutError",
                    "error" to (er?.message ?: "Amazon logout error")
                )
            )
        }

        private fun dispatchLogoutSuccess() {
            val channel = AmazonLoginPlugin.getChannel()
            channel?.invokeMethod("Flutter_Amazon_Login_Callback", mapOf("eventName" to "logoutSuccess"))
        }
    }
}
