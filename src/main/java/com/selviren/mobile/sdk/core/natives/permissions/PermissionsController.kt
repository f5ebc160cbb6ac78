package com.selviren.mobile.sdk.core.natives.permissions

import android.Manifest
import android.webkit.PermissionRequest
import app.utils.WeakDelegate

/**
 * Answers a page's permission requests: the camera and microphone it asks for are asked of the
 * user through the registered [PermissionsHandler], and the page's request is granted if the user
 * allowed them and denied otherwise.
 */
internal class PermissionsController {

    private var handler: PermissionsHandler? by WeakDelegate()

    /**
     * Registers the handler that asks the user.
     */
    fun registerHandler(handler: PermissionsHandler) {
        this.handler = handler
    }

    fun onPermissionRequest(request: PermissionRequest) {
        // Resources with no runtime permission behind them are not granted, as by WebChromeClient.
        val resources = request.resources.filter { it in runtimePermissions }
        val handler = handler
        if (resources.isEmpty() || handler?.canHandlePermissions() != true) {
            request.deny()
            return
        }
        handler.onPermissionsRequired(resources.map { runtimePermissions.getValue(it) }.toTypedArray()) { granted ->
            if (granted) request.grant(resources.toTypedArray()) else request.deny()
        }
    }

    private companion object {
        val runtimePermissions = mapOf(
            PermissionRequest.RESOURCE_VIDEO_CAPTURE to Manifest.permission.CAMERA,
            PermissionRequest.RESOURCE_AUDIO_CAPTURE to Manifest.permission.RECORD_AUDIO
        )
    }
}
