package com.selviren.mobile.sdk.api

/**
 * A product of the SDK; [value] is the name the web content uses for it.
 */
enum class KlarnaProduct(val value: String) {
    KLARNA_PAYMENTS("klarnaPayments"),
    KLARNA_CHECKOUT("klarnaCheckout"),
    KLARNA_SIGN_IN("klarnaSignIn"),
    KLARNA_EXPRESS_BUTTON("klarnaExpressButton"),
    KLARNA_OSM("klarnaOnSiteMessaging");

    fun toSet(): Set<KlarnaProduct> = setOf(this)

    companion object {
        @JvmStatic
        fun all(): Set<KlarnaProduct> = entries.toSet()

        /** The product named [value], or null. */
        @JvmStatic
        fun from(value: String): KlarnaProduct? = entries.firstOrNull { it.value == value }

        /** The product a bridge receiver stands for, e.g. "KlarnaPaymentsWrapper" for payments. */
        @JvmStatic
        fun fromReceiverName(receiverName: String?): KlarnaProduct? = when (receiverName) {
            "KlarnaPayments", "KlarnaPaymentsWrapper" -> KLARNA_PAYMENTS
            else -> null
        }
    }
}
