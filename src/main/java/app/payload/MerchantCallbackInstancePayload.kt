/*
 * Describes a merchant callback class as a "merchantCallbackInstance" payload. It holds the
 * class's simple name and the result of toHashString.
 */
package app.payload

import app.utils.toHashString
import bridge.payload.Payload

class MerchantCallbackInstancePayload private constructor(
    val className: String?,
    val instanceId: String?
) : Payload {

    companion object {

        /**
         * This is the only way to build one, since the constructor is private; both fields come
         * from the Class passed in.
         */
        fun create(classObject: Class<*>) =
            MerchantCallbackInstancePayload(
                classObject.simpleName,
                classObject.toHashString()
            )

    }

    override val type: String get() = "merchantCallbackInstance"

    override fun toMap(): Map<String, String?> {
        return mutableMapOf(
            "className" to className,
            "instanceId" to instanceId
        )
    }
}
