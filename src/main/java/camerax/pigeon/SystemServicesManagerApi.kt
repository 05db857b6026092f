/*
 * Connects a SystemServicesManager between native code and Dart. Dart can create one, request
 * camera permissions and ask for a temporary file path, while native code forwards camera error
 * descriptions to Dart. Subclasses supply the manager object and do the work. setUp registers
 * three handlers that decode arguments and reply with a value or a wrapped error. The permission
 * handler replies whenever the subclass invokes its callback, while the other two reply before
 * returning. sendOnCameraError needs the manager to be in the instance manager already, for
 * example after Dart created it through the default constructor channel.
 */
package camerax.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugins.camerax.CameraXError

/**
 * Provides access to camera related system services.
 *
 * Handles requests for camera permissions and serves as a proxy for callbacks sent
 * from Android that indicate errors occurred for camera.
 */
abstract class SystemServicesManagerApi(open val pigeonRegistrar: PigeonRegistrar) {
  /** Returns a temporary file path. */
  abstract fun getTempFilePath(
      systemServicesManager: SystemServicesManager,
      prefix: String,
      suffix: String
  ): String
  /** Requests camera permissions on the Android platform. */
  abstract fun requestCameraPermissions(
      systemServicesManager: SystemServicesManager,
      enableAudio: Boolean,
      callback: (Result<ResultValue?>) -> Unit
  )

  /**
   * Forwards an error description to the Dart counterpart of a manager. It never registers the
   * instance; an unknown manager makes the callback fail instead.
   */
  fun sendOnCameraError(
      pigeon_instanceArg: SystemServicesManager,
      errorDescriptionArg: String,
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
    // A callback needs an existing Dart object to call, so an unregistered manager is treated as
    // an error rather than a reason to register it.
    if (!pigeonRegistrar.instanceManager.containsInstance(pigeon_instanceArg)) {
      callback(
          Result.failure(
              CameraXError(
                  "missing-instance-error", "Callback to `SystemServicesManager.onCameraError` failed because native instance was not in the instance manager.", ""
              )
          )
      )
      return
    }

    val binaryMessenger = pigeonRegistrar.binaryMessenger
    val codec = pigeonRegistrar.codec
    val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.SystemServicesManager.onCameraError", codec)
    // The manager object itself goes into the message, so the codec must encode it for Dart. Reply
    // handling matches the other senders: one element is success, more are an error triple, and a
    // non-list reply is a channel error.
    channel.send(listOf(pigeon_instanceArg, errorDescriptionArg)) {
      if (it is List<*>) {
        if (it.size > 1) {
          callback(Result.failure(CameraXError(it[0] as String, it[1] as String, it[2] as String?)))
        } else {
          callback(Result.success(Unit)
          )
        }
      } else {
        callback(Result.failure(PigeonErrors.getError("dev.flutter.pigeon.camera_android_camerax.SystemServicesManager.onCameraError")))
      }
    }
  }

  /**
   * Called once for each default-constructor message to produce the object stored under the
   * identifier Dart chose.
   */
  abstract fun getSystemServicesManager(): SystemServicesManager

  /**
   * Never sends a message. It fails when Dart calls are ignored, succeeds when the manager is
   * already registered, and otherwise fails because, as the error text states, the class has a
   * required callback method.
   */
  fun sendRequestCameraPermissions(
      pigeon_instanceArg: SystemServicesManager,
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
    if (pigeonRegistrar.instanceManager.containsInstance(pigeon_instanceArg)) {
      callback(
          Result.success(Unit)
      )
      return
    }
    
    callback(
        Result.failure(
            CameraXError(
              "new-instance-error", "Attempting to create a new Dart instance of SystemServicesManager, but the class has a nonnull callback method.", ""
            )
        )
    )
    return
  }

  companion object {
    /** Sets up an instance of `SystemServicesManagerApi` to handle messages from the `binaryMessenger`. */
    fun setUp(binaryMessenger: BinaryMessenger, api: SystemServicesManagerApi?) {
      val codec = api.let {it?.pigeonRegistrar?.codec ?: PigeonCodec()}
      run { 
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.SystemServicesManager.pigeon_defaultConstructor", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply -> 
            val args = message as List<Any?>
            // Dart chooses the identifier and sends it as the only argument, and the native object
            // is created and stored under it here.
            val pigeon_identifierArg = args[0].let { it as Long }
            val wrapped: List<Any?> = try {
              // If getSystemServicesManager or registration throws, Dart receives the wrapped
              // error instead of the null success reply.
              api.pigeonRegistrar.instanceManager.addDartCreatedInstance(api.getSystemServicesManager(), pigeon_identifierArg)
              // A one-element list holding null is the success reply for a call that returns
              // nothing.
              listOf(null)
            } catch (exception: Throwable) {
              PigeonErrors.wrapError(exception)
            }
            reply.reply(wrapped)
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run { 
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.SystemServicesManager.requestCameraPermissions", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply -> 
            val args = message as List<Any?>
            val instanceArg = args[0] as SystemServicesManager
            val enableAudioArg = args[1].let { it as Boolean }
            // The reply is sent whenever the subclass invokes this callback, possibly after the
            // handler has returned. A successful result holding null is still wrapped as a
            // success.
            api.requestCameraPermissions(instanceArg, enableAudioArg) { result: Result<ResultValue?> ->
              val error = result.exceptionOrNull()
              if (error != null) {
                // A failed result becomes an error reply built from its exception.
                reply.reply(PigeonErrors.wrapError(error))
              } else {
                reply.reply(PigeonErrors.wrapResult(result.getOrNull()))
              }
            }
          }
        } else {
          channel.setMessageHandler(null)
        }
      }
      run { 
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.camera_android_camerax.SystemServicesManager.getTempFilePath", codec)
        if (api != null) {
          channel.setMessageHandler { message, reply -> 
            val args = message as List<Any?>
            // The manager arrives already decoded by the codec, and prefix and suffix are passed
            // through unchanged to the subclass.
            val instanceArg = args[0] as SystemServicesManager
            val prefixArg = args[1].let { it as String }
            val suffixArg = args[2].let { it as String }
            val wrapped: List<Any?> = try {
              listOf(api.getTempFilePath(instanceArg, prefixArg, suffixArg))
            } catch (exception: Throwable) {
              // Any Throwable from getTempFilePath becomes an error reply rather than leaving
              // Dart's request unanswered.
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
