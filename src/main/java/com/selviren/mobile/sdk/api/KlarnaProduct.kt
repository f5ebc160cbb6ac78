package com.selviren.mobile.sdk.api

import integration.Integration

/**
 * A product of the SDK; pages address their receivers by it.
 */
enum class KlarnaProduct(val value: String) {
    KLARNA_PAYMENTS("klarna-payments"),
    KLARNA_CHECKOUT("klarna-checkout"),
    KLARNA_POST_PURCHASE("klarna-post-purchase"),
    KLARNA_SIGN_IN("klarna-sign-in"),
    KLARNA_EXPRESS_CHECKOUT("klarna-express-checkout"),
    KLARNA_OSM("klarna-osm");

    fun toSet(): Set<KlarnaProduct> = setOf(this)

    companion object {
        fun all(): Set<KlarnaProduct> = entries.toSet()

        fun from(value: String): KlarnaProduct? = entries.firstOrNull { it.value == value }

        /**
         * A receiver name such as "klarna-payments-<id>" names its product first.
         */
        fun fromReceiverName(receiverName: String): KlarnaProduct? =
            entries.filter { receiverName.startsWith(it.value) }.maxByOrNull { it.value.length }

        fun fromIntegration(integration: Integration): Set<KlarnaProduct> = when (integration) {
            is Integration.Payments -> setOf(KLARNA_PAYMENTS)
            is Integration.Hybrid -> setOf(KLARNA_PAYMENTS)
            is Integration.Checkout -> setOf(KLARNA_CHECKOUT)
            Integration.PostPurchase -> setOf(KLARNA_POST_PURCHASE)
            Integration.Osm -> setOf(KLARNA_OSM)
            Integration.SignIn, Integration.SignInButton -> setOf(KLARNA_SIGN_IN)
            Integration.ExpressCheckout -> setOf(KLARNA_EXPRESS_CHECKOUT)
            else -> all()
        }
    }
}
