package camerax.pigeon

/** The values the pigeon APIs hand to Dart, in their plainest form. */
class LiveDataWrapper {
  /** The current value of an observed camera property. */
  class LiveDataValue(val value: Any?)
}

/** The camera state sent with a new CameraInfo instance. */
class CameraStateWrapper(val cameraState: Any?)

/** A native image that Dart can refer to. */
class ImageProxyInstance

/** The native side of Dart's SystemServicesManager. */
class SystemServicesManager

/** Why a camera permission request was refused. */
class ResultValue(val code: String, val description: String)
