/*
 * Connects CameraX data and Android system services to the Dart side through generated pigeon
 * APIs. When the plugin attaches to the engine, three implementations are registered on the
 * engine's messenger; when it detaches, they are cleared. One shared registrar is passed to all
 * three. The system services implementation is also kept in a field so that an activity attach can
 * hand it the activity and register it for permission results. A permission request stores its
 * callback until onRequestPermissionsResult answers it with the matching request code.
 */
package io.flutter.plugins.camerax

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.camera.core.CameraInfo
import androidx.camera.core.ExposureState
import androidx.camera.core.ImageProxy
import camerax.pigeon.CameraInfoApi
import camerax.pigeon.CameraStateWrapper
import camerax.pigeon.ImageProxyUtilsApi
import camerax.pigeon.LiveDataWrapper
import camerax.pigeon.PigeonRegistrar
import camerax.pigeon.ResultValue
import camerax.pigeon.SystemServicesManager
import camerax.pigeon.SystemServicesManagerApi
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.PluginRegistry
import java.io.File

/**
 * Joins the camerax pigeon APIs to the engine: on attach each API answers its channels on the
 * engine's messenger, on detach its handlers are cleared.
 */
class CameraAndroidCameraxPlugin : FlutterPlugin, ActivityAware {
  /**
   * The field is non-null only between engine attach and detach, and the activity hooks act only
   * while it is set.
   */
  private var systemServices: SystemServicesManagerApiImpl? = null

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    val registrar = PigeonRegistrar(binding.binaryMessenger)
    CameraInfoApi.setUp(binding.binaryMessenger, CameraInfoApiImpl(registrar))
    ImageProxyUtilsApi.setUp(binding.binaryMessenger, ImageProxyUtilsApiImpl(registrar))
    val services = SystemServicesManagerApiImpl(registrar, binding.applicationContext)
    SystemServicesManagerApi.setUp(binding.binaryMessenger, services)
    systemServices = services
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    CameraInfoApi.setUp(binding.binaryMessenger, null)
    ImageProxyUtilsApi.setUp(binding.binaryMessenger, null)
    SystemServicesManagerApi.setUp(binding.binaryMessenger, null)
    systemServices = null
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    systemServices?.let {
      it.activity = binding.activity
      // Registering the listener here is what lets onRequestPermissionsResult receive the answers
      // to requests made through this activity.
      binding.addRequestPermissionsResultListener(it)
    }
  }

  override fun onDetachedFromActivity() {
    systemServices?.activity = null
  }
}

/**
 * Each getter reads straight from the CameraX CameraInfo; camera state and zoom state are wrapped
 * as LiveData values instead of being read once.
 */
class CameraInfoApiImpl(registrar: PigeonRegistrar) : CameraInfoApi(registrar) {
  override fun getExposureState(pigeon_instance: CameraInfo): ExposureState =
      pigeon_instance.exposureState

  override fun getCameraState(pigeon_instance: CameraInfo) =
      LiveDataWrapper.LiveDataValue(pigeon_instance.cameraState)

  override fun getZoomState(pigeon_instance: CameraInfo) =
      LiveDataWrapper.LiveDataValue(pigeon_instance.zoomState)

  override fun getCameraInfoData(pigeon_instance: CameraInfo) =
      CameraStateWrapper(pigeon_instance.cameraState)

  /**
   * The sensor rotation in degrees is widened to Long for the pigeon layer.
   */
  override fun getSensorRotation(pigeon_instance: CameraInfo): Long =
      pigeon_instance.sensorRotationDegrees.toLong()
}

class ImageProxyUtilsApiImpl(registrar: PigeonRegistrar) : ImageProxyUtilsApi(registrar) {
  /** NV21 from YUV_420_888 planes: the Y plane, then V and U interleaved at half resolution. */
  override fun getNv21Buffer(width: Long, height: Long, planes: List<ImageProxy.PlaneProxy>): ByteArray {
    val w = width.toInt()
    val h = height.toInt()
    // Y takes w * h bytes and each chroma plane (w / 2) * (h / 2). For 640 x 480 that is 307200 +
    // 153600 = 460800 bytes; odd sizes round the chroma down, so 5 x 3 gives 15 + 4.
    val nv21 = ByteArray(w * h + 2 * (w / 2) * (h / 2))
    copyPlane(planes[0], w, h, nv21, 0, 1)
    // In YUV_420_888 the planes are Y, U, V, so planes[2] is V. It goes to the even offsets after
    // the Y block and U to the odd ones, giving the VUVU order of NV21.
    copyPlane(planes[2], w / 2, h / 2, nv21, w * h, 2)
    copyPlane(planes[1], w / 2, h / 2, nv21, w * h + 1, 2)
    return nv21
  }

  private fun copyPlane(
      plane: ImageProxy.PlaneProxy, cols: Int, rows: Int, out: ByteArray, offset: Int, step: Int
  ) {
    val buffer = plane.buffer
    for (row in 0 until rows) {
      for (col in 0 until cols) {
        // Reading by rowStride and pixelStride skips row padding and steps over interleaved
        // chroma; row 1, col 2 with rowStride 704 and pixelStride 2 reads byte 708. The absolute
        // get leaves the buffer position unchanged.
        out[offset + (row * cols + col) * step] =
            buffer.get(row * plane.rowStride + col * plane.pixelStride)
      }
    }
  }
}

class SystemServicesManagerApiImpl(registrar: PigeonRegistrar, private val context: Context) :
    SystemServicesManagerApi(registrar), PluginRegistry.RequestPermissionsResultListener {
  var activity: Activity? = null
  /**
   * Holds the callback of the request in flight until a result with REQUEST_CODE arrives, and is
   * cleared as soon as that result is handled.
   */
  private var pendingRequest: ((Result<ResultValue?>) -> Unit)? = null

  override fun getTempFilePath(
      systemServicesManager: SystemServicesManager, prefix: String, suffix: String
  ): String = File.createTempFile(prefix, suffix, context.cacheDir).absolutePath

  override fun requestCameraPermissions(
      systemServicesManager: SystemServicesManager,
      enableAudio: Boolean,
      callback: (Result<ResultValue?>) -> Unit
  ) {
    val wanted = if (enableAudio) {
      arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    } else {
      arrayOf(Manifest.permission.CAMERA)
    }
    // Only permissions not yet granted are asked for; if none are missing, the callback succeeds
    // at once and no activity is needed.
    val missing = wanted.filter {
      context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) {
      callback(Result.success(null))
      return
    }
    val currentActivity = activity
    if (currentActivity == null) {
      callback(Result.failure(IllegalStateException("No activity to ask for camera permissions.")))
      return
    }
    pendingRequest = callback
    // The request code is how onRequestPermissionsResult tells this request's answer apart from
    // other plugins' answers.
    currentActivity.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
  }

  override fun onRequestPermissionsResult(
      requestCode: Int, permissions: Array<String>, grantResults: IntArray
  ): Boolean {
    val callback = pendingRequest
    // Returning false leaves results with other request codes, or those arriving with nothing
    // pending, to other listeners.
    if (requestCode != REQUEST_CODE || callback == null) return false
    pendingRequest = null
    // A request interrupted before the user answered comes back with no results: a denial.
    val denied = if (grantResults.isEmpty()) {
      Manifest.permission.CAMERA
    } else {
      // Finds the first permission not granted. getOrNull treats a result array shorter than the
      // permission list as a denial. For [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED] it finds
      // RECORD_AUDIO.
      permissions.filterIndexed { i, _ ->
        grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED
      }.firstOrNull()
    }
    // A denial is reported as a successful result carrying a ResultValue code and message, not as
    // a failure; null means everything was granted.
    callback(Result.success(when (denied) {
      null -> null
      Manifest.permission.CAMERA ->
          ResultValue("CameraAccessDenied", "Camera access permission was denied.")
      else -> ResultValue("AudioAccessDenied", "Audio access permission was denied.")
    }))
    return true
  }

  override fun getSystemServicesManager() = SystemServicesManager()

  companion object {
    const val REQUEST_CODE = 9796
  }
}
