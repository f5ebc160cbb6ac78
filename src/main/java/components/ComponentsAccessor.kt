package components

import app.utils.WeakDelegate
import app.core.ComponentsContract
import browser.messages.DependencyContainer

/**
 * Gives a controller's handlers access to the components it was given.
 */
internal class ComponentsAccessor(dependencyContainer: DependencyContainer?) {

    private val dependencyContainer by WeakDelegate(dependencyContainer)

    var components: ComponentsContract? = null
        private set

    fun update(components: ComponentsContract?) {
        this.components = components
    }
}
