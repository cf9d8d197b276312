// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.error;

import io.fotoapparat.hardware.CameraException;

public interface CameraErrorCallback {
    void onError(CameraException e);
}
