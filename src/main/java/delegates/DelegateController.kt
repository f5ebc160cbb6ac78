package delegates

import browser.messages.DependencyContainer
import config.ScriptConfiguration
import configuration.ConfigurationProvider

/**
 * The configuration a view integration's delegates work with.
 */
internal interface DelegateController : ConfigurationProvider

/**
 * Gives a view integration's pages their scripts.
 */
internal class ViewDelegateController(dependencyContainer: DependencyContainer) :
    ScriptConfiguration(dependencyContainer), DelegateController
