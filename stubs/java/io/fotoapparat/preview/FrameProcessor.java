// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.preview;

public interface FrameProcessor {
    void processFrame(Frame frame);
}
