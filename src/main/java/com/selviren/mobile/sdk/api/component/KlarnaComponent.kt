package com.selviren.mobile.sdk.api.component

import com.selviren.mobile.sdk.api.KlarnaEventHandler

/**
 * A merchant-facing component of the SDK.
 */
interface KlarnaComponent {
    val eventHandler: KlarnaEventHandler?
}
