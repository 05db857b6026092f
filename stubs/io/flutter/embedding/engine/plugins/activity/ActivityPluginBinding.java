/*
 * Stand-in for the Flutter embedding's ActivityPluginBinding (not served): the attached activity
 * and the permission-result listeners a plug-in adds.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

public interface ActivityPluginBinding {
    Activity getActivity();

    void addRequestPermissionsResultListener(RequestPermissionsResultListener listener);
}
