package com.selviren.mobile.sdk.api.component

import com.selviren.mobile.sdk.api.KlarnaEventHandler

/**
 * A component of the SDK that a merchant app puts on screen.
 */
interface KlarnaComponent {
    var eventHandler: KlarnaEventHandler?
}
