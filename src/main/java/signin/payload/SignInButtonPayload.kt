/*
 * Holds the sign-in button's theme, shape, label, locale, window class name and instance ID as a
 * payload of type "signInButton". It turns them into a string map keyed by fixed names.
 */
package signin.payload

import bridge.payload.Payload
import com.selviren.mobile.sdk.api.button.KlarnaButtonLabel
import com.selviren.mobile.sdk.api.button.KlarnaButtonShape
import com.selviren.mobile.sdk.api.button.KlarnaButtonTheme

/**
 * [Payload] of type "signInButton".
 * [toMap] returns the payload as a [Map].
 */
internal data class SignInButtonPayload(
    private val buttonTheme: KlarnaButtonTheme?,
    private val buttonShape: KlarnaButtonShape?,
    private val buttonLabel: KlarnaButtonLabel?,
    private val locale: String?,
    private val windowClassName: String?,
    private val instanceId: String?
) : Payload {

    companion object {
        private const val TYPE = "signInButton"
    }

    override val type: String = TYPE

    /**
     * The theme, shape and label are sent as their toString text. A null field stays in the map as
     * a null value rather than being left out, so all six keys are present.
     */
    override fun toMap(): Map<String, String?> {
        return mutableMapOf(
            "buttonTheme" to buttonTheme?.toString(),
            "buttonShape" to buttonShape?.toString(),
            "buttonLabel" to buttonLabel?.toString(),
            "locale" to locale,
            "windowClassName" to windowClassName,
            "instanceId" to instanceId
        )
    }
}
