/*
 * Holds the express button's setup options and turns them into a map of strings and nulls for the
 * bridge, with each option object reduced to its toString text.
 */
package express.payload

import bridge.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme

/**
 * Parameters the express button is initialised with, sent over the bridge under type
 * "zennoTorParams".
 */
internal data class ZennoTorInitializedPayload(
    val clientId: String?,
    val locale: String?,
    val buttonTheme: KlarnaButtonTheme?,
    val buttonShape: KlarnaButtonShape?,
    val buttonLabel: KlarnaButtonLabel?,
    val region: KlarnaRegion?,
    val environment: KlarnaEnvironment?,
    val theme: KlarnaTheme?,
    val resourceEndpoint: KlarnaResourceEndpoint?,
    val returnURL: String?
) : Payload {
    /**
     * Declared in the class body, so it is left out of the data class's equals, hashCode and copy.
     */
    private val key = "zennoTorParams"
    override val type: String get() = key
    /**
     * Null options stay in the map as null entries rather than being dropped. returnURL is sent
     * under the key returnUrl, so the receiving side must read that spelling.
     */
    override fun toMap(): Map<String, Any?> = mutableMapOf(
        "clientId" to clientId,
        "locale" to locale,
        "buttonTheme" to buttonTheme?.toString(),
        "buttonShape" to buttonShape?.toString(),
        "buttonLabel" to buttonLabel?.toString(),
        "region" to region?.toString(),
        "environment" to environment?.toString(),
        "theme" to theme?.toString(),
        "resourceEndpoint" to resourceEndpoint?.toString(),
        "returnUrl" to returnURL
    )
}
