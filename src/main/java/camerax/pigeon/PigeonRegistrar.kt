package camerax.pigeon

import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugins.camerax.CameraXError
import java.util.IdentityHashMap

/** What every pigeon API of the plug-in shares: the messenger, the codec and the instances. */
class PigeonRegistrar(val binaryMessenger: BinaryMessenger) {
  val codec = PigeonCodec()
  val instanceManager = PigeonInstanceManager()
  /** While set, each call to Dart fails with ignore-calls-error instead of being sent. */
  var ignoreCallsToDart = false
}

/** The codec of the pigeon channels; messages pass in-process, so it carries them as they are. */
class PigeonCodec : MessageCodec<Any?>

/**
 * Keeps native instances by identifier. Identifiers made on this side start at 65536, below which
 * Dart chooses its own.
 */
class PigeonInstanceManager {
  private val identifiers = IdentityHashMap<Any, Long>()
  private val instances = HashMap<Long, Any>()
  private var nextIdentifier = 65536L

  @Synchronized
  fun containsInstance(instance: Any?): Boolean = instance != null && identifiers.containsKey(instance)

  /** Holds the instance strongly; asking again for the same instance gives the same identifier. */
  @Synchronized
  fun getIdentifierForStrongReference(instance: Any): Long {
    identifiers[instance]?.let { return it }
    while (instances.containsKey(nextIdentifier)) nextIdentifier++
    val identifier = nextIdentifier++
    add(instance, identifier)
    return identifier
  }

  @Synchronized
  fun addDartCreatedInstance(instance: Any, identifier: Long) {
    require(identifier >= 0 && !instances.containsKey(identifier)) {
      "Identifier $identifier is negative or already in use."
    }
    add(instance, identifier)
  }

  private fun add(instance: Any, identifier: Long) {
    identifiers[instance] = identifier
    instances[identifier] = instance
  }
}

object PigeonErrors {
  fun getError(channelName: String): CameraXError =
      CameraXError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")

  fun wrapResult(result: Any?): List<Any?> = listOf(result)

  fun wrapError(exception: Throwable): List<Any?> =
      if (exception is CameraXError) {
        listOf(exception.code, exception.message, exception.details)
      } else {
        listOf(exception.javaClass.simpleName, exception.toString(), Log.getStackTraceString(exception))
      }
}
