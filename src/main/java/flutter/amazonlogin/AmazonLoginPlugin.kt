package flutter.amazonlogin

import android.app.Activity
import com.amazon.identity.auth.device.AuthError
import com.amazon.identity.auth.device.api.authorization.AuthCancellation
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult
import i7.a_2
import i7.c_2
import i7.d_2
import wm.i_2
import wm.j_2

internal class AmazonLoginPlugin {

    /**
     * This state is static, so the channel and auth manager set by setup apply to every instance.
     */
    companion object {
        fun getChannel(): j_2? {
            return flutterChannel
        }


        internal var authManager: j7.b_2? = null
        internal var flutterChannel: j_2? = null
        // 添加scopes变量，默认只请求profile权限
        internal var scopes: List<String> = listOf("profile")

        val instance: AmazonLoginPlugin=AmazonLoginPlugin()


    }

    fun handleMethodCall(call: i_2, result: j_2.d_2, activity: Activity) {
        when (call.a) {
            "Flutter_to_Amazon_Login" -> {
                // 从call中获取scopes参数
                val paramScopes = call.a<List<String>>("scopes")
                // Without "scopes" in the call, the scopes from an earlier call stay in effect and
                // do not reset to profile.
                if (paramScopes != null) {
                    scopes = paramScopes
                }
                // The reply only confirms the request was issued. The login outcome arrives later
                // as a "Flutter_Amazon_Login_Callback" event.
                authorize(result)
            }

            "Flutter_to_Amazon_Logout" -> {
                logout(result, activity)
            }
            else -> result.notImplemented()
        }
    }


    fun setup(activity: Activity, channel: j_2) {
        flutterChannel = channel
        // Uses the application context so the manager does not keep the activity alive.
        authManager = j7.b_2.e(activity.applicationContext)
        authManager?.p(LoginAuthListener(activity, channel))
    }

    fun authorize(result: j_2.d_2) {
        // Throws if setup has not run yet.
        val requestBuilder = c_2.a_2(authManager!!)
        // 添加基础profile权限
        requestBuilder.a(d_2.b())
        // 如果需要请求邮政编码，添加相应权限
        if (scopes.contains("postal_code")) {
            requestBuilder.a(d_2.a())
        }
        a_2.b(requestBuilder.b())
        // Like login, this answers before the SDK finishes; success or failure comes later on the
        // callback channel.
        result.success("ok")
    }

    fun logout(result: j_2.d_2, activity: Activity) {
        a_2.f(activity.applicationContext, LogoutListener(activity))
        result.success("ok")
    }

    data class LoginResponse(
        val eventName: String,
        val user_id: String?,
        val email: String?,
        val name: String?,
        val accessToken: String?,
        val postalCode: String?
    ) {
        /**
         * These keys are what the Dart side reads. Null profile fields are sent as null, not
         * omitted.
         */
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
        private val activity: Activity,
        private val channel: j_2
    ) : i7.b_2() {

        /**
         * Authorization was completed successfully.
         *
         * @param result
         */
        override fun onSuccess(result: AuthorizeResult) {
            // The SDK callbacks are posted to the UI thread, because Flutter channel calls must
            // run on the main thread.
            activity.runOnUiThread {
                sendSuccess(result, channel)
            }

        }

        /**
         * There was an error during the attempt to authorize the application.
         *
         * @param ae
         */
        override fun b(ae: AuthError) {
            activity.runOnUiThread {
                sendError(channel, ae)
            }
        }

        // The user cancelled the authorization.
        override fun i(cancellation: AuthCancellation) {
            activity.runOnUiThread {
                sendCancelled(channel)
            }

        }


        companion object {
            private fun sendCancelled(channel: j_2) {
                channel.c(
                    "Flutter_Amazon_Login_Callback",
                    mapOf(
                        "eventName" to "loginCancel",
                        "error" to "User cancelled Amazon login"
                    )
                )
            }

            private fun sendSuccess(result: AuthorizeResult, channel: j_2) {
                channel.c(
                    "Flutter_Amazon_Login_Callback",
                    LoginResponse(
                        eventName = "loginSuccess",
                        user_id = result.b().e(),
                        email = result.b().d(),
                        name = result.b().f(),
                        accessToken = result.a(),
                        postalCode = result.b().g(),
                    ).toMap()
                )
            }

            private fun sendError(channel: j_2, e: AuthError) {
                channel.c(
                    "Flutter_Amazon_Login_Callback",
                    mapOf(
                        "eventName" to "loginError",
                        "error" to (e.message ?: "Amazon login error")
                    )
                )
            }
        }
    }

    class LogoutListener(private val activity: Activity) :
        h7.b_2<Void, com.amazon.identity.auth.device.AuthError> {

        override fun onSuccess(value: Void?) {
            activity.runOnUiThread {
                dispatchLogoutSuccess()
            }
        }

        // Sign-out failed.
        override fun a(er: com.amazon.identity.auth.device.AuthError?) {
            activity.runOnUiThread{
                dispatchLogoutError(er)
            }
        }

        private fun dispatchLogoutError(er: AuthError?) {
            // The channel is looked up when the event fires. If setup never ran, the event is
            // silently dropped.
            val channel = AmazonLoginPlugin.getChannel()
            channel?.c(
                "Flutter_Amazon_Login_Callback",
                mapOf(
                    "eventName" to "logoutError",
                    "error" to (er?.message ?: "Amazon logout error")
                )
            )
        }

        private fun dispatchLogoutSuccess() {
            val channel = AmazonLoginPlugin.getChannel()
            channel?.c("Flutter_Amazon_Login_Callback", mapOf("eventName" to "logoutSuccess"))
        }
    }
}
