package io.flutter.plugins.camerax

/** An error with the code, message and details that a pigeon error reply carries to Dart. */
class CameraXError(
    val code: String,
    override val message: String?,
    val details: Any?
) : Throwable(message)
