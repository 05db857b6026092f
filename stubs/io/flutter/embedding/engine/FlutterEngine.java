/*
 * Stand-in for the Flutter engine (not served; no Dart runs here). It owns an in-process
 * BinaryMessenger, the Dart side's place: send() hands a message to the handler set on the
 * channel name and its reply to the sender's callback, or null when no handler is set. Plug-ins
 * added through getPlugins() are attached with the application context and that messenger.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlutterEngine {
    private final Map<String, BinaryMessenger.BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    private final BinaryMessenger dartExecutor = new BinaryMessenger() {
        @Override
        public void send(String channel, Object message, BinaryReply callback) {
            BinaryMessageHandler handler = handlers.get(channel);
            if (handler == null) {
                callback.reply(null);
            } else {
                handler.onMessage(message, callback);
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    };
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(
                new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
    }

    public BinaryMessenger getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public void destroy() {
        plugins.removeAll();
    }
}
