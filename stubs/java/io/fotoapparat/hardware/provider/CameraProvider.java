// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.hardware.provider;

/** The Android camera API that a camera is driven through. */
public class CameraProvider {

    private final String name;

    CameraProvider(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
