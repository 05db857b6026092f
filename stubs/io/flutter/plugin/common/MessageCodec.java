/*
 * Stand-in for Flutter's MessageCodec (not served). The in-process BinaryMessenger passes objects
 * as they are, so a codec here only names the message type of a channel.
 */
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
