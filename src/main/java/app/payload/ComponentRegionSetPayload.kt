package app.payload

import bridge.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaRegion

internal data class ComponentRegionSetPayload(val region: KlarnaRegion?) : Payload {

    override val type: String = "component"

    override fun toMap(): MutableMap<String, String?> = mutableMapOf("region" to region?.configIdentifier?.configName)
}
