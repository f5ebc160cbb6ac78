/*
 * Combines an integration's component and a view controller for its host view group into one
 * dependency container. Its configuration provider is a delegate controller built around the
 * container itself.
 */
package app.integration

import android.view.ViewGroup
import base.BaseIntegration
import configuration.ConfigurationProvider
import delegates.DelegateController
import delegates.ViewDelegateController
import integration.Integration
import integration.IntegrationComponent
import integration.IntegrationIdentifiers
import browser.messages.DependencyContainer
import views.IntegrationViewController

internal class ViewIntegration(
    integration: Integration,
    integrationIdentifiers: IntegrationIdentifiers,
    integrationView: ViewGroup
) : BaseIntegration(
    integrationComponent = IntegrationComponent(integration, integrationIdentifiers),
    dependencyController = IntegrationViewController(integrationView)
), DependencyContainer {

    /**
     * Returns the delegate controller below, so both names give the same object.
     */
    override val configurationProvider: ConfigurationProvider
        get() = delegateController

    /**
     * Receives this container when the integration is built.
     */
    private val delegateController: DelegateController = ViewDelegateController(this)
}
