/*
 * Bundles a button's appearance, state, label, logo alignment and optional locale into one
 * immutable value.
 */
package app.button

internal data class ButtonOptions(
    val theme: ButtonTheme,
    val shape: ButtonShape,
    val style: ButtonStyle,
    val state: ButtonState,
    val label: ButtonAction,
    val logoAlignment: ButtonAlignment,
    val locale: String?
)
