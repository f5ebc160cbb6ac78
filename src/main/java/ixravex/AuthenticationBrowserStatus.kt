package ixravex

/**
 * How an authentication-browser request ended; [value] is what the page is told.
 */
internal enum class AuthenticationBrowserStatus(val value: String) {
    REDIRECTED("redirected"),
    FAILED("failed"),
    ALREADY_IN_PROGRESS("alreadyInProgress"),
    USER_CANCELED("userCanceled")
}
