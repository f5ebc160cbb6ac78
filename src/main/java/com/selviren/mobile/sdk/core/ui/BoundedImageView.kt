package com.selviren.mobile.sdk.core.ui

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view whose measured size stays between its minimum and maximum width and height.
 */
internal class BoundedImageView(context: Context) : AppCompatImageView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            measuredWidth.coerceIn(minimumWidth, maxOf(minimumWidth, maxWidth)),
            measuredHeight.coerceIn(minimumHeight, maxOf(minimumHeight, maxHeight))
        )
    }
}
