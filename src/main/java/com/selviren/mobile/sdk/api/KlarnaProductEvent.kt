package com.selviren.mobile.sdk.api

/**
 * An event a component reports to the merchant: its [action], the products it comes from and its
 * parameters.
 */
class KlarnaProductEvent(
    val action: String,
    val products: Set<KlarnaProduct>,
    val params: Map<String, Any?>,
    val sessionId: String?
) {
    override fun toString(): String {
        return "KlarnaProductEvent(action=$action, products=$products, params=$params, sessionId=$sessionId)"
    }
}
