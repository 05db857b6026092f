/*
 * Runs the CameraX plugin's pigeon channels inside a Robolectric MainActivity and checks both
 * directions. Dart-to-host calls go out on dev.flutter.pigeon.camera_android_camerax channels with
 * their arguments as a list. Host-to-Dart calls are made through a PigeonRegistrar on the same
 * messenger. A success reply holds its value at index 0, and an error reply holds code, message
 * and details. Plane wraps byte buffers as image planes with chosen strides, so the NV21
 * conversion can be fed hand-made data.
 */
package io.flutter.plugins.camerax

import android.Manifest
import android.content.pm.PackageManager
import androidx.camera.core.CameraInfo
import androidx.camera.core.ExposureState
import androidx.camera.core.ImageProxy
import camerax.pigeon.LiveDataWrapper
import camerax.pigeon.PigeonRegistrar
import camerax.pigeon.ResultValue
import camerax.pigeon.SystemServicesManager
import com.renvinex.calmate.MainActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import java.io.File
import java.nio.ByteBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraxPluginTest {
  private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
  private val messenger = activity.flutterEngine!!.dartExecutor

  /** What Dart gets back from a call on the channel, or null before a reply. */
  private fun call(api: String, vararg args: Any?, on: BinaryMessenger = messenger): List<*>? {
    var reply: List<*>? = null
    // Only replies sent before send returns are seen; a deferred reply, as for a pending
    // permission request, leaves the result null.
    on.send("dev.flutter.pigeon.camera_android_camerax.$api", listOf(*args)) { reply = it as List<*> }
    return reply
  }

  private class Plane(private val buffer: ByteBuffer, private val rowStride: Int, private val pixelStride: Int) :
      ImageProxy.PlaneProxy {
    constructor(bytes: ByteArray, rowStride: Int, pixelStride: Int) : this(ByteBuffer.wrap(bytes), rowStride, pixelStride)
    override fun getBuffer() = buffer
    override fun getRowStride() = rowStride
    override fun getPixelStride() = pixelStride
  }

  @Test
  fun cameraInfoAnswersItsStates() {
    val info = CameraInfo("OPEN", 2.5f, ExposureState(), 90)
    assertEquals("OPEN", (call("CameraInfo.getCameraState", info)!![0] as LiveDataWrapper.LiveDataValue).value)
    assertEquals(2.5f, (call("CameraInfo.getZoomState", info)!![0] as LiveDataWrapper.LiveDataValue).value)
  }

  @Test
  fun nv21BufferHonoursStridesOfPlanarAndInterleavedPlanes() {
    // 4 x 2 image; the Y rows carry two bytes of padding each.
    val y = Plane(byteArrayOf(1, 2, 3, 4, 0, 0, 5, 6, 7, 8, 0, 0), 6, 1)
    // NV21 is the Y bytes without row padding followed by V and U interleaved: Y 1 to 8, then V
    // 20, U 10, V 21, U 11.
    val expected = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 21, 11)

    // The second plane holds U 10, 11 and the third holds V 20, 21, each with pixel stride 1.
    val planar = call("ImageProxyUtils.getNv21Buffer", 4L, 2L,
        listOf(y, Plane(byteArrayOf(10, 11), 2, 1), Plane(byteArrayOf(20, 21), 2, 1)))
    assertArrayEquals(expected, planar!![0] as ByteArray)

    // U and V share one buffer, V starting a byte later.
    val interleaved = byteArrayOf(10, 20, 11, 21)
    val semiPlanar = call("ImageProxyUtils.getNv21Buffer", 4L, 2L,
        listOf(y, Plane(interleaved, 4, 2), Plane(ByteBuffer.wrap(interleaved, 1, 3).slice(), 4, 2)))
    assertArrayEquals(expected, semiPlanar!![0] as ByteArray)

    // A throw inside the API comes back as [code, message, details].
    val error = call("ImageProxyUtils.getNv21Buffer", 4L, 2L, listOf(y))!!
    assertEquals(3, error.size)
    assertEquals("IndexOutOfBoundsException", error[0])
  }

  @Test
  fun systemServicesMakeTempFilesAndAskForPermissions() {
    // The first construction with 70000 succeeds; a second with the same argument is answered with
    // an IllegalArgumentException error.
    assertEquals(listOf(null), call("SystemServicesManager.pigeon_defaultConstructor", 70000L))
    assertEquals("IllegalArgumentException", call("SystemServicesManager.pigeon_defaultConstructor", 70000L)!![0])

    val manager = SystemServicesManager()
    val file = File(call("SystemServicesManager.getTempFilePath", manager, "shot", ".jpg")!![0] as String)
    assertTrue(file.isFile)
    assertEquals(activity.cacheDir.absolutePath, file.parent)
    assertTrue(file.name.startsWith("shot") && file.name.endsWith(".jpg"))

    val app = shadowOf(RuntimeEnvironment.getApplication())
    app.grantPermissions(Manifest.permission.CAMERA)
    // With the camera granted and audio not asked for, the call answers [null] at once.
    assertEquals(listOf(null), call("SystemServicesManager.requestCameraPermissions", manager, false))

    app.denyPermissions(Manifest.permission.RECORD_AUDIO)
    var reply: List<*>? = null
    messenger.send("dev.flutter.pigeon.camera_android_camerax.SystemServicesManager.requestCameraPermissions",
        listOf(manager, true)) { reply = it as List<*> }
    // Asking for audio while it is denied holds the reply until the activity gets its permission
    // result, which then answers with the AudioAccessDenied code.
    assertNull(reply)
    val request = shadowOf(activity).lastRequestedPermission
    assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions)
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        intArrayOf(PackageManager.PERMISSION_DENIED))
    assertEquals("AudioAccessDenied", (reply!![0] as ResultValue).code)

    // Without an activity the request cannot be asked and fails.
    val engine = FlutterEngine(activity)
    engine.plugins.add(CameraAndroidCameraxPlugin())
    assertEquals(3, call("SystemServicesManager.requestCameraPermissions", manager, true, on = engine.dartExecutor)!!.size)
  }

  @Test
  fun callsToDartFollowTheInstanceRules() {
    val registrar = PigeonRegistrar(messenger)
    val sent = mutableListOf<List<*>>()
    messenger.setMessageHandler("dev.flutter.pigeon.camera_android_camerax.CameraInfo.pigeon_newInstance") { message, reply ->
      sent.add(message as List<*>)
      reply.reply(listOf<Any?>())
    }
    val cameraInfo = CameraInfoApiImpl(registrar)
    val info = CameraInfo("OPEN", 1f, ExposureState(), 270)
    val results = mutableListOf<Result<Unit>>()
    // Sending the same CameraInfo twice posts only one pigeon_newInstance message, yet both
    // callbacks succeed; the message's second element is the fourth constructor argument, 270.
    cameraInfo.sendNewInstance(info) { results.add(it) }
    cameraInfo.sendNewInstance(info) { results.add(it) }
    assertEquals(1, sent.size)
    assertEquals(listOf(65536L, 270L), sent[0].subList(0, 2))
    assertTrue(results.all { it.isSuccess })

    fun code(result: Result<Unit>) = (result.exceptionOrNull() as CameraXError).code
    // No Dart handler on the channel: a channel error.
    ImageProxyUtilsApiImpl(registrar).sendNewInstance(camerax.pigeon.ImageProxyInstance()) { results.add(it) }
    assertEquals("channel-error", code(results.last()))

    val services = SystemServicesManagerApiImpl(registrar, activity)
    // This manager was never sent to Dart through the registrar, so a call about it fails with
    // missing-instance-error.
    services.sendOnCameraError(SystemServicesManager(), "closed") { results.add(it) }
    assertEquals("missing-instance-error", code(results.last()))

    // With ignoreCallsToDart set, a new instance is refused with ignore-calls-error, and no
    // message reaches the handler, so the count stays 1.
    registrar.ignoreCallsToDart = true
    cameraInfo.sendNewInstance(CameraInfo(null, null, ExposureState(), 0)) { results.add(it) }
    assertEquals("ignore-calls-error", code(results.last()))
    assertEquals(1, sent.size)
    assertFalse(results.last().isSuccess)
  }
}
