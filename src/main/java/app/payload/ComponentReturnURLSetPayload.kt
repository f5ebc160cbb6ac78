/*
 * Carries an optional return URL as a "component" payload.
 */
package app.payload

import bridge.payload.Payload

data class ComponentReturnURLSetPayload(val returnURL: String?) : Payload {

    override val type: String get() = "component"

    /**
     * The key is "returnUrl"; a null URL stays as a null value.
     */
    override fun toMap(): Map<String, String?> {
        return mutableMapOf(
            "returnUrl" to returnURL
        )
    }
}
