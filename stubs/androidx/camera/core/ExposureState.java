/*
 * Stand-in for CameraX's ExposureState (not served): a camera's exposure state, passed on as it is.
 */
package androidx.camera.core;

public class ExposureState {
}
