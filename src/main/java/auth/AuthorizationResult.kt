package auth

internal sealed class AuthorizationResult {
    class AuthorizationSuccess(val result: AuthorizationResponse) : AuthorizationResult()

    class AuthorizationFailure(val result: SignInError) : AuthorizationResult()

    class AuthorizationCancelled(val message: String?) : AuthorizationResult()
}
