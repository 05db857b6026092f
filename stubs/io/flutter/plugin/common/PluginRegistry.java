/*
 * Stand-in for Flutter's plugin-side PluginRegistry (not served): only the listener that the
 * Flutter activity hands its permission results to.
 */
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
