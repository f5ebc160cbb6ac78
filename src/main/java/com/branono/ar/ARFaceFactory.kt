/*
 * Builds a platform view for each Flutter request and keeps every created ARSurfaceView in
 * creation order. Lifecycle, support-check and model-path calls reach only the most recently
 * created view. Each view is handed this factory so it can drop itself through remove.
 */
package com.branono.ar

import android.app.Activity
import android.content.Context
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import io.flutter.plugin.common.StandardMessageCodec

/**
 * 重写PlatformViewFactory
 */
class ARFaceFactory(val activity: Activity) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    /**
     * Ordered by creation, so last() is the view that receives every forwarded call.
     */
    private val arSurfaceViewList: ArrayList<ARSurfaceView> = arrayListOf()

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        //viewId为PlatformViewCreated中的回调
        val params = args as Map<String, Any?>
        val arSurfaceView = ARSurfaceView(activity, viewId, params, this)
        arSurfaceViewList.add(arSurfaceView)
        return arSurfaceView
    }

    fun onResume() {
        if (arSurfaceViewList.isNotEmpty()) {
            arSurfaceViewList.last().onResume()
        }
    }

    fun onPause() {
        if (arSurfaceViewList.isNotEmpty()) {
            arSurfaceViewList.last().onPause()
        }
    }

    fun remove(view: ARSurfaceView) {
        if (arSurfaceViewList.contains(view)) {
            arSurfaceViewList.remove(view)
        }
    }

    fun checkArSupport() {
        if (arSurfaceViewList.isNotEmpty()) {
            arSurfaceViewList.last().initSession()
        }
    }

    fun setModelPath(path: String) {
        if (arSurfaceViewList.isNotEmpty()) {
            arSurfaceViewList.last().setSkuModelPath(path)
        }
    }
}
