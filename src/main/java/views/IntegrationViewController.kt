package views

import android.content.Context
import android.view.ViewGroup

/**
 * The view an integration shows in; its context is the integration's context.
 */
internal class IntegrationViewController(val view: ViewGroup) {
    val context: Context get() = view.context
}
