/*
 * Hosts an ARCore front-camera face session inside a Flutter platform view, drawing the camera
 * image and three textured models pinned to the tracked nose tip on a continuously rendering
 * GLSurfaceView. Attaching the Flutter view starts initSession, which creates and configures the
 * session and then calls onResume. onResume only flags the camera texture for recreation; the next
 * onDrawFrame rebuilds that texture before the session is resumed on the UI thread. The arStatus
 * string, the isSessionValid flag and the sessionLock and renderLock monitors are shared between
 * the GL thread, the UI thread and coroutines, and each frame reaches the session through
 * safeSessionOperation. A screenshot request posted over EventBus is served on the next drawn
 * frame, saved as a JPEG in the cache directory and answered through the stored MethodChannel
 * result, while detach or dispose runs cleanupSession.
 */
package com.branono.ar

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.Log
import android.view.View

import com.blankj.utilcode.util.SPUtils
import com.google.ar.core.ArCoreApk
import com.google.ar.core.AugmentedFace
import com.google.ar.core.CameraConfig
import com.google.ar.core.CameraConfigFilter
import com.google.ar.core.Config
import com.google.ar.core.Pose
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.CameraNotAvailableException
import com.google.ar.core.exceptions.FatalException
import com.google.ar.core.exceptions.UnavailableApkTooOldException
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.ar.core.exceptions.UnavailableSdkTooOldException
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException
import com.branono.ar.helper.CameraPermissionHelper
import com.branono.ar.helper.DisplayRotationHelper
import com.branono.ar.helper.SnackbarHelper
import com.branono.ar.helper.TrackingStateHelper
import com.branono.ar.rendering.BackgroundRenderer
import com.branono.ar.rendering.ObjectRenderer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.IntBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumSet

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The instance is itself the GL renderer, so onSurfaceCreated, onSurfaceChanged and onDrawFrame
 * run on the GLSurfaceView render thread, while lifecycle methods, EventBus delivery and
 * coroutines run on other threads. The activity is used for install and permission prompts,
 * UI-thread posts and the cache directory.
 */
class ARSurfaceView internal constructor(val context: Activity,
                                        id: Int,
                                        val creationParams: Map<String, Any?>,
                                        val arFaceFactory: ARFaceFactory) : PlatformView, GLSurfaceView.Renderer {

    private val TAG = "ARSurfaceView"

    /**
     * Null until initSession creates it, and null again once the delayed close in cleanupSession
     * finishes.
     */
    private var session: Session? = null
    /**
     * Set once ARCore reports INSTALL_REQUESTED, so the next initSession passes false to
     * requestInstall and does not prompt again.
     */
    private var installRequested = false

    private var surfaceView = GLSurfaceView(context)
    private val messageSnackbarHelper = SnackbarHelper()
    private val trackingStateHelper = TrackingStateHelper(context)
    private val backgroundRenderer = BackgroundRenderer()
    /**
     * The three model renderers share the nose-tip pose; noseObject is drawn for every tracked
     * face, and the ear objects only when the head is turned (see renderFace).
     */
    private var noseObject = ObjectRenderer()
    private var rightEarObject = ObjectRenderer()
    private var leftEarObject = ObjectRenderer()

    /**
     * Scratch model matrices reused on every frame, so renderFace allocates nothing per face.
     */
    private val noseMatrix = FloatArray(16)
    private val rightEarMatrix = FloatArray(16)
    private val leftEarMatrix = FloatArray(16)
    private val DEFAULT_COLOR = floatArrayOf(0f, 0f, 0f, 0f)

    /**
     * File names resolved inside skuPath; the presence of colorName decides whether the sku
     * directory is used at all.
     */
    var colorName: String = "color.png"
    var kuangName: String = "kuang.obj"
    var leftName: String = "left.obj"
    var rightName: String = "right.obj"
    /**
     * Transitions: onResume moves to resuming, and the texture rebuild in onDrawFrame moves to
     * resume. onPause or a camera loss moves to pause, and cleanupSession moves to cleaning from
     * any state. onPause and onResume ignore calls when the status is already their target state
     * or cleaning.
     */
    private var arStatus = "" // Session 状态：pause、resuming、resume、cleaning
    /**
     * Cleared before any pause or cleanup takes effect, so onDrawFrame and safeSessionOperation
     * stop calling into the session. It is set true only after a successful create or resume.
     */
    private var isSessionValid = false // 标记Session是否有效
    private val sessionLock = Any() // Session 操作的同步锁
    private val renderLock = Any() // 渲染同步锁
    /**
     * Pending reply for a screenshot request; saveToLocal answers it once and then nulls it.
     */
    var flutterResult: MethodChannel.Result? = null
    /**
     * Set by handleEvent and consumed by the next frame that reaches the drawing step.
     */
    var shouldTakePic = false // 是否需要截屏
    /**
     * A missing key becomes the text "null" through Any?.toString, so this is never null at
     * construction. Such a path fails the color-file check, and onSurfaceCreated calls init
     * instead.
     */
    private var skuPath: String? = creationParams["sku_path"].toString()
    /**
     * Set by onResume or by a FatalException. While it is true and arStatus is resuming,
     * onDrawFrame rebuilds the background texture instead of drawing.
     */
    private var needReinitCameraTexture = false // 标记是否需要重新初始化Camera Texture
    private var isStop = false // 标记是否销毁

    /**
     * Receives the surface size in onSurfaceChanged and is asked to update the session before each
     * frame. It is paused and resumed alongside the session.
     */
    private var displayRotationHelper:DisplayRotationHelper? = null

    init {
        // A missing or non-Boolean isViewVisible counts as false. While this shared flag is true,
        // onDrawFrame only clears the screen and onResume does nothing.
        GoogleArPlugin.currentPageChangeIsPause = (creationParams["isViewVisible"] as? Boolean) ?: false
        // Set up renderer.
        displayRotationHelper = DisplayRotationHelper(context)
        // Asks GLSurfaceView to keep the EGL context across surfaceView.onPause; onResume still
        // forces the camera texture to be recreated regardless.
        surfaceView.preserveEGLContextOnPause = true
        surfaceView.setEGLContextClientVersion(2)
        // 8 bits per RGBA channel with a 16-bit depth buffer and no stencil; takeScreenshot reads
        // these RGBA pixels back.
        surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        surfaceView.setRenderer(this)
        // With continuous rendering, onDrawFrame acts as the polling loop: a screenshot flag or a
        // texture-rebuild request is picked up on the next frame without any requestRender call.
        surfaceView.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        surfaceView.setWillNotDraw(false)
        // 注册事件监听
        EventBus.getDefault().register(this)
    }

    /**
     * EventBus delivers on the posting thread by default, so these fields can be written off the
     * GL thread. The result is stored even when no shot is requested.
     */
    @Subscribe
    fun handleEvent(event: ARMessageEvent) {
        flutterResult = event.flutterResult
        if (event.shotARView) shouldTakePic = true
    }

    /**
     * The EventBus registration made in init must be undone here, or the bus keeps a reference to
     * this view.
     */
    override fun dispose() {
        // 销毁时取消事件注册
        EventBus.getDefault().unregister(this)
        cleanupSession()
    }

    override fun getView(): View? = surfaceView

    /**
     * Returns early with session still null when ARCore asks to install or camera permission is
     * missing, so another call is needed once the user finishes. Any failure shows a snackbar and
     * skips onResume. An existing session is reused and only goes through onResume.
     */
    fun initSession() {
        synchronized(sessionLock) {
            if (session == null) {
                Log.d(TAG, "AR初始化 Session")
                var exception: Exception? = null
                var message: String? = null
                try {
                    // The first call passes true so ARCore may prompt. Because synchronized is
                    // inline, the return below exits initSession entirely.
                    when (ArCoreApk.getInstance().requestInstall(context, !installRequested)) {
                        ArCoreApk.InstallStatus.INSTALL_REQUESTED -> {
                            installRequested = true
                            return
                        }
                        ArCoreApk.InstallStatus.INSTALLED -> {}
                    }
                    // ARCore requires camera permissions to operate. If we did not yet obtain runtime
                    // permission on Android M and above, now is a good time to ask the user for it.
                    if (!CameraPermissionHelper.hasCameraPermission(context)) {
                        // Nothing here waits for the permission result; initSession has to be
                        // called again to continue.
                        CameraPermissionHelper.requestCameraPermission(context)
                        return
                    }

                    // Create a session if it does not yet exist.
                    session = Session(context, EnumSet.noneOf(Session.Feature::class.java))
                    // 获取指定位置的摄像头
                    val filters = CameraConfigFilter(session)
                    // Augmented Faces needs the front camera, so only front-facing configs are
                    // listed; the first one returned is taken without further ranking.
                    filters.facingDirection = CameraConfig.FacingDirection.FRONT
                    val configs = session?.getSupportedCameraConfigs(filters)
                    // An empty list leaves the session created but unconfigured, with
                    // isSessionValid false; the message set below makes initSession return before
                    // onResume.
                    if (configs?.isNotEmpty() == true) {
                        session?.setCameraConfig(configs[0])
                        configureSession()
                        isSessionValid = true
                    } else {
                        message = "This device does not have a front-facing (selfie) camera"
                        exception = UnavailableDeviceNotCompatibleException(message)
                    }
                } catch (e: Exception) {
                    // Any exception, including one from configureSession, ends here. Its type
                    // picks the snackbar text, and session keeps whatever was assigned before the
                    // throw.
                    exception = e
                    message = when (e) {
                        is UnavailableArcoreNotInstalledException -> "Please install ARCore"
                        is UnavailableUserDeclinedInstallationException -> "Please install ARCore"
                        is UnavailableApkTooOldException -> "Please update ARCore"
                        is UnavailableSdkTooOldException -> "Please update this app"
                        is UnavailableDeviceNotCompatibleException -> "This device does not support AR"
                        else -> "Failed to create AR session"
                    }
                    isSessionValid = false
                }

                // message is non-null only on failure, so this is the single exit that reports
                // errors and skips onResume.
                if (message != null) {
                    messageSnackbarHelper.showError(context, message)
                    Log.e(TAG, "Exception creating session", exception)
                    return
                }
                Log.d(TAG, "AR初始化 成功")
            }
            // Runs while holding sessionLock; onResume enters the same monitor again, which a
            // reentrant lock allows.
            onResume()
        }
    }

    /**
     * Guarded by the cleaning state so that repeated detach or dispose calls run it once. The work
     * happens in three hops: invalidation here, a surface pause on the UI thread, and, after 300
     * ms, a coroutine that pauses, closes and nulls the session and then removes this view from
     * arFaceFactory. arStatus stays cleaning afterwards, so onPause and onResume ignore this
     * instance from then on.
     */
    private fun cleanupSession() {
        synchronized(sessionLock) {
            if (arStatus == "cleaning") {
                Log.d(TAG, "cleanupSession already in progress")
                return
            }
            try {
                Log.d(TAG, "cleanupSession started")
                // Invalidating first makes the next frame return before touching the session, even
                // though the close happens later.
                isSessionValid = false // 标记Session无效，阻止新的操作
                arStatus = "cleaning"
                
                // 在主线程清理 UI 相关资源
                context.runOnUiThread {
                    try {
                        try {
                            // 1. 先暂停 displayRotationHelper
                            displayRotationHelper?.onPause()
                            // 2. 暂停 surfaceView，停止渲染循环
                            if (sessionAvailable()) {
                                // Stops the render loop before the session is closed. It is
                                // skipped when sessionAvailable sees the session throw.
                                surfaceView.onPause()
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, "Error pausing surface", e)
                        }

                        // 3. 延迟清理 session
                        GlobalScope.launch {
                            // The coroutine runs on the default dispatcher, off the UI thread.
                            // After 300 ms it takes sessionLock, so it waits for any frame that
                            // holds that lock inside safeSessionOperation.
                            try {
                                // 延迟 300ms
                                delay(300)

                                synchronized(sessionLock) {
                                    try {
                                        // pause and close are tried separately, so a failing pause
                                        // still lets close run.
                                        session?.let { ss ->
                                            try {
                                                Log.d(TAG, "Pausing AR session")
                                                ss.pause()
                                            } catch (e: Exception) {
                                                Log.e(TAG, "Error pausing session (non-fatal)", e)
                                            }

                                            try {
                                                Log.d(TAG, "Closing AR session")
                                                ss.close()
                                            } catch (e: Exception) {
                                                Log.e(TAG, "Error closing session", e)
                                            }
                                        }
                                        // Nulled even if close threw, so later calls see no
                                        // session.
                                        session = null
                                        arFaceFactory.remove(this@ARSurfaceView)
                                        Log.d(TAG, "cleanupSession completed")
                                    } catch (e: Exception) {
                                        Log.e(TAG, "Error in final session cleanup", e)
                                    }
                                }
                            } catch (e: Exception) {
                                Log.e(TAG, "Error in delayed session cleanup", e)
                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error in surface cleanup", e)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error in cleanupSession", e)
            }
        }
    }

    /**
     * Must run after setCameraConfig and before resume; the caller has just created the session,
     * which the !! calls rely on. MESH3D provides the face mesh and the region poses that
     * renderFace reads, and depth is turned on only where AUTOMATIC is supported.
     */
    private fun configureSession() {
        val config = Config(session)
        config.augmentedFaceMode = Config.AugmentedFaceMode.MESH3D
        if (session!!.isDepthModeSupported(Config.DepthMode.AUTOMATIC)) {
            config.depthMode = Config.DepthMode.AUTOMATIC
        }
        session!!.configure(config)
    }

    /**
     * Each frame clears the screen and bails out while the page flag is set. If onResume asked for
     * it, the frame rebuilds the camera texture and skips drawing. Otherwise it updates the
     * session under sessionLock and draws the camera background, every tracked face and any
     * pending screenshot. Locks are taken in the order renderLock, then sessionLock.
     */
    override fun onDrawFrame(gl: GL10?) {
        synchronized(renderLock) {
            try {
                // Clear screen to notify driver it should not load any pixels from previous frame.
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
                // The clear above still runs, so a paused page shows the clear color rather than a
                // stale frame.
                if (GoogleArPlugin.currentPageChangeIsPause) return
                // 如果需要重新初始化Camera Texture，等待初始化完成后再继续
                if (needReinitCameraTexture && session != null && arStatus == "resuming") {
                    // The texture is recreated here because GL calls are only valid on the GL
                    // thread. The session resume is then posted to the UI thread and lands during
                    // a later frame. Timestamp-zero suppression is off in the meantime and is
                    // turned back on 500 ms after the resume.
                    try {
                        Log.d(TAG, "Reinitializing camera texture after GL context recreation")
                        backgroundRenderer.createOnGlThread(context)
                        // 重置BackgroundRenderer的状态
                        backgroundRenderer.suppressTimestampZeroRendering(false)
                        needReinitCameraTexture = false
                        Log.d(TAG, "Camera texture reinitialized, new textureId: ${backgroundRenderer.textureId}")
                        
                        // 在主线程恢复 Session
                        context.runOnUiThread {
                            synchronized(sessionLock) {
                                try {
                                    // Checked again because cleanup or onPause may have run
                                    // between posting and execution.
                                    if (session != null && arStatus == "resuming") {
                                        session?.resume()
                                        arStatus = "resume"
                                        isSessionValid = true
                                        Log.d(TAG, "Session resumed after texture recreation")
                                        
                                        // 延迟重新启用 timestamp:0 过滤
                                        GlobalScope.launch {
                                            // Runs on the default dispatcher, not on the GL
                                            // thread.
                                            delay(500) // 等待 500ms
                                            backgroundRenderer.suppressTimestampZeroRendering(true)
                                            Log.d(TAG, "Timestamp filtering re-enabled after texture reinit")
                                        }
                                    }
                                } catch (e: Exception) {
                                    Log.e(TAG, "Error resuming session after texture recreation", e)
                                    isSessionValid = false
                                    arStatus = "pause"
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Leaves the flags set, so the next frame retries the rebuild.
                        Log.e(TAG, "Error reinitializing camera texture", e)
                        // 标记需要重新初始化，但不阻止后续渲染尝试
                        needReinitCameraTexture = true
                        arStatus = "resuming"
                    }
                    // 如果正在重新初始化纹理，暂时跳过渲染
                    return
                }
                // 检查 session 和有效性
                if (!isSessionValid || session == null) return
                // If the rotation update fails, the frame is skipped rather than drawn.
                session?.let { s ->
                    try {
                        displayRotationHelper?.updateSessionIfNeeded(s)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error updating session rotation", e)
                        return
                    }
                    
                    // Holding sessionLock for the whole frame keeps cleanup and onPause from
                    // changing the session state mid-update.
                    safeSessionOperation { sess ->
                        try {
                            // Set before every update, because a rebuild produces a new texture
                            // id.
                            sess.setCameraTextureName(backgroundRenderer.textureId)
                            val frame = sess.update()
                            // 再次检查有效性，防止在 update() 期间被清理
                            if (!isSessionValid) return@safeSessionOperation
                            val camera = frame.camera
                            val projectionMatrix = FloatArray(16)
                            // Near and far planes of 0.1 and 100 metres bound the depth range the
                            // models can be drawn in.
                            camera.getProjectionMatrix(projectionMatrix, 0, 0.1f, 100.0f)
                            val viewMatrix = FloatArray(16)
                            camera.getViewMatrix(viewMatrix, 0)

                            val colorCorrectionRgba = FloatArray(4)
                            frame.lightEstimate.getColorCorrection(colorCorrectionRgba, 0)
                            backgroundRenderer.draw(frame)
                            trackingStateHelper.updateKeepScreenOnFlag(camera.trackingState)
                            // Draw application specific info.
                            val faceList = sess.getAllTrackables(AugmentedFace::class.java)
                            for (face: AugmentedFace in faceList) {
                                // Paused or stopped faces are skipped, so only faces currently
                                // being tracked get models.
                                if (face.trackingState != TrackingState.TRACKING) {
                                    continue
                                }
                                renderFace(face, viewMatrix, projectionMatrix, colorCorrectionRgba)
                            }
                            // 截屏拍照
                            if (shouldTakePic) {
                                // Cleared before the capture so a failure does not retry on every
                                // frame. The read happens after all drawing, so the faces appear
                                // in the image.
                                shouldTakePic = false
                                val b = takeScreenshot(gl!!)
                                saveToLocal(b!!)
                            }
                        } catch (e: FatalException) {
                            // Treated as a lost texture: the next frame rebuilds it and resumes
                            // the session through the resuming path.
                            Log.e(TAG, "FatalException on the OpenGL thread - texture may be invalid", e)
                            // 标记需要重新初始化纹理，但不阻止后续渲染尝试
                            needReinitCameraTexture = true
                            arStatus = "resuming"
                        } catch (e: CameraNotAvailableException) {
                            // Pauses while sessionLock is held. With arStatus at pause, a later
                            // onResume restarts the resuming path.
                            Log.e(TAG, "Camera not available during onDrawFrame", e)
                            isSessionValid = false
                            arStatus = "pause"
                            sess.pause()
                        } catch (e: Exception) {
                            Log.e(TAG, "Exception on the OpenGL thread", e)
                        }
                    }
                }
            } catch (t: Throwable) {
                Log.e(TAG, "Exception on the OpenGL thread", t)
            } finally {
                // glClear honours the depth mask, so restoring depth writes keeps the next frame's
                // depth clear working even if drawing left them off.
                GLES20.glDepthMask(true)
            }
        }
    }

    /**
     * Creates the camera background texture and loads the three models. If the color texture is
     * absent from skuPath, each model falls back to init(context). rightEarObject loads the
     * leftName model and leftEarObject loads the rightName model, matching the crossed use
     * described in renderFace. Errors are only logged.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // Set the background frame color. This is only visible if the renderer fails to draw.
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1.0f)
        try {
            backgroundRenderer.createOnGlThread(context)
            val file = File("${skuPath}${File.separator}${colorName}")
            if (!file.exists()) {
                noseObject.init(context)
                rightEarObject.init(context)
                leftEarObject.init(context)
            } else {
                noseObject.createOnGlThread(
                    context,
                    "${skuPath}${File.separator}${kuangName}",
                    "${skuPath}${File.separator}${colorName}"
                )
                rightEarObject.createOnGlThread(
                    context,
                    "${skuPath}${File.separator}${leftName}",
                    "${skuPath}${File.separator}${colorName}"
                )
                leftEarObject.createOnGlThread(
                    context,
                    "${skuPath}${File.separator}${rightName}",
                    "${skuPath}${File.separator}${colorName}"
                )
            }
            // The material and alpha-blend settings apply in both branches above.
            noseObject.setMaterialProperties(0.0f, 1.0f, 0.1f, 6.0f)
            noseObject.setBlendMode(ObjectRenderer.BlendMode.AlphaBlending)
            rightEarObject.setMaterialProperties(0.0f, 1.0f, 0.1f, 6.0f)
            rightEarObject.setBlendMode(ObjectRenderer.BlendMode.AlphaBlending)
            leftEarObject.setMaterialProperties(0.0f, 1.0f, 0.1f, 6.0f)
            leftEarObject.setBlendMode(ObjectRenderer.BlendMode.AlphaBlending)
            isStop = false
        } catch (e: IOException) {
            Log.e(TAG, "Failed to read or initialize assets", e)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create GL objects", e)
        }
    }

    /**
     * 安全地执行 session 操作的辅助函数
     * 检查 session 有效性
     */
    private fun safeSessionOperation(operation: (Session) -> Unit) {
        // Shares sessionLock with the lifecycle methods, so an operation never overlaps a pause,
        // resume or close done under that lock. Exceptions are logged rather than rethrown, so
        // callers see no failure.
        synchronized(sessionLock) {
            if (session == null || !isSessionValid) return
            try {
                // Non-null is established by the check above, within the same lock.
                operation(session!!)
            } catch (e: Exception) {
                Log.e(TAG, "Error in session operation", e)
            }
        }
    }

    /**
     * All three models use the nose-tip pose at scale 1. The head turn is read from the y
     * component of the centre pose's rotation quaternion, stored in the order x, y, z, w.
     */
    private fun renderFace(
        face: AugmentedFace,
        viewMatrix: FloatArray,
        projectionMatrix: FloatArray,
        colorCorrectionRgba: FloatArray
    ) {
        val regionNose: Pose = face.getRegionPose(AugmentedFace.RegionType.NOSE_TIP)
        val degree = face.centerPose.extractRotation().rotationQuaternion[1] // 判断脸部移动的角度
        // Example: y = -0.05 draws leftEarObject plus the nose, y = 0.03 draws rightEarObject plus
        // the nose, and y = 0.01 falls inside the ±0.02 dead zone and draws only the nose.
        if (degree < -0.02) {
            regionNose.toMatrix(leftEarMatrix, 0)
            leftEarObject.updateModelMatrix(leftEarMatrix, 1f)
            // 左侧的需要使用 rightear
            leftEarObject.draw(viewMatrix, projectionMatrix, colorCorrectionRgba, DEFAULT_COLOR)
        }
        if (degree > 0.02) {
            regionNose.toMatrix(rightEarMatrix, 0)
            rightEarObject.updateModelMatrix(rightEarMatrix, 1f)
            // 右侧的的需要使用 left
            rightEarObject.draw(viewMatrix, projectionMatrix, colorCorrectionRgba, DEFAULT_COLOR)
        }
        // Drawn last and on every call, whatever the turn.
        regionNose.toMatrix(noseMatrix, 0)
        noseObject.updateModelMatrix(noseMatrix, 1f)
        noseObject.draw(viewMatrix, projectionMatrix, colorCorrectionRgba, DEFAULT_COLOR)
    }

    /**
     * Runs on the GL thread from onDrawFrame. The file name has one-second resolution, so two
     * shots in the same second overwrite one file. The bitmap is recycled in every case.
     */
    private fun saveToLocal(b: Bitmap) {
        Log.d(TAG, "saveToLocal该方法被执行")
        val dir: String = context.cacheDir.absolutePath
        val millis = System.currentTimeMillis()
        // Example: a shot taken at 14:05:09 produces a name ending in _140509.jpg.
        val fileName = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date(millis)).toString() + ".jpg"
        val outFile: File = File(context.cacheDir, fileName)
        try {
            if (!outFile.exists()) {
                outFile.createNewFile()
            }
            val fos: FileOutputStream = FileOutputStream(outFile)
            // Quality 100 is the highest JPEG setting; JPEG stores no alpha channel.
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            val imageUri: Uri = Uri.fromFile(File(outFile.path))
            fos.close()
            // MethodChannel results are answered on the main thread, hence the post; nulling the
            // result makes each request answered once.
            context.runOnUiThread {
                // 通知Flutter回调
                flutterResult?.success(imageUri.path)
                flutterResult = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            context.runOnUiThread {
                // The error code is empty, and the message and details both carry the exception
                // text.
                flutterResult?.error("", e.message, e.localizedMessage)
                flutterResult = null
            }
        } finally {
            b.recycle()
        }
    }

    /**
     * Must be called on the GL thread while the drawn frame is still the current framebuffer,
     * because glReadPixels reads from it. Each of the w*h ints holds one RGBA pixel.
     */
    fun takeScreenshot(mGL: GL10):Bitmap?{
        val w = surfaceView.width
        val h = surfaceView.height
        val size = w * h
        val pixelsBuffer: IntBuffer = IntBuffer.allocate(size)
        val flippedBuffer: IntBuffer = IntBuffer.allocate(size)
        mGL.glReadPixels(
            0/*x*/,
            0/*y*/,
            w/*width*/,
            h/*height*/,
            GL10.GL_RGBA/*format*/,
            GL10.GL_UNSIGNED_BYTE/*type*/,
            pixelsBuffer
        )
        // glReadPixels 的行从底部开始，需要上下翻转像素
        for (i in 0 until h) {
            for (j in 0 until w) {
                // glReadPixels returns rows bottom first. Example with h = 3: source row 0 goes to
                // row 2, row 2 goes to row 0, and row 1 stays in place.
                flippedBuffer.put((h - i - 1) * w + j, pixelsBuffer.get(i * w + j))
            }
        }
        val bitmap: Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(flippedBuffer)
        return bitmap
    }

    /**
     * The rotation helper and the viewport take the new size under renderLock, so they never
     * change in the middle of a frame.
     */
    override fun onSurfaceChanged(gl: GL10?, w: Int, h: Int) {
        synchronized(renderLock) {
            displayRotationHelper?.onSurfaceChanged(w, h)
            GLES20.glViewport(0, 0, w, h)
        }
    }

    /**
     * Check if session is available.
     * Returns false if accessing the session throws, true otherwise.
     */
    private fun sessionAvailable(): Boolean {
        // Probes the session by calling getAllTrackables. A null session makes the safe call do
        // nothing, so that case also reports true.
        var checked = false
        try {
            session?.getAllTrackables(AugmentedFace::class.java) // 获取人脸模型
            Log.d(TAG, "当前 Session 可用")
            checked = true
        } catch (e: Exception) {
            Log.d(TAG, "当前 Session 不可用: ${e.message}")
            checked = false
        }
        return checked
    }

    /**
     * When attached to a flutter view, initialize the AR session.
     */
    override fun onFlutterViewAttached(flutterView: View) {
        super.onFlutterViewAttached(flutterView)
        Log.d(TAG, "onFlutterViewAttached")
        // 获取上次的间距时间
        val lastTimeTag =
            SPUtils.getInstance().getLong("LastArTimeTag", 0L)
        // Attach timestamps persist across launches in SPUtils under LastArTimeTag.
        val timeTag = System.currentTimeMillis()
        val space = timeTag - lastTimeTag
        Log.d(TAG,"距离上次初始化的时间为（秒）：" + space / 1000)
        SPUtils.getInstance().put("LastArTimeTag", timeTag)
        // Uses integer seconds: 10999 ms gives 10, which is not above 10, so the delayed path
        // runs. The very first attach compares against 0 and initializes at once.
        if (space / 1000 > 10)
        {
            initSession()
        } else {
            // Dispatchers.Main runs the delayed initSession on the UI thread after one second.
            GlobalScope.launch(Dispatchers.Main) {
                Log.d(TAG,"挂起函数开始")
                delay(1000)
                Log.d(TAG,"挂起函数结束")
                initSession()
            }
        }
    }

    override fun onFlutterViewDetached() {
        super.onFlutterViewDetached()
        // Same teardown as dispose; because arStatus stays cleaning, the second of the two calls
        // returns at once.
        cleanupSession()
    }

    /**
     * When this is called on the activity onPause
     */
    fun onPause() {
        // 防止重复执行，如果已经暂停或正在清理则忽略
        if (arStatus == "pause" || arStatus == "cleaning") {
            // This early check reads arStatus without the lock only as a shortcut; the locked
            // check below repeats it.
            Log.d(TAG, "onPause ignored, current status: $arStatus")
            return
        }
        synchronized(sessionLock) {
            // 确保在访问 session 之前检查有效性，并且在主线程执行
            if (session == null || !isSessionValid || arStatus == "cleaning") {
                Log.d(TAG, "onPause skipped - session: ${session != null}, valid: $isSessionValid, status: $arStatus")
                return
            }
            try {
                Log.d(TAG, "onPause executing")
                // Cleared under the lock before posting, so frames stop using the session even
                // though the pause itself happens later on the UI thread.
                isSessionValid = false // 立即标记为无效，防止后续操作
                context.runOnUiThread {
                    try {
                        // 在主线程再次检查
                        if (session == null || arStatus == "cleaning") {
                            Log.d(TAG, "onPause cancelled, session closed or cleaning")
                            return@runOnUiThread
                        }
                        // arStatus becomes pause only if this call did not throw.
                        session?.pause()
                        arStatus = "pause"
                        displayRotationHelper?.onPause()
                        Log.d(TAG, "onPause completed successfully")
                    } catch (e: Exception) {
                        Log.e(TAG, "Error pausing session", e)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error in onPause", e)
            }
        }
    }

    /**
     * When this is called on the activity onResume
     */
    fun onResume() {
        // Checked first, so a page flagged as paused never starts the resume sequence.
        if (GoogleArPlugin.currentPageChangeIsPause) {
            Log.d(TAG, "Flutter 当前页面处于暂停状态，不执行 resume 操作")
            return
        }
        // 防止重复执行，如果已经恢复或正在清理则忽略
        if (arStatus == "resume" || arStatus == "cleaning") {
            Log.d(TAG, "onResume ignored, current status: $arStatus")
            return
        }
        // Does not resume the ARCore session itself: it restarts the GL surface and sets resuming,
        // leaving session.resume to the texture rebuild in onDrawFrame. That rebuild path does not
        // check isSessionValid, so it runs even after onPause cleared the flag.
        synchronized(sessionLock) {
            // 如果 session 已被清理，不执行 resume
            if (session == null || arStatus == "cleaning") {
                Log.d(TAG, "onResume skipped - session: ${session != null}, status: $arStatus")
                return
            }
            try {
                Log.d(TAG, "onResume executing")
                surfaceView.onResume()
                displayRotationHelper?.onResume()
                
                // 在下次onDrawFrame时重新初始化Camera Texture，之后再恢复 Session
                needReinitCameraTexture = true
                arStatus = "resuming" // 标记为正在恢复，等待纹理重新初始化
                Log.d(TAG, "GLSurfaceView resumed, waiting for texture recreation before resuming session")
                
            } catch (e: Exception) {
                Log.e(TAG, "重启异常：${e.message}", e)
                isSessionValid = false
            }
        }
    }

    /**
     * Swaps the models for a new sku directory. The path is stored even when the directory lacks
     * colorName, in which case the models are left as they were.
     */
    fun setSkuModelPath(path: String) {
        this.skuPath = path
        changeSkuPath()
    }

    private fun changeSkuPath() {
        val file = File("${skuPath}${File.separator}${colorName}")
        if (!file.exists()){
         return
        }
        // The ear file names are crossed the same way as in onSurfaceCreated.
        noseObject.changeSkuPath(
            "${skuPath}${File.separator}${kuangName}",
            "${skuPath}${File.separator}${colorName}"
        )
        rightEarObject.changeSkuPath(
            "${skuPath}${File.separator}${leftName}",
            "${skuPath}${File.separator}${colorName}"
        )
        leftEarObject.changeSkuPath(
            "${skuPath}${File.separator}${rightName}",
            "${skuPath}${File.separator}${colorName}"
        )
    }
}
