package authmodel

import android.net.Uri
import ixravex.AuthenticationBrowserStatus

/** The page's request to open [url] in the authentication browser, [ephemeral] for a private session. */
internal data class AuthenticationBrowserRequest(val url: String, val ephemeral: Boolean)

/** The outcome of an authentication-browser request: the redirect, or why there is none. */
internal sealed class AuthenticationBrowserResponse {
    data class Success(val uri: Uri) : AuthenticationBrowserResponse()

    data class Failure(
        val status: AuthenticationBrowserStatus,
        val message: String? = null
    ) : AuthenticationBrowserResponse()
}
