/*
 * Serializable feature config listing supported currency and country combinations; as a plain
 * class it keeps identity equality.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.selviren.mobile.sdk.core.io.configuration.model.config.CanMakePaymentFeature")
class CanMakePaymentFeature(

    @SerialName("supportedCurrencyCountryCombos")
    val supportedCurrencyCountryCombos: List<CurrencyCountryCombo>? = null,

    ) {
    companion object
}
