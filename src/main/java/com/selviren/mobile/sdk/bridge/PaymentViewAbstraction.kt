package com.selviren.mobile.sdk.bridge

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The view a payment form is shown in, as the SDK reads it: its payment category and how far it
 * has come.
 */
abstract class PaymentViewAbstraction(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    abstract val category: String?

    abstract fun isAvailable(): Boolean

    abstract fun isLoaded(): Boolean
}
