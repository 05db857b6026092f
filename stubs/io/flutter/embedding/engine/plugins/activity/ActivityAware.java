/*
 * Stand-in for the Flutter embedding's ActivityAware (not served): a plug-in that is told when the
 * engine's activity is attached and detached.
 */
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
