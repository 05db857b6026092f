/*
 * Stand-in for the Flutter embedding's BinaryMessenger (not served). Messages pass in-process as
 * objects instead of encoded bytes: a handler set on a channel name receives what send() gives,
 * and its reply goes back to the sender's callback (null when no handler is set).
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface BinaryReply {
        void reply(Object reply);
    }

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    void send(String channel, Object message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
