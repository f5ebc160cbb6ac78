/*
 * Draws a sign-in button inside a caller-supplied ConstraintLayout. At construction it adds four
 * children to that layout: a label, a logo image, an indeterminate progress bar and a Group that
 * covers the label and logo. It then centers them with a ConstraintSet and re-sizes them whenever
 * the layout's size changes. Icon, colors, background, typeface and tint come from a
 * SignInButtonStyle that is rebuilt from the context, theme and shape on every read. As an
 * Observer of the controller state, it swaps between showing content and showing the spinner, and
 * a touch listener swaps pressed and default colors.
 */
package com.selviren.mobile.sdk.core.signin

import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.api.signin.KlarnaSignInError
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.di.createSdkError
import com.selviren.mobile.sdk.core.di.sendSdkError
import com.selviren.mobile.sdk.core.klarnabutton.KlarnaButtonRenderer
import com.selviren.mobile.sdk.core.ui.BoundedImageView
import auth.OAuthState as SignInControllerState
import app.utils.WeakDelegate as WeakReferenceDelegate
import kotlin.math.max
import resources.R

internal class SignInButtonRenderer(
    buttonView: ConstraintLayout,
    buttonTheme: KlarnaButtonTheme,
    buttonShape: KlarnaButtonShape,
    buttonLabel: KlarnaButtonLabel,
    parentComponent: SdkComponent?,
) : KlarnaButtonRenderer(buttonTheme, buttonShape, buttonLabel, parentComponent), Observer<SignInControllerState?> {
    //region: KlarnaButtonRenderer implementation
    override val buttonView: ConstraintLayout? by WeakReferenceDelegate(buttonView)

    override fun getLabelView(): AppCompatTextView {
        return labelView
    }

    override fun getLogoView(): AppCompatImageView {
        return logoView
    }

    /**
     * The setter rebuilds labelSpannable only when the text actually changes, using the current
     * style's typeface. Assigning the same string does nothing.
     */
    var labelString: String = buttonView.resources.getString(R.string.sign_in_text_default_klarna_inapp_sdk)
        set(value) {
            if (field != value) {
                field = value
                labelSpannable = createLabelSpannable(value, typeface)
            }
        }
    private var labelSpannable: SpannableString = createLabelSpannable(labelString, typeface)

    override fun getLabelText(): SpannableString {
        // Both label kinds return the same spannable. The when has no else branch, so a new label
        // value must be mapped here.
        return when (buttonLabel) {
            KlarnaButtonLabel.KLARNA_PRODUCT, KlarnaButtonLabel.KLARNA -> labelSpannable
        }
    }

    override fun getIconDrawable(): Drawable? {
        return resolveStyle().iconDrawable(buttonView?.context)
    }

    override fun getDefaultTextColor(): Int? {
        return resolveStyle().defaultTextColor(buttonView?.context)
    }

    override fun getDefaultIconColor(): Int? {
        return resolveStyle().defaultIconColor(buttonView?.context)
    }

    override fun getBackgroundDrawable(): Drawable? {
        return resolveStyle().backgroundDrawable(buttonView?.context)
    }

    /**
     * Auto-size lets a single line shrink in 1 sp steps from 16 down to 12 before the text would
     * be clipped.
     */
    private val labelView = AppCompatTextView(buttonView.context).apply {
        id = R.id.sign_in_text_klarna_inapp_sdk
        maxLines = 1
        gravity = Gravity.CENTER
        textAlignment = View.TEXT_ALIGNMENT_CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        freezesText = true
        isClickable = false
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false

        // Set up auto size
        val minSizePx = 12
        val maxSizePx = 16
        val stepSizePx = 1
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            this,
            minSizePx,
            maxSizePx,
            stepSizePx,
            TypedValue.COMPLEX_UNIT_SP
        )
    }

    /**
     * adjustViewBounds keeps the drawable's aspect ratio, while the min and max dimensions clamp
     * the logo to the resource bounds.
     */
    private val logoView: AppCompatImageView = BoundedImageView(buttonView.context).apply {
        id = R.id.sign_in_logo_klarna_inapp_sdk
        isClickable = false
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        adjustViewBounds = true
        minimumWidth = resources.getDimensionPixelSize(R.dimen.sign_in_logo_min_width_klarna_inapp_sdk)
        minimumHeight = resources.getDimensionPixelSize(R.dimen.sign_in_logo_min_height_klarna_inapp_sdk)
        maxWidth = resources.getDimensionPixelSize(R.dimen.sign_in_logo_max_width_klarna_inapp_sdk)
        maxHeight = resources.getDimensionPixelSize(R.dimen.sign_in_logo_max_height_klarna_inapp_sdk)
    }

    private val padding = buttonView.resources.getDimensionPixelSize(R.dimen.sign_in_padding_klarna_inapp_sdk)

    /**
     * Any Throwable from rendering or tinting is swallowed, not rethrown. It is reported twice: as
     * a KlarnaSignInError to the component's event handler, when both exist, and as an internal
     * SDK error that carries the exception message.
     */
    override fun renderButton() {
        try {
            super.renderButton()
            applyLoadingTint()
        } catch (e: Throwable) {
            val error = KlarnaSignInError(
                "KlarnaSignInErrorRenderButtonFailed",
                "Failed to render Acme Sign-in Button.",
                true,
                dependencyContainer?.componentApi?.sessionId
            )
            klarnaComponent?.let { it.eventHandler?.onError(it, error) }
            val message = "Failed to render Acme Sign-in Button. Error: Caught exception with message: ${e.message}"
            val sdkError = createSdkError("signInRenderButtonExceptionError", message)
            sendSdkError(sdkError)
        }
    }
    //endregion

    //region: Lifecycle
    private fun setupLayout() {
        buttonView?.apply {
            outlineProvider = ViewOutlineProvider.BACKGROUND
            setPadding(padding, padding, padding, padding)
            // The indexOfChild checks add each child at most once, so running setupLayout again
            // does not duplicate views.
            if (indexOfChild(logoView) == -1) {
                val lp = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                addView(logoView, lp)
            }
            if (indexOfChild(loadingBar) == -1) {
                val lp = ConstraintLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.sign_in_loading_width_klarna_inapp_sdk),
                    resources.getDimensionPixelSize(R.dimen.sign_in_loading_height_klarna_inapp_sdk)
                )
                addView(loadingBar, lp)
            }
            if (indexOfChild(labelView) == -1) {
                // MATCH_CONSTRAINT height is 0 until the top and bottom constraints from
                // arrangeViewsCenterAligned stretch the label to the full inner height.
                val lp = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                )
                addView(labelView, lp)
            }
            if (indexOfChild(contentGroup) == -1) {
                // The Group sits in the same layout so that setting its visibility hides or shows
                // the label and logo together.
                addView(contentGroup)
            }

            arrangeViewsCenterAligned()

            // Swap label and logo colors while the button is pressed
            setOnTouchListener { view, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        pressedTextColor?.let {
                            labelView.setTextColor(it)
                        }
                        pressedIconColor?.let {
                            logoView.setColorFilter(it)
                        }
                    }

                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        defaultTextColor?.let {
                            labelView.setTextColor(it)
                        }
                        defaultIconColor?.let {
                            logoView.setColorFilter(it)
                        }
                    }
                }
                false
            }
        }
    }

    /**
     * setViewSizes depends on the logo's laid-out size, so it runs only from the layout-change
     * listener. It makes the spinner match the logo, pads the label's left side by the logo width
     * plus padding, and sets the logo's right margin to the label text width plus padding.
     * Example: a logo 24 wide, padding 8 and text 100 wide give a label left padding of 32 and a
     * logo right margin of 108. Because the logo is constrained on both sides, that margin moves
     * it 54 left of center.
     */
    private fun arrangeViewsCenterAligned() {
        // Sizes the loading bar like the logo and moves the logo left of the centered label text
        val setViewSizes = {
            val lp = loadingBar.layoutParams as ConstraintLayout.LayoutParams
            lp.width = logoView.width
            lp.height = logoView.height
            loadingBar.layoutParams = lp

            labelView.setPadding(logoView.width + padding, 0, 0, 0)

            (logoView.layoutParams as ConstraintLayout.LayoutParams).also {
                it.rightMargin = labelView.measureLabelWidth() + padding
                logoView.layoutParams = it
            }
        }
        buttonView?.let { constraintLayout ->
            ConstraintSet().apply {
                // Cloning first keeps any constraints already on other children; applyTo then
                // writes the merged set back.
                clone(buttonView)

                connect(logoView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(logoView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(logoView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(logoView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                connect(labelView.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(labelView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(labelView.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(labelView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                connect(loadingBar.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                connect(loadingBar.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                connect(loadingBar.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                connect(loadingBar.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)

                applyTo(buttonView)

                constraintLayout.addOnLayoutChangeListener { v: View, left: Int, top: Int, right: Int, bottom: Int,
                                                             oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
                    if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                        setViewSizes.invoke()
                    }
                }
                // The logo's current drawable is also set as the label's start compound drawable,
                // at its intrinsic size.
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    labelView,
                    logoView.drawable,
                    null,
                    null,
                    null
                )
            }
        }
    }
    //endregion

    //region: Content
    private val contentGroup: Group = Group(buttonView.context).apply {
        id = ViewCompat.generateViewId()
        referencedIds = intArrayOf(labelView.id, logoView.id)
    }

    private fun showContent() {
        contentGroup.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps each view's space, so swapping content and spinner does
        // not resize the button.
        loadingBar.visibility = View.INVISIBLE
    }
    //endregion

    //region: Loading
    val loadingBar: ProgressBar = ProgressBar(buttonView.context).apply {
        id = R.id.sign_in_loading_klarna_inapp_sdk
        isClickable = false
        isIndeterminate = true
        // Starting INVISIBLE makes isLoadingVisible false, so the first loading state shows the
        // spinner.
        visibility = View.INVISIBLE
    }

    private val isLoadingVisible: Boolean
        get() = loadingBar.visibility == View.VISIBLE

    private fun showLoading() {
        contentGroup.visibility = View.INVISIBLE
        loadingBar.visibility = View.VISIBLE
    }

    /**
     * With a null tint, the progress bar keeps whatever tint it already has.
     */
    private fun applyLoadingTint() {
        loadingTint?.let {
            loadingBar.indeterminateTintList = ColorStateList.valueOf(it)
        }
    }
    //endregion

    //region: Measuring
    private fun TextView.measureTextWidth(text: String, textSize: Float): Int {
        // The view's Paint is copied so that changing textSize does not alter how the label itself
        // draws.
        val paint = Paint(paint)
        paint.textSize = textSize
        return paint.measureText(text).toInt()
    }

    private fun TextView.measureTextHeight(text: String, textSize: Float): Int {
        val paint = Paint(paint)
        paint.textSize = textSize
        val bounds = Rect()
        // Height is the tight bounds of the actual glyphs, not the font's line height.
        paint.getTextBounds(text, 0, text.length, bounds)
        return bounds.height()
    }

    private fun TextView.measureLabelWidth(): Int {
        // The label text is measured at the view's current text size in pixels, which may already
        // be reduced by auto-size.
        return measureTextWidth(labelText.toString(), textSize)
    }

    private fun TextView.measureFontLabelWidth(): Int {
        return measureTextWidth(labelText.toString(), TextViewCompat.getAutoSizeMaxTextSize(this).toFloat())
    }

    private fun TextView.measureFontLabelHeight(): Int {
        return measureTextHeight(labelText.toString(), TextViewCompat.getAutoSizeMaxTextSize(this).toFloat())
    }

    private fun measureWidth(): Int {
        val labelWidth = labelView.measureFontLabelWidth()
        val iconWidth = padding + logoView.width

        return iconWidth + padding + labelWidth + padding
    }

    private fun measureHeight(): Int {
        val textHeight = labelView.measureFontLabelHeight()
        val iconHeight = logoView.minimumHeight

        return padding + max(textHeight, iconHeight) + padding
    }
    //endregion

    //region: Styles
    private val pressedTextColor: Int?
        get() = resolveStyle().pressedTextColor(buttonView?.context)

    private val pressedIconColor: Int?
        get() = resolveStyle().pressedIconColor(buttonView?.context)

    private val loadingTint: Int?
        get() = resolveStyle().loadingTint(buttonView?.context)

    private val typeface: Typeface
        get() = resolveStyle().typeface()

    private fun resolveStyle(): SignInButtonStyle {
        return SignInButtonStyle.create(buttonView?.context, buttonTheme, buttonShape)
    }
    //endregion

    //region: Observer
    override fun onChanged(controllerState: SignInControllerState?) {
        updateState(controllerState)
    }

    /**
     * A null state is ignored. Visibility changes only when the wanted state differs from what is
     * on screen, so repeated emissions of the same kind do nothing.
     */
    private fun updateState(controllerState: SignInControllerState?) {
        controllerState?.let {
            if (it.isLoadingState() && !isLoadingVisible) {
                showLoading()
            } else if (!it.isLoadingState() && isLoadingVisible) {
                showContent()
            }
        }
    }

    private fun SignInControllerState.isLoadingState(): Boolean {
        // Idle shows content, and both Auth and TokenExchange show the spinner. With no else
        // branch, any new state type must be mapped here.
        return when (this) {
            is SignInControllerState.Idle -> false
            is SignInControllerState.Auth -> true
            is SignInControllerState.TokenExchange -> true
        }
    }
    //endregion
    //region: Lifecycle
    init {
        // This init block has to stay after every property initializer: Kotlin runs them in
        // declaration order, and setupLayout uses contentGroup, loadingBar and the style getters.
        setupLayout()
    }

    //endregion
}
