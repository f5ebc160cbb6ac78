package components

import app.utils.WeakDelegate
import app.core.ComponentsContract
import browser.messages.DependencyContainer
import fullscreen.FullscreenState

/**
 * Gives a controller's handlers access to the components it was given.
 */
internal class ComponentsAccessor(dependencyContainer: DependencyContainer?) {

    private val dependencyContainer by WeakDelegate(dependencyContainer)

    var components: ComponentsContract? = null
        private set

    var fullscreenState: FullscreenState = FullscreenState.Gone

    fun isFullscreenShowing(): Boolean = fullscreenState == FullscreenState.PresentingFullscreen

    fun update(components: ComponentsContract?) {
        this.components = components
    }
}
