// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.hardware;

public class CameraException extends Exception {
    public CameraException(String message) {
        super(message);
    }
}
