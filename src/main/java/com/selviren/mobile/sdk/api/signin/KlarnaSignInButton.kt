package com.selviren.mobile.sdk.api.signin

import android.app.Application
import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import app.integration.IntegrationFactory
import app.signin.SignInController
import auth.SignInSession
import browser.messages.DependencyContainer
import com.selviren.mobile.sdk.api.KlarnaEnvironment
import com.selviren.mobile.sdk.api.KlarnaEventHandler
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaRegion
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme
import com.selviren.mobile.sdk.api.component.KlarnaComponent
import com.selviren.mobile.sdk.core.di.SdkComponent
import com.selviren.mobile.sdk.core.signin.SignInButtonRenderer
import integration.Integration
import integration.IntegrationIdentifiers

/**
 * The Sign in with Klarna button. A tap checks the given parameters and starts the sign-in in the
 * browser; the result reaches [eventHandler] as the product event "KlarnaSignInToken" (or
 * "KlarnaSignInUserCancelled"), and failures as [KlarnaSignInError]s. While signing in the button
 * shows progress.
 */
class KlarnaSignInButton @JvmOverloads constructor(
    context: Context,
    val clientId: String?,
    val scope: String?,
    val market: String?,
    val locale: String?,
    val returnUrl: String?,
    eventHandler: KlarnaEventHandler?,
    tokenizationCallback: KlarnaSignInTokenizationCallback? = null,
    environment: KlarnaEnvironment = KlarnaEnvironment.default,
    region: KlarnaRegion = KlarnaRegion.default,
    resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.default,
    buttonTheme: KlarnaButtonTheme = KlarnaButtonTheme.DARK,
    buttonShape: KlarnaButtonShape = KlarnaButtonShape.ROUNDED_RECT,
    buttonLabel: KlarnaButtonLabel = KlarnaButtonLabel.KLARNA
) : ConstraintLayout(context), KlarnaComponent {

    private val dependencyContainer: DependencyContainer =
        IntegrationFactory.createIntegration(Integration.SignInButton, IntegrationIdentifiers.create(), this)

    private val component = dependencyContainer.componentApi!!

    // The renderer keeps its parent weakly, so the button holds it.
    private val rootComponent: SdkComponent = RootComponent(dependencyContainer, this)

    private val controller: SignInController

    private val renderer: SignInButtonRenderer

    override var eventHandler: KlarnaEventHandler? = eventHandler
        set(value) {
            field = value
            component.registerCallback(this, value, dependencyContainer.analyticsLoggerDelegate)
        }

    init {
        if (KlarnaMobileSDKCommon.application == null) {
            KlarnaMobileSDKCommon.application = context.applicationContext as? Application
        }
        component.setEnvironment(environment, dependencyContainer.analyticsLoggerDelegate)
        component.setRegion(region, dependencyContainer.analyticsLoggerDelegate)
        component.setResourceEndpoint(resourceEndpoint, dependencyContainer.analyticsLoggerDelegate)
        component.registerCallback(this, eventHandler, dependencyContainer.analyticsLoggerDelegate)
        controller = SignInController(dependencyContainer, this, context, tokenizationCallback)
        renderer = SignInButtonRenderer(this, buttonTheme, buttonShape, buttonLabel, rootComponent)
        renderer.renderButton()
        setOnClickListener { signIn() }
        controller.resetFlow()
    }

    /**
     * Starts a sign-in, unless the parameters are invalid (then the error reaches the event
     * handler and nothing starts).
     */
    fun signIn() {
        val session = SignInSession(clientId, scope, market, locale, returnUrl)
        if (controller.validateParams(session)) {
            controller.startSignIn(session)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        controller.state.observeForever(renderer)
    }

    override fun onDetachedFromWindow() {
        controller.state.removeObserver(renderer)
        super.onDetachedFromWindow()
    }

    private class RootComponent(
        override val dependencyContainer: DependencyContainer?,
        override val klarnaComponent: KlarnaComponent?
    ) : SdkComponent {
        override var parentComponent: SdkComponent? = null
    }
}
