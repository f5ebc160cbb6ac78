/*
 * Connects a Flutter method channel to a native AR face try-on view and to saving photos on
 * Android. Attaching to the engine opens the channel and keeps the platform view registry.
 * Attaching to an activity then builds the shared ARFaceFactory, registers it as the
 * "ar_try_on_view" view factory, and adds a lifecycle observer that passes pause and resume on to
 * that factory and registers a package broadcast receiver. onMethodCall handles each incoming
 * call: checking ARCore availability, pausing or changing the model, posting a capture event, or
 * copying an image into Download and adding it to the media store. Engine attach must come before
 * activity attach, because the registry is lateinit.
 */
package com.branono.ar

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log

import androidx.annotation.NonNull
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.google.ar.core.ArCoreApk

import org.greenrobot.eventbus.EventBus

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewRegistry

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** GoogleArPlugin */
class GoogleArPlugin(val flutterEngine: FlutterEngine) : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Flutter method channels are matched by name, so the Dart side must use this same string for
     * its calls to arrive here.
     */
    val channel_name: String = "flutter_native_ar_try_on"

    var channel: MethodChannel? = null

    var activity: Activity? = null

    private var lifecycle: Lifecycle? = null

    private var mMediaConnect: MediaScannerConnection? = null

    private var observer: LifeCycleObserver? = null

    /**
     * This is set in onAttachedToEngine. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var platformViewRegistry: PlatformViewRegistry

    companion object {
        /**
         * It lives in the companion so the nested LifeCycleObserver, which holds no plugin
         * reference, can reach it. It is null before activity attach and after detach, so the !!
         * uses in onMethodCall throw at those times.
         */
        var arFaceFactory: ARFaceFactory? = null

        /**
         * It is set to true by the "onPause" channel call and to false by "onResume".
         */
        var currentPageChangeIsPause: Boolean = false
    }

    override fun onAttachedToEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, channel_name)
        channel!!.setMethodCallHandler(this)
        platformViewRegistry = binding.platformViewRegistry
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.e("GoogleArPlugin", "onAttachedToActivity")
        activity = binding.activity
        arFaceFactory = ARFaceFactory(activity!!)
        platformViewRegistry.registerViewFactory("ar_try_on_view", arFaceFactory!!)
        lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(binding)
        observer = LifeCycleObserver(activity!!)
        lifecycle?.addObserver(observer!!)

        // Returning true marks the result as handled by this listener; false leaves it to other
        // listeners. Camera requests always pass through. Otherwise the listener returns true only
        // when the first grant was denied. For example, a denied storage request returns true,
        // while an empty result array returns false.
        binding.addRequestPermissionsResultListener{
            requestCode, permissions, grantResults ->
            if(permissions.contains(Manifest.permission.CAMERA)){
                return@addRequestPermissionsResultListener false
            }else{
                return@addRequestPermissionsResultListener if (permissions.isNotEmpty() && grantResults.isNotEmpty()) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        false
                    } else {
                        true
                    }
                } else false
            }
        }
    }

    // 检测手机是否支持ar
    private fun checkArSupport(@NonNull result: MethodChannel.Result) {
        // checkAvailability runs on the IO dispatcher, and the reply is sent on the main thread.
        // Every branch, including the exception path, answers with a Boolean. The caller's result
        // object is reused across retries, so it is answered once, after the availability stops
        // being transient.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                var availability = ArCoreApk.getInstance().checkAvailability(activity?.applicationContext)
                withContext(Dispatchers.Main){
                    if (availability.isSupported) {
                        result.success(true)
                    } else if (availability.isTransient) {
                        // While ARCore reports a transient state, for example while it is still
                        // querying, the whole check restarts after 2000 ms from a main-thread
                        // Handler. It repeats until the state settles to supported or unsupported.
                        Handler(Looper.getMainLooper()).postDelayed({ checkArSupport(result) }, 2000)
                    } else {
                        result.success(false)
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    Log.e("GoogleArPlugin", "Error checking AR support: ${e.message}", e)
                    FirebaseCrashlytics.getInstance().recordException(e)
                    result.success(false)
                }
            }
        }
    }

    /**
     * Returns false if the source is missing, is not a regular file, or is unreadable, or if any
     * I/O step throws. The destination is opened with FileOutputStream, which overwrites any
     * existing content.
     */
    private fun copyFile(oldPathName:String,  newPathName:String): Boolean {
        try{
            val oldFile = File(oldPathName)
            if(!oldFile.exists()){
                Log.e("--Method--", "copyFile:  oldFile not exist.")
                return false
            }else if(!oldFile.isFile){
                Log.e("--Method--", "copyFile:  oldFile not file.")
                return false
            }else if(!oldFile.canRead()){
                Log.e("--Method--", "copyFile:  oldFile cannot read.")
                return false
            }

            val fileInputStream =  FileInputStream(oldPathName)
            // If the output cannot be opened, the already-open input is closed before rethrowing.
            // The outer catch then turns the failure into false.
            val fileOutputStream =  try { FileOutputStream(newPathName) } catch (e: Exception) { fileInputStream.close(); throw e }
            try {
                val buffer = ByteArray(1024)
                var byteRead = 0
                // The lambda assigns byteRead and returns it, because a Kotlin assignment is not
                // an expression. The file is copied in 1024-byte chunks until read returns -1 at
                // end of file.
                while ( {byteRead = fileInputStream.read(buffer); byteRead}() != -1) {
                    fileOutputStream.write(buffer, 0, byteRead)
                }
                fileOutputStream.flush()
            } finally {
                // This runs even when a write throws, so both streams are released before the
                // outer catch reports false.
                fileInputStream.close()
                fileOutputStream.close()
            }

            return true
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    //文件保存到本地
    private fun saveImg(@NonNull result: MethodChannel.Result, imgPath: String) {
        val currTimes = System.currentTimeMillis()
        // Names have one-second resolution, so two saves in the same second target the same file,
        // and the second copy overwrites the first.
        val fileName = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date(currTimes))
        val filePath = Environment.getExternalStorageDirectory().absolutePath + "/Download"
        val imgName = "$fileName.jpg"

        val tempFile = File(filePath,imgName)
        // If the file cannot be created, the call is answered false and nothing else runs.
        if(!tempFile.exists()){
            try {
                tempFile.createNewFile()
            } catch (e: Exception) {
                e.printStackTrace()
                result.success(false)
                return
            }
        }
        //复制文件
        val copyFileResult = copyFile(imgPath, tempFile.absolutePath)
        // The channel is answered as soon as the copy succeeds. Later media-store or scan failures
        // are only printed and do not change the reply.
        if (copyFileResult) {
            result.success(true)
        } else {
            result.success(false)
            return
        }

        // save end
        val values = ContentValues(7)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.Images.Media.DATA, tempFile.absolutePath) // 文件路径
        val cr = activity!!.contentResolver
        try {
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            //图库扫描
            lateinit var connection: MediaScannerConnection
            // The connection is a lateinit local so the anonymous client passed to its own
            // constructor can refer to it. Scanning starts once the service connects, and the
            // client disconnects when the scan completes.
            connection =  MediaScannerConnection(activity!!, object :
                MediaScannerConnection.MediaScannerConnectionClient {
                override fun onMediaScannerConnected() {
                    connection.scanFile(tempFile.absolutePath, "image/jpeg")
                }

                override fun onScanCompleted(path: String?, uri: Uri?) {
                    connection.disconnect()
                }

            })
            // Keeps the latest connection; each save replaces the previous reference.
            mMediaConnect = connection
            connection.connect()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Every call name is first logged to Crashlytics. Most branches reply synchronously.
     * "onResume" and the AR-enable query reply later through checkArSupport, and the capture call
     * hands its result to an EventBus event. Branches that use arFaceFactory!! throw when no
     * activity is attached.
     */
    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        FirebaseCrashlytics.getInstance().log("ARChannel ${call.method}")
        if(call.method == "onResume"){
            currentPageChangeIsPause = false
            checkArSupport(result)
            arFaceFactory!!.checkArSupport()
        } else if(call.method == "onCreate"){
            result.success(null)
        } else if(call.method == "onPause"){
            currentPageChangeIsPause = true
            arFaceFactory!!.onPause()
            result.success(null)
        } else if(call.method == "Flutter_To_Native_Is_Enable_AR"){
            checkArSupport(result);
        } else if(call.method == "Flutter_To_Native_Change_AR_Frame_Model"){
            // The "path" argument must be present and be a String, otherwise this line throws.
            val path = call.argument<Any>("path")!! as String
            arFaceFactory!!.setModelPath(path)
            result.success(null)
        } else if(call.method == "Flutter_To_Native_show_native_view_to_img"){
           // No reply is sent here. The result travels in the event, so the channel answer comes
           // from whichever subscriber handles the capture.
           var event =  ARMessageEvent()
            Log.d("保存照片", "开始调用保存照片方法");
            event.shotARView = true
            event.flutterResult = result
            EventBus.getDefault().post(event)
        } else if(call.method == "Flutter_To_Native_save_img_to_Album"){
            val path = call.argument<Any>("imgPath")!!
            saveImg(result, path as String)
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
        // Clearing the handler stops further calls from reaching this plugin after the engine
        // detaches.
        channel!!.setMethodCallHandler(null)
        channel = null
    }

    /**
     * These config-change callbacks only log. The activity, factory and observer from the first
     * attach are kept unchanged.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        Log.e("GoogleArPlugin", "onDetachedFromActivityForConfigChanges")
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Log.e("GoogleArPlugin", "onReattachedToActivityForConfigChanges")
    }

    /**
     * Removing the observer stops its forwarding. onActivityDestroyed is then called directly so
     * the package receiver is unregistered. Clearing the factory makes later calls on the channel
     * that use it throw.
     */
    override fun onDetachedFromActivity() {
        Log.e("GoogleArPlugin", "onDetachedFromActivity")
        observer?.let {
            lifecycle?.removeObserver(it)
            activity?.let { act -> it.onActivityDestroyed(act) }
        }
        observer = null
        lifecycle = null
        arFaceFactory = null
        activity = null
    }

    /**
     * Only the DefaultLifecycleObserver side is added to a lifecycle here. Its callbacks forward
     * to the ActivityLifecycleCallbacks-style methods, passing the held activity.
     */
    class LifeCycleObserver(private val thisActivity: Activity) : Application.ActivityLifecycleCallbacks,
        DefaultLifecycleObserver {

        /**
         * Guards against registering or unregistering the receiver twice.
         */
        private var isRegister = false
        private val REQUEST_EXTERNAL_STORAGE = 1
        private val PERMISSIONS_STORAGE = arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
        )

        private val receiver = ArBroadcastReceiver()

        /**
         * Registers the receiver once, for package add, remove, change and replace broadcasts with
         * the "package" data scheme. It is marked exported so that system broadcasts can reach it.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if(!isRegister){
                val filter = IntentFilter()
                filter.addDataScheme("package")
                filter.addAction(Intent.ACTION_PACKAGE_ADDED)
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
                filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
                isRegister = true

                ContextCompat.registerReceiver(activity, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
            }
        }

        /**
         * Safe to reach twice, through onDestroy and through onDetachedFromActivity, because the
         * isRegister flag makes the second unregister a no-op. Unregister errors are only printed.
         */
        override fun onActivityDestroyed(activity: Activity) {
            if (isRegister) {
                isRegister = false
                try {
                    activity.unregisterReceiver(receiver)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // Identity comparison, so only the activity this observer was built for removes it
            // from the application callbacks.
            if (thisActivity === activity && activity.applicationContext != null) {
                ((activity.applicationContext) as Application).unregisterActivityLifecycleCallbacks(this)
            }
        }

        /**
         * The null-safe call means pause and resume events arriving after detach do nothing
         * instead of crashing.
         */
        override fun onActivityPaused(activity: Activity) {
            Log.e("GoogleArPlugin", "onActivityPaused")
            arFaceFactory?.onPause()
        }

        override fun onActivityResumed(activity: Activity) {
            Log.e("GoogleArPlugin", "onActivityResumed")
            arFaceFactory?.onResume()
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        /**
         * Maps the Lifecycle ON_CREATE event onto the receiver registration above.
         */
        override fun onCreate(owner: LifecycleOwner) {
            onActivityCreated(thisActivity, null)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            onActivityDestroyed(thisActivity)
        }

        override fun onPause(owner: LifecycleOwner) {
            Log.e("GoogleArPlugin", "onPause")
            onActivityPaused(thisActivity)
        }

        override fun onResume(owner: LifecycleOwner) {
            Log.e("GoogleArPlugin", "onResume")
            onActivityResumed(thisActivity)
        }

        override fun onStart(owner: LifecycleOwner) {
            Log.e("GoogleArPlugin", "onStart")
            onActivityStarted(thisActivity)
        }

        override fun onStop(owner: LifecycleOwner) {
            Log.e("GoogleArPlugin", "onStop")
            onActivityStopped(thisActivity)
        }
    }
}
