// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.hardware.provider;

public class CameraProviders {
    public static CameraProvider v1() {
        return new CameraProvider("Camera1");
    }
}
