/*
 * Captures a Throwable's qualified class name and message as an "exception" payload; a null
 * throwable leaves both null, yet toMap still emits both keys.
 */
package bridge.payload

internal class ExceptionPayload(val name: String?, val message: String?) : Payload {

    companion object Factory {

        fun fromThrowable(e: Throwable?): ExceptionPayload = ExceptionPayload(
            name = e?.let { it::class.qualifiedName },
            message = e?.message,
        )

    }

    override val type: String = "exception"

    override fun toMap(): Map<String, Any?> = mutableMapOf("name" to name, "message" to message)

}
