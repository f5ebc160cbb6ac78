package com.selviren.mobile.sdk.api

/**
 * An event a component reports to the merchant; [action] is its name.
 */
class KlarnaProductEvent(
    name: String,
    val products: Set<KlarnaProduct>,
    val data: Map<String, Any?>,
    val sessionId: String?,
) {
    val action: String = name
}
