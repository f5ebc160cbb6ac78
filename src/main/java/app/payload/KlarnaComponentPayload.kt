/*
 * Bundles optional component settings into one "component" payload. Its toMap turns each setting
 * into a string or null and keeps all seven keys even when values are absent.
 */
package app.payload

import bridge.payload.Payload
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaLoggingLevel
import com.selviren.mobile.sdk.api.KlarnaProduct
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.KlarnaTheme

data class KlarnaComponentPayload(
    val products: Collection<KlarnaProduct>?,
    val region: KlarnaRegion?,
    val environment: KlarnaEnvironment?,
    val theme: KlarnaTheme?,
    val loggingLevel: KlarnaLoggingLevel?,
    val resourceEndpoint: KlarnaResourceEndpoint?,
    val returnURL: String?
) : Payload {

    /**
     * An empty companion object gives KlarnaComponentPayload.Companion as a receiver that
     * extension functions can target.
     */
    companion object;

    override val type: String get() = "component"

    override fun toMap(): Map<String, String?> {
        // Products join their value strings with commas, so two products with values a and b give
        // "a,b". Region and environment use their config name, resourceEndpoint its alternative's
        // config name, and theme and loggingLevel their toString.
        return mutableMapOf(
            "products" to products?.joinToString(separator = ",") { it.value },
            "region" to region?.configIdentifier?.configName,
            "environment" to environment?.configIdentifier?.configName,
            "theme" to theme?.toString(),
            "loggingLevel" to loggingLevel?.toString(),
            "resourceEndpoint" to resourceEndpoint?.alternative?.configName,
            "returnUrl" to returnURL
        )
    }

}
