package com.selviren.mobile.sdk.api.callback

/**
 * A merchant's callback object a component reports to.
 */
interface KlarnaEventCallback
