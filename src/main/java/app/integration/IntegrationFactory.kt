/*
 * Wraps an integration, its identifiers and its host view group in a ViewIntegration, returned as
 * the dependency container for that integration.
 */
package app.integration

import android.view.ViewGroup
import integration.Integration
import integration.IntegrationIdentifiers
import browser.messages.DependencyContainer

internal object IntegrationFactory {

    internal fun createIntegration(
        integration: Integration,
        integrationIdentifiers: IntegrationIdentifiers,
        integrationView: ViewGroup
    ): DependencyContainer {
        return ViewIntegration(integration, integrationIdentifiers, integrationView)
    }
}
