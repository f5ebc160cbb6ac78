package app.core

/**
 * What keeps the state of a controller's web views (its [view.role.WrapperManager]).
 */
interface WebViewStateContract

/**
 * The components (views) a controller's messages act on.
 */
interface ComponentsContract
