/*
 * Lets Dart request an NV21 byte buffer built from an image's width, height and planes, and lets
 * native code announce an instance of this class to Dart. The conversion itself is left to
 * subclasses. setUp decodes the three arguments in order and replies with the bytes or a wrapped
 * error. sendNewInstance sends only the instance identifier, skipping the message when Dart calls
 * are ignored or the instance is already registered.
 */
package camerax.pigeon

import androidx.camera.core.ImageProxy
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugins.camerax.CameraXError

/**
 * Methods that handle getting the NV21 buffer of an image.
 */
abstract class ImageProxyUtilsApi(open val pigeonRegistrar: PigeonRegistrar) {
  /**
   * The returned array is sent to Dart as the single element of a success reply, and a thrown
   * exception becomes an error reply instead.
   */
  abstract fun getNv21Buffer(
      width: Long,
      height: Long,
      planes: List<ImageProxy.PlaneProxy>
  ): ByteArray

  fun sendNewInstance(
      pigeon_instanceArg: ImageProxyInstance,
      callback: (Result<Unit>) -> Unit
  ) {
    if (pigeonRegistrar.ignoreCallsToDart) {
      callback(
          Result.failure(
              CameraXError(
                  "ignore-calls-error", "Calls to Dart are being ignored.", ""
              )
          )
      )
      return
    }
    // An instance that is already registered counts as success, and no message is sent for it.
    if (pigeonRegistrar.instanceManager.containsInstance(pigeon_instanceArg)) {
      callback(
          Result.success(Unit)
      )
      return
    }
    // Only the identifier is sent, so the Dart side receives no other fields of the instance.
    val instanceIdentifier = pigeonRegistrar.instanceManager.getIdentifierForStrongReference(pigeon_instanceArg)
    
    val binaryMessenger = pigeonRegistrar.binaryMessenger
    val codec = pigeonRegistrar.codec
    val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ImageProxyUtils.pigeon_newInstance", codec)
    channel.send(listOf(instanceIdentifier)) {
      if (it is List<*>) {
        // More than one element means Dart returned an error's code, message and details, and any
        // non-list reply becomes a channel error.
        if (it.size > 1) {
          callback(Result.failure(CameraXError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit)
          )
        }
      } else {
        callback(Result.failure(PigeonErrors.getError("dev.flutter.pigeon.camera_android_camerax.ImageProxyUtils.pigeon_newInstance")))
      }
    }
    
  }

  
  companion object {
    /** Sets up an instance of `ImageProxyUtilsApi` to handle messages from the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: ImageProxyUtilsApi?) {
      val codec = api.let {it?.pigeonRegistrar?.codec ?: PigeonCodec()}
      run { 
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.ImageProxyUtils.getNv21Buffer", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply -> 
            val args = message as List<Any?>
            val widthArg = args[0].let { it as Long }
            val heightArg = args[1].let { it as Long }
            // Generic casts are erased, so the element type of each plane is checked only when
            // getNv21Buffer uses it.
            val planesArg = args[2].let { it as List<ImageProxy.PlaneProxy> }
            val wrapped: List<Any?> = try {
              listOf(api.getNv21Buffer(widthArg, heightArg, planesArg))
            } catch (exception: Throwable) {
              PigeonErrors.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
