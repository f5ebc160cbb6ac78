package com.selviren.mobile.sdk.core.natives.permissions

/**
 * Asks the user for the runtime permissions a page needs, through the activity the component is in.
 */
internal interface PermissionsHandler {
    fun canHandlePermissions(): Boolean

    fun onPermissionsRequired(permissions: Array<String>, resultCallback: (Boolean) -> Unit)
}
