/*
 * Stand-in for CameraX's ImageProxy (not served): only its PlaneProxy, one plane of an image with
 * its pixel buffer, row stride and pixel stride.
 */
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy {
    interface PlaneProxy {
        ByteBuffer getBuffer();

        int getRowStride();

        int getPixelStride();
    }
}
