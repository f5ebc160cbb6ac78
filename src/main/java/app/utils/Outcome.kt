/*
 * A two-case result holding either an untyped error or an untyped value. fold runs exactly one of
 * the two handlers, chosen by the case.
 */
package app.utils

internal sealed class Outcome {
    internal data class Error(val error: Any?) : Outcome()

    internal data class Value(val value: Any?) : Outcome()

    internal companion object {
        fun error(error: Any?): Outcome = Error(error)

        fun value(value: Any?): Outcome = Value(value)
    }

    /**
     * Both handlers must return a non-null Any, and the sealed hierarchy makes the when
     * exhaustive.
     */
    internal fun fold(onError:(Any?) -> Any, onValue: (Any?) -> Any): Any = when (this) {
        is Error -> onError(error)
        is Value -> onValue(value)
    }
}
