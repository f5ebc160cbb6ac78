package signin

/**
 * Names of the sign-in error events; each name is its own value.
 */
internal object ErrorEvents {
    const val signInFetchIDPConfigurationEmptyResponseError = "signInFetchIDPConfigurationEmptyResponseError"
    const val signInFetchIDPConfigurationExceptionError = "signInFetchIDPConfigurationExceptionError"
    const val signInFetchIDPConfigurationResponseError = "signInFetchIDPConfigurationResponseError"
    const val signInParseIDPConfigurationResponseError = "signInParseIDPConfigurationResponseError"
    const val signInReadExchangeTokenEndpointError = "signInReadExchangeTokenEndpointError"
    const val signInReadIDPEndpointError = "signInReadIDPEndpointError"
    const val signInReadIssuerEndpointError = "signInReadIssuerEndpointError"
    const val signInTokenExchangeAudienceResponseError = "signInTokenExchangeAudienceResponseError"
    const val signInTokenExchangeAudienceValidationError = "signInTokenExchangeAudienceValidationError"
    const val signInTokenExchangeEmptyResponseError = "signInTokenExchangeEmptyResponseError"
    const val signInTokenExchangeExpiryDateValidationError = "signInTokenExchangeExpiryDateValidationError"
    const val signInTokenExchangeIssuerValidationError = "signInTokenExchangeIssuerValidationError"
    const val signInTokenExchangeMissingClientIdError = "signInTokenExchangeMissingClientIdError"
    const val signInTokenExchangeMissingCodeVerifierError = "signInTokenExchangeMissingCodeVerifierError"
    const val signInTokenExchangeMissingRedirectUriError = "signInTokenExchangeMissingRedirectUriError"
    const val signInTokenExchangeNonceValidationError = "signInTokenExchangeNonceValidationError"
    const val signInTokenExchangeParseResponseError = "signInTokenExchangeParseResponseError"
    const val signInTokenExchangeResponseError = "signInTokenExchangeResponseError"
    const val signInTokenExchangeResponseExceptionError = "signInTokenExchangeResponseExceptionError"
    const val signInTokenExchangeValidationExceptionError = "signInTokenExchangeValidationExceptionError"
}
