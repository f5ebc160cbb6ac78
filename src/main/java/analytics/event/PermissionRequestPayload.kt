/*
 * A payload reporting a permission request under the type "permissions", with each permission
 * collection joined into one comma-separated string.
 */
package analytics.event

import bridge.payload.Payload

internal data class PermissionRequestPayload(
    val permissionsRequested: Collection<String>,
    val permissionsGranted: Collection<String>?,
    val permissionsDenied: Collection<String>?
) : Payload {
    private val permissionsKey = "permissions"

    override val type: String get() {
        return permissionsKey
    }

    override fun toMap(): MutableMap<String, String?> {
        val map = mutableMapOf<String, String?>()

        // An empty collection yields an empty string. A null granted or denied collection leaves a
        // null value in the map, which the serializers either drop or replace with an empty
        // string.
        map["permissionsRequested"] = permissionsRequested.joinToString(",")
        map["permissionsGranted"] = permissionsGranted?.joinToString(",")
        map["permissionsDenied"] = permissionsDenied?.joinToString(",")

        return map
    }
}
