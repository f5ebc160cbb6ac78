/*
 * Reports an SDK controller's instance id, and the integration value taken from the Integration's
 * sessionInfo, with type "commonSdkController".
 */
package bridge.payload

import integration.Integration

internal data class CommonSdkControllerPayload(
    val instanceId: String?,
    val integration: Integration?,
) : Payload {

    override val type: String = "commonSdkController"

    /**
     * A null integration or a null sessionInfo stores null under "integration".
     */
    override fun toMap(): Map<String, Any?> =
        mutableMapOf(
            "instanceId" to instanceId,
            "integration" to integration?.sessionInfo?.integration,
        )

    companion object Factory {
        fun create(
            instanceId: String?,
            integration: Integration?,
        ) = CommonSdkControllerPayload(instanceId, integration)
    }
}
