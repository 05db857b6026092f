/*
 * Stand-in for CameraX's CameraInfo (not served; no camera runs here): it holds the values its
 * maker gives it, and the getters read them back.
 */
package androidx.camera.core;

public class CameraInfo {
    private final Object cameraState;
    private final Object zoomState;
    private final ExposureState exposureState;
    private final int sensorRotationDegrees;

    public CameraInfo(Object cameraState, Object zoomState, ExposureState exposureState,
            int sensorRotationDegrees) {
        this.cameraState = cameraState;
        this.zoomState = zoomState;
        this.exposureState = exposureState;
        this.sensorRotationDegrees = sensorRotationDegrees;
    }

    public Object getCameraState() {
        return cameraState;
    }

    public Object getZoomState() {
        return zoomState;
    }

    public ExposureState getExposureState() {
        return exposureState;
    }

    public int getSensorRotationDegrees() {
        return sensorRotationDegrees;
    }
}
