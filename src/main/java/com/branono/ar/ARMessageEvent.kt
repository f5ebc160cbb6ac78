/*
 * Mutable holder of two flags, an image path and an optional Flutter result.
 */
package com.branono.ar

import io.flutter.plugin.common.MethodChannel

class ARMessageEvent {
    var shotARView: Boolean = false
    var saveImgToAlbum: Boolean = false
    var flutterResult: MethodChannel.Result? = null
    var needSaveImgPath: String = ""
}
