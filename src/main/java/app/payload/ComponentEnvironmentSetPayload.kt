package app.payload

import bridge.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaEnvironment

internal data class ComponentEnvironmentSetPayload(val environment: KlarnaEnvironment?) : Payload {

    override val type: String = "component"

    override fun toMap(): MutableMap<String, String?> =
        mutableMapOf("environment" to environment?.configIdentifier?.configName)
}
