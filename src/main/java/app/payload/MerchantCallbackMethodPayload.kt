/*
 * Reports a method on a merchant callback class as a "merchantCallbackMethod" payload. It adds the
 * method and event name to the class name and identifier that the instance payload also uses.
 */
package app.payload

import app.utils.toHashString
import bridge.payload.Payload

class MerchantCallbackMethodPayload private constructor(
    val className: String?,
    val instanceId: String?,
    val method: String?,
    val eventName: String?
) : Payload {

    companion object {

        /**
         * The constructor is private, so this is the only factory; method and eventName pass
         * through unchanged and may be null.
         */
        fun create(classObject: Class<*>, method: String?, eventName: String?): MerchantCallbackMethodPayload {
            return MerchantCallbackMethodPayload(
                classObject.simpleName,
                classObject.toHashString(),
                method,
                eventName
            )
        }

    }

    override val type: String get() = "merchantCallbackMethod"

    /**
     * Always yields four keys, and null fields appear as null values rather than missing keys.
     */
    override fun toMap(): Map<String, String?> {
        return mutableMapOf(
            "className" to className,
            "instanceId" to instanceId,
            "method" to method,
            "eventName" to eventName
        )
    }
}
