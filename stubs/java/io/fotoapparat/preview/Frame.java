// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.preview;

/** A preview frame; the stand-in's solid-colour preview produces none. */
public class Frame {
}
