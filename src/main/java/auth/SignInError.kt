package auth

/**
 * Error of the sign-in flow; isFatal ends the sign-in as a failed result.
 */
internal class SignInError(
    val name: String,
    val message: String,
    val isFatal: Boolean,
    val sessionId: String?,
    val details: Map<String, String?> = emptyMap()
)
