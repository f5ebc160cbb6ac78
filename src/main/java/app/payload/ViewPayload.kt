package app.payload

import android.view.View
import bridge.payload.Payload
import app.platform.getActivity
import app.utils.toHashString

/**
 * A [Payload] model for class View to be emitted in event bridge messages.
 *
 * Message format:
 * {
 *      "attached": <Boolean>,
 *      "instanceId": <String>,
 *      "windowClassName": <String?>,
 * }
 *
 * @property attached The boolean indicating if the view is attached to a view hierarchy.
 * @property instanceId The instance id (hash code) of the view.
 * @property windowClassName The class name of the activity the view belongs to.
 */
internal data class ViewPayload(val attached: Boolean, val instanceId: String, val windowClassName: String?) :
    Payload {

    /**
     * The type string is fixed per payload class and does not depend on the view.
     */
    override val type: String = "view"

    /**
     * Serialize the payload to a map.
     *
     * @return a map of (String, String) key-value pairs.
     */
    override fun toMap(): MutableMap<String, String?> {
        // All values are strings, so attached is sent as "true" or "false".
        return mutableMapOf<String, String?>(
            "attached" to attached.toString(),
            "instanceId" to instanceId,
            "windowClassName" to windowClassName
        )
    }

    internal companion object ViewPayloadFactory {
        /**
         * Factory method for generating an [ViewPayload] from a [View].
         *
         * @param view The view for which the payload is generated.
         * @return an [ViewPayload] for class [View].
         */
        fun fromView(view: View): ViewPayload {
            // windowClassName is null when getActivity() returns no activity for the view. The
            // other two fields are always set.
            return ViewPayload(
                attached = view.isAttachedToWindow,
                instanceId = view.toHashString(),
                windowClassName = view.getActivity()?.javaClass?.name
            )
        }
    }
}
