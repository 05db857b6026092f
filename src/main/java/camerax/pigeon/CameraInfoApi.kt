/*
 * Bridges CameraX camera information between native code and Dart over Flutter message channels.
 * Subclasses supply the five queries. sendNewInstance calls three of them to announce a camera to
 * Dart, packing its identifier, sensor rotation, camera info data and exposure state into one
 * message. setUp registers handlers that let Dart ask for the camera state and zoom state of an
 * instance it already holds, replying with the value or a wrapped error. Both directions read the
 * registrar's instance manager, codec and messenger.
 */
package camerax.pigeon

import androidx.camera.core.CameraInfo
import androidx.camera.core.ExposureState
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugins.camerax.CameraXError

/**
 * Represents the information for a particular camera on an Android device.
 */
abstract class CameraInfoApi(open val pigeonRegistrar: PigeonRegistrar) {
  /** Exposure state of this camera info instance. */
  abstract fun getExposureState(pigeon_instance: CameraInfo): ExposureState

  /** Camera state of this camera info instance. */
  abstract fun getCameraState(pigeon_instance: CameraInfo): LiveDataWrapper.LiveDataValue

  /** Zoom state of this camera info instance. */
  abstract fun getZoomState(pigeon_instance: CameraInfo): LiveDataWrapper.LiveDataValue

  /**
   * Supplies the value sent as the third element of the new-instance message; no setUp handler
   * exposes it to Dart.
   */
  abstract fun getCameraInfoData(pigeon_instance: CameraInfo): CameraStateWrapper

  /** Sensor rotation in degrees of this camera info instance. */
  abstract fun getSensorRotation(pigeon_instance: CameraInfo): Long

  /**
   * Reports through callback whether Dart now knows this CameraInfo: failure when Dart calls are
   * switched off, immediate success when the instance manager already holds it, and otherwise the
   * outcome of Dart's reply.
   */
  fun sendNewInstance(
      pigeon_instanceArg: CameraInfo,
      callback: (Result<Unit>) -> Unit
  ) {
    // When the registrar ignores Dart calls, the callback fails at once and no identifier is
    // allocated for the object.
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
    // An object already in the instance manager is reported as success without sending, so a
    // second creation message is never built for it.
    if (pigeonRegistrar.instanceManager.containsInstance(pigeon_instanceArg)) {
      callback(
          Result.success(Unit)
      )
      return
    }
    // The object is registered before any getter runs or the message goes out, so its identifier
    // exists even if sending fails; an exception from the three getters propagates to the caller
    // instead of reaching callback.
    val instanceIdentifier = pigeonRegistrar.instanceManager.getIdentifierForStrongReference(pigeon_instanceArg)
    val sensorRotationDegreesArg = getSensorRotation(pigeon_instanceArg)
    val cameraInfoDataArg = getCameraInfoData(pigeon_instanceArg)
    val exposureStateArg = getExposureState(pigeon_instanceArg)
    val binaryMessenger = pigeonRegistrar.binaryMessenger
    val codec = pigeonRegistrar.codec
    val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.CameraInfo.pigeon_newInstance", codec)
    // Dart replies with a list: one element means success, while more than one carries an error's
    // code, message and details. Any non-list reply, such as null when nothing answered on the
    // channel, becomes a channel error.
    channel.send(listOf(instanceIdentifier, sensorRotationDegreesArg, cameraInfoDataArg, exposureStateArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(CameraXError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit)
          )
        }
      } else {
        callback(Result.failure(PigeonErrors.getError("dev.flutter.pigeon.camera_android_camerax.CameraInfo.pigeon_newInstance")))
      }
    }
  }

  companion object {
    /** Sets up an instance of `CameraInfoApi` to handle messages from the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: CameraInfoApi?) {
      // With no api the handlers are only being removed, so a default codec is sufficient.
      val codec = api.let {it?.pigeonRegistrar?.codec ?: PigeonCodec()}
      run { 
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.CameraInfo.getCameraState", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply -> 
            val args = message as List<Any?>
            // For this cast to succeed, the codec must already have turned the identifier Dart
            // sent into the native CameraInfo.
            val pigeon_instanceArg = args[0] as CameraInfo
            val wrapped: List<Any?> = try {
              listOf(api.getCameraState(pigeon_instanceArg))
            } catch (exception: Throwable) {
              // Any Throwable, not just exceptions, becomes an error reply, so Dart receives an
              // answer on every call.
              PigeonErrors.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          // A null api clears the handler, so this channel stops answering requests.
          channel.setMessageHandler(null)
        }
      }
      run { 
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.CameraInfo.getZoomState", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply -> 
            val args = message as List<Any?>
            val pigeon_instanceArg = args[0] as CameraInfo
            val wrapped: List<Any?> = try {
              listOf(api.getZoomState(pigeon_instanceArg))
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
