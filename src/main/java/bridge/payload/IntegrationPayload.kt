package bridge.payload

import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaTheme
import integration.Integration

/**
 * The integration and settings of the component an event belongs to.
 */
internal data class IntegrationPayload(
    val value: Integration?,
    val returnUrl: String?,
    val region: KlarnaRegion?,
    val environment: KlarnaEnvironment?,
    val theme: KlarnaTheme?,
    val loggingLevel: KlarnaLoggingLevel?,
    val sessionId: String?,
    val appSessionId: String?,
) : Payload {

    override val type: String = "integration"

    override fun toMap(): Map<String, Any?> = mutableMapOf(
        "integration" to value?.name?.rawValue,
        "returnUrl" to returnUrl,
        "region" to region?.configIdentifier?.configName,
        "environment" to environment?.configIdentifier?.configName,
        "theme" to theme?.toString(),
        "loggingLevel" to loggingLevel?.toString(),
        "sessionId" to sessionId,
        "appSessionId" to appSessionId,
    )
}
