package com.selviren.mobile.sdk.api.signin

import com.selviren.mobile.sdk.api.component.KlarnaComponent

/**
 * Asked by sign-in for a tokenization id when the scope needs one; the merchant answers through
 * [callback].
 */
interface KlarnaSignInTokenizationCallback {
    fun onTokenization(component: KlarnaComponent, callback: (tokenizationId: String) -> Unit)
}
