/*
 * Drives a sign-in button inside a ConstraintLayout. It builds the label text, applies
 * style-derived background, colors, logo, badge and spinner tint, then picks one of four display
 * modes by comparing the measured content width with the container width. applyDisplayState clears
 * every child and re-adds only the views the mode and state need, each with its constraints, and
 * caches the last state so repeated equal states do nothing. A layout listener re-runs the mode
 * choice on every size change. updateOptions rebuilds the label and re-renders, and render reports
 * any exception to the host before returning it as a failed Result.
 */
package klarna.button

import analyticsevents.LogEventMapper
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.button.ButtonAction
import app.button.ButtonAlignment
import app.button.ButtonOptions
import app.button.ButtonState
import app.platform.addToConstraintSet
import app.platform.addViewIfAbsent
import app.platform.getColorCompat
import app.platform.setEnabledRecursively
import app.utils.WeakDelegate
import browser.messages.DependencyContainer
import sdk.R

internal class SignInButton(
    container: DependencyContainer?,
    buttonView: ConstraintLayout,
    buttonOptions: ButtonOptions,
) {
    private val containerDelegate = WeakDelegate(container)
    /**
     * Read through containerDelegate, so it can be null; every use goes through safe calls and
     * falls back to no reporting or a null configuration and context.
     */
    private val host: DependencyContainer?
            by containerDelegate

    /**
     * Null until the first applyDisplayState. It lets equal states return early and lets
     * computeHeight choose its formula.
     */
    private var currentDisplayState: ButtonDisplayState? = null
        set(value) {
            field = value
        }

    /**
     * Replaced only by updateOptions; buildLabel, the width checks and the style factory all read
     * it fresh on each call.
     */
    var buttonOptions = buttonOptions
        private set

    val viewHolder = ButtonViewHolder(buttonView)

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this runs before
     * buttonLabel is assigned; the registered listener reads buttonLabel only when it is invoked.
     */
    init {
        setupLayoutListener()
    }

    /**
     * Rebuilt in updateOptions after the new options are stored, since the label type depends on
     * alignment and action.
     */
    private var buttonLabel = buildLabel()

    /**
     * Null when there is no container or context; applyLabelText then leaves the label's existing
     * color in place.
     */
    private val labelColor: Int?
        get() = viewHolder.containerView
            ?.context?.let {
                it.getColorCompat(
                    createButtonStyle()
                        .labelColorRes()
                )
            }

    private fun applyBackground() {
        val containerView = viewHolder.containerView ?: return
        containerView.background = createBackground()
    }

    private fun applyBadgeImage() {
        viewHolder.badgeView.setImageDrawable(
            createButtonStyle()
                .badgeDrawable(viewHolder.containerView?.context)
        )
    }

    private fun applyLabelText() {
        val labelView = viewHolder.labelView
        labelView.text = buttonLabel
        labelColor?.let { labelView.setTextColor(it) }
    }

    private fun applyLoadingTint() {
        viewHolder.loadingView.indeterminateTintList = createLoadingTint()
    }

    private fun applyLogoImage() {
        viewHolder.logoView.setImageDrawable(createLogoDrawable())
    }

    private fun setupLayoutListener() {
        val containerView = viewHolder.containerView ?: return
        // The outline follows the background drawable, so shadows and clipping match the styled
        // shape.
        containerView.outlineProvider = ViewOutlineProvider.BACKGROUND
        val padding = viewHolder.padding
        containerView.setPadding(padding, padding, padding, padding)

        // A move without a resize leaves the layout alone. For example, left 0→10 with right
        // 100→110 keeps width 100, so nothing is recomputed.
        containerView.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val newWidth = right - left
            val widthChanged = newWidth != (oldRight - oldLeft)
            val heightChanged = (bottom - top) != (oldBottom - oldTop)
            if (widthChanged || heightChanged) {
                updateLayoutForWidth(newWidth)
            }
        }
    }

    /**
     * Visuals are applied before the width check because that check measures the label. If the
     * container has not been laid out yet, its width is 0. With a positive padding the content is
     * then narrow, and 0 falls below padding + badge + padding, giving LOGO_ONLY until the
     * listener reports a real size.
     */
    fun render(): Result<Unit> = try {
        applyBackground()
        applyLabelText()
        applyLogoImage()
        applyLoadingTint()
        applyBadgeImage()
        updateLayoutForWidth(viewHolder.containerView?.width)
        Result.success(Unit)
    } catch (throwable: Throwable) {
        host?.errorReporter?.report(
            LogEventMapper.eventWithMessage(
                "signInRenderButtonExceptionError",
                "Failed to render Klarna Sign-in Button. Error: Caught exception with message: ${throwable.message}"
            )
        )
        Result.failure(throwable)
    }

    fun updateOptions(buttonOptions: ButtonOptions): Result<Unit> {
        // Options equal to the current ones skip all work. Otherwise the options are stored first,
        // because buildLabel reads them, and then render's Result is returned.
        return when (buttonOptions == this.buttonOptions) {
            true -> Result.success(Unit)
            else -> this.buttonOptions
                .let { _ ->
                    buttonOptions.also { this.buttonOptions = it }
                }
                .also { buttonLabel = buildLabel() }
                .let { render() }
        }
    }

    // Switches to a compact layout when the full content does not fit into the given width.
    private fun updateLayoutForWidth(width: Int?) {
        // A null width, meaning no container view, leaves the current layout unchanged.
        val containerWidth = width ?: return
        val contentWidth = when (buttonOptions.logoAlignment) {
            // Left alignment counts padding + logo + spacing twice around the label. For example,
            // padding 16, logo 40, spacing 8 and label 120 gives 64 * 2 + 120 = 248. The other
            // branch gives 16 + 120 + 8 + badge 60 + 16 = 220. The view widths used here are
            // laid-out sizes, so they read 0 before the first layout.
            ButtonAlignment.LEFT -> viewHolder.padding
                .plus(viewHolder.logoView.width)
                .plus(viewHolder.spacing).let { singleItemWidth ->
                    singleItemWidth * 2 + measureLabelWidth(viewHolder.labelView)
                }

            else -> viewHolder.padding
                .plus(measureLabelWidth(viewHolder.labelView))
                .plus(viewHolder.spacing)
                .plus(viewHolder.badgeView.width)
                .plus(viewHolder.padding)
        }
        // Narrow only when the content strictly exceeds the container; an exact fit keeps the
        // text.
        val displayState = createDisplayState(
            narrow = contentWidth > containerWidth,
            width = containerWidth,
        )
        applyDisplayState(displayState)
    }

    /**
     * Measures buttonLabel at the view's current text size rather than the view's displayed text.
     */
    private fun measureLabelWidth(textView: TextView): Int =
        ButtonTextMetrics.measureTextWidth(textView, buttonLabel, textView.textSize)

    /**
     * Uses the laid-out heights to size the square loading spinner for the mode being shown.
     */
    private fun heightFor(state: ButtonDisplayState): Int = when (state.mode) {
        DisplayMode.LOGO_ONLY -> viewHolder.logoView.height
        DisplayMode.LOGO_WITH_TEXT -> maxOf(viewHolder.labelView.height, viewHolder.logoView.height)
        DisplayMode.BADGE_ONLY -> viewHolder.badgeView.height
        DisplayMode.BADGE_WITH_TEXT -> maxOf(viewHolder.labelView.height, viewHolder.badgeView.height)
    }

    private fun createBackground(): Drawable? {
        return createButtonStyle().backgroundDrawable(viewHolder.containerView?.context)
    }

    private fun createDisplayState(
        narrow: Boolean,
        width: Int,
        state: ButtonState = buttonOptions.state,
    ): ButtonDisplayState = when {
        // A narrow button drops the text regardless of alignment. For example, with padding 16 and
        // badge 60 the threshold is 92, so width 80 gives LOGO_ONLY and width 150 gives
        // BADGE_ONLY.
        narrow -> when {
            width < viewHolder.padding
                .plus(viewHolder.badgeView.width)
                .plus(viewHolder.padding) -> ButtonDisplayState(DisplayMode.LOGO_ONLY, state)

            else -> ButtonDisplayState(DisplayMode.BADGE_ONLY, state)
        }

        // When the content fits, left alignment shows logo and text; every other alignment shows
        // text and badge.
        isLogoLeft -> ButtonDisplayState(DisplayMode.LOGO_WITH_TEXT, state)
        else -> ButtonDisplayState(DisplayMode.BADGE_WITH_TEXT, state)
    }

    fun applyDisplayState(displayState: ButtonDisplayState) {
        if (displayState == currentDisplayState) return
        // A WRAP_CONTENT width is pinned to the current pixel width before the children are
        // removed, so the button keeps its size rather than re-wrapping around whatever is added
        // back.
        viewHolder.containerView?.let { layout ->
            layout.layoutParams?.let { params ->
                if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    params.width = layout.width
                }
            }
            // Every state starts from an empty container. After this, only the views each branch
            // adds are present, so the spinner is absent outside LOADING.
            layout.removeAllViews()

            val applyLayoutForMode: (DisplayMode) -> Unit = { mode ->
                when (mode) {
                    DisplayMode.LOGO_ONLY -> applyLogoOnlyConstraints(layout)
                    DisplayMode.BADGE_ONLY -> applyBadgeOnlyConstraints(layout)
                    DisplayMode.LOGO_WITH_TEXT -> applyLogoWithTextConstraints(layout)
                    DisplayMode.BADGE_WITH_TEXT -> applyBadgeWithTextConstraints(layout)
                }
            }

            val updateLayoutEnabled: (Boolean) -> Unit = { enabled ->
                layout.setEnabledRecursively(enabled)
            }

            val applyLoadingVisibility: (Boolean) -> Unit = { visible ->
                when (visible) {
                    true -> {
                        // The spinner is added with WRAP_CONTENT, then forced square to the mode's
                        // height. For example, label 20 and badge 24 in BADGE_WITH_TEXT give 24 ×
                        // 24.
                        layout.addViewIfAbsent(
                            view = viewHolder.loadingView,
                            layoutParamsFactory = LoadingLayoutParamsFactory
                        )

                        val loadingParams = viewHolder.loadingView.layoutParams
                        val displaySize = heightFor(displayState)
                        loadingParams.width = displaySize
                        loadingParams.height = displaySize
                        viewHolder.loadingView.layoutParams = loadingParams

                        ConstraintSet().run {
                            clone(layout)
                            addToConstraintSet(viewHolder.loadingView.id)
                            applyTo(layout)
                        }

                        viewHolder.loadingView.visibility = View.VISIBLE
                    }

                    else -> {
                        // In these states the spinner has been removed and not re-added, so this
                        // only updates the detached view's flag.
                        viewHolder.loadingView.visibility = View.INVISIBLE
                    }
                }
            }
            when (displayState.state) {
                // Loading shows only the spinner; no mode layout is applied, and the views stay
                // enabled.
                ButtonState.LOADING -> {
                    applyLoadingVisibility(true)
                    updateLayoutEnabled(true)
                }

                // The mode layout is rebuilt first, then setEnabledRecursively disables the
                // container and its re-added children.
                ButtonState.DISABLED -> {
                    applyLayoutForMode(displayState.mode)
                    applyLoadingVisibility(false)
                    updateLayoutEnabled(false)
                }

                ButtonState.DEFAULT -> {
                    applyLayoutForMode(displayState.mode)
                    applyLoadingVisibility(false)
                    updateLayoutEnabled(true)
                }
            }
        }
        // Recorded after applying, so later equal states return early and computeHeight can use
        // the mode.
        currentDisplayState = displayState
    }

    private fun buildLabel(): String {
        // Configuration and context are null when there is no host or the host lacks them.
        return labelType().text(
            locale = buttonOptions.locale,
            configuration = host?.configurationProvider?.configuration,
            context = host?.hostContext?.context,
        )
    }

    private fun labelType(): ButtonLabelType {
        // Left alignment ignores buttonOptions.label and always uses the same continue label type.
        // Otherwise the action chooses between the continue and pay label types.
        return when (buttonOptions.logoAlignment) {
            ButtonAlignment.LEFT -> ButtonLabelType.CONTINUE_WITH_KLARNA
            else -> when (buttonOptions.label) {
                ButtonAction.CONTINUE -> ButtonLabelType.CONTINUE_WITH
                ButtonAction.PAY -> ButtonLabelType.PAY_WITH
            }
        }
    }

    private fun applyLogoOnlyConstraints(layout: ConstraintLayout) {
        layout.addViewIfAbsent(
            view = viewHolder.logoView,
            layoutParamsFactory = LogoOnlyParamsFactory
        )

        // Cloning the container, which is the same view passed as layout from applyDisplayState,
        // keeps the constraints of views already present before the logo's are added.
        ConstraintSet().apply {
            clone(viewHolder.containerView)
            addToConstraintSet(viewHolder.logoView.id)
            applyTo(viewHolder.containerView)
        }
    }

    private fun applyBadgeOnlyConstraints(layout: ConstraintLayout) {
        layout.addViewIfAbsent(
            view = viewHolder.badgeView,
            layoutParamsFactory = BadgeOnlyParamsFactory
        )

        ConstraintSet().apply {
            clone(viewHolder.containerView)
            addToConstraintSet(viewHolder.badgeView.id)
            applyTo(viewHolder.containerView)
        }
    }

    private fun applyBadgeWithTextConstraints(layout: ConstraintLayout) {
        layout.addViewIfAbsent(
            view = viewHolder.labelView,
            layoutParamsFactory = TextParamsFactory
        )
        layout.addViewIfAbsent(
            view = viewHolder.badgeView,
            layoutParamsFactory = BadgeWithTextParamsFactory
        )

        // The two views are linked to each other and chained between parent left and right in
        // packed style, so the pair stays centered as one block. The spacing is applied as the
        // badge's left margin.
        ConstraintSet().apply {
            clone(layout)
            addToConstraintSet(viewHolder.labelView.id)
            addToConstraintSet(viewHolder.badgeView.id)

            connect(
                viewHolder.labelView.id,
                ConstraintSet.RIGHT,
                viewHolder.badgeView.id,
                ConstraintSet.LEFT
            )
            connect(
                viewHolder.badgeView.id,
                ConstraintSet.LEFT,
                viewHolder.labelView.id,
                ConstraintSet.RIGHT
            )

            createHorizontalChain(
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                intArrayOf(viewHolder.labelView.id, viewHolder.badgeView.id),
                floatArrayOf(0f, 0f),
                ConstraintSet.CHAIN_PACKED
            )

            setMargin(viewHolder.badgeView.id, ConstraintSet.LEFT, viewHolder.spacing)
            applyTo(layout)
        }
    }

    /**
     * The height depends on the last applied mode: the larger of the text ink height and the logo
     * or badge minimum height, plus the vertical padding on both sides. For example, text 18, logo
     * 24 and logo padding 14 give 24 + 28 = 52. The fallbacks 14 and 12 apply only without a
     * context.
     */
    fun computeHeight(): Int {
        val containerPadding = viewHolder.padding
        val textHeight = ButtonTextMetrics.measureTextHeightDefault(viewHolder.labelView, buttonLabel)
        val logoHeight = viewHolder.logoView.minimumHeight
        val badgeHeight = viewHolder.badgeView.minimumHeight
        val badgeVertical = ButtonTextMetrics.dimensionOrDefault(
            viewHolder.containerView?.context,
            R.dimen.klarna_button_badge_vertical_padding_klarna_inapp_sdk,
            12,
        )
        val logoVertical = ButtonTextMetrics.dimensionOrDefault(
            viewHolder.containerView?.context,
            R.dimen.klarna_button_logo_vertical_padding_klarna_inapp_sdk,
            14,
        )
        return when (currentDisplayState?.mode) {
            DisplayMode.LOGO_ONLY,
            DisplayMode.LOGO_WITH_TEXT,
                -> maxOf(textHeight, logoHeight) + logoVertical + logoVertical

            DisplayMode.BADGE_ONLY,
            DisplayMode.BADGE_WITH_TEXT,
                -> maxOf(textHeight, badgeHeight) + badgeVertical + badgeVertical

            // Before any state has been applied, the text is not counted, and the container
            // padding is used instead of the logo or badge padding.
            null -> maxOf(logoHeight, badgeHeight) + containerPadding + containerPadding
        }
    }

    /**
     * Only the logo's laid-out width and the two paddings are counted, whatever the mode or label
     * length.
     */
    fun computeWidth() = viewHolder.padding
        .plus(viewHolder.logoView.width)
        .plus(viewHolder.padding)

    private fun createLoadingTint(): ColorStateList? {
        return createButtonStyle().loadingTintList(viewHolder.containerView?.context)
    }

    private fun createLogoDrawable(): Drawable? {
        return createButtonStyle().logoDrawable(viewHolder.containerView?.context)
    }

    private fun applyLogoWithTextConstraints(layout: ConstraintLayout) {
        layout.addViewIfAbsent(
            view = viewHolder.logoView,
            layoutParamsFactory = LogoAlignParamsFactory
        )
        layout.addViewIfAbsent(
            view = viewHolder.labelView,
            layoutParamsFactory = TextAlignParamsFactory
        )

        ConstraintSet().apply {
            clone(viewHolder.containerView)
            // The logo is pinned to the parent's left, top and bottom, which centers it vertically
            // at the left edge. The label's constraints come only from addToConstraintSet.
            connect(
                viewHolder.logoView.id,
                ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT
            )
            connect(
                viewHolder.logoView.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP
            )
            connect(
                viewHolder.logoView.id,
                ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID,
                ConstraintSet.BOTTOM
            )
            addToConstraintSet(viewHolder.labelView.id)
            applyTo(viewHolder.containerView)
        }
    }

    /**
     * A new style is built on every call from the current options, so each apply step picks up
     * options changed by updateOptions.
     */
    private fun createButtonStyle(): ButtonStyle = ButtonStyle.ButtonStyleFactory.create(
        context = viewHolder.containerView?.context,
        theme = buttonOptions.theme,
        shape = buttonOptions.shape,
        style = buttonOptions.style,
    )

    /**
     * Each factory creates new WRAP_CONTENT params on every call, so no two views share one params
     * instance.
     */
    private object LoadingLayoutParamsFactory : () -> ConstraintLayout.LayoutParams {
        override fun invoke(): ConstraintLayout.LayoutParams {
            return ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    private object BadgeOnlyParamsFactory : () -> ConstraintLayout.LayoutParams {
        override fun invoke(): ConstraintLayout.LayoutParams {
            return ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    private object TextParamsFactory : () -> ConstraintLayout.LayoutParams {
        override fun invoke(): ConstraintLayout.LayoutParams {
            return ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    private object BadgeWithTextParamsFactory : () -> ConstraintLayout.LayoutParams {
        override fun invoke(): ConstraintLayout.LayoutParams {
            return ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    private object LogoOnlyParamsFactory : () -> ConstraintLayout.LayoutParams {
        override fun invoke(): ConstraintLayout.LayoutParams {
            return ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    /**
     * Read only when choosing a non-narrow display mode.
     */
    private val isLogoLeft
        get() = buttonOptions.logoAlignment == ButtonAlignment.LEFT

    private object LogoAlignParamsFactory : () -> ConstraintLayout.LayoutParams {
        override fun invoke(): ConstraintLayout.LayoutParams {
            return ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    private object TextAlignParamsFactory : () -> ConstraintLayout.LayoutParams {
        override fun invoke(): ConstraintLayout.LayoutParams {
            return ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }
}
