// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat;

import android.util.Range;
import android.util.Size;

import io.fotoapparat.error.CameraErrorCallback;
import io.fotoapparat.hardware.provider.CameraProvider;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.selector.SelectorFunction;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.view.CameraView;

public class FotoapparatBuilder {

    CameraProvider cameraProvider;
    CameraView cameraView;
    SelectorFunction<LensPosition> lensPosition;
    SelectorFunction<Size> photoSize;
    SelectorFunction<FocusMode> focusMode;
    SelectorFunction<Flash> flash;
    SelectorFunction<Range<Integer>> previewFpsRange;
    SelectorFunction<Integer> sensorSensitivity;
    Logger logger;
    CameraErrorCallback cameraErrorCallback;

    public FotoapparatBuilder cameraProvider(CameraProvider cameraProvider) {
        this.cameraProvider = cameraProvider;
        return this;
    }

    public FotoapparatBuilder into(CameraView cameraView) {
        this.cameraView = cameraView;
        return this;
    }

    /** The solid-colour preview looks the same at any scale. */
    public FotoapparatBuilder previewScaleType(ScaleType scaleType) {
        return this;
    }

    public FotoapparatBuilder photoSize(SelectorFunction<Size> selector) {
        photoSize = selector;
        return this;
    }

    public FotoapparatBuilder lensPosition(SelectorFunction<LensPosition> selector) {
        lensPosition = selector;
        return this;
    }

    public FotoapparatBuilder focusMode(SelectorFunction<FocusMode> selector) {
        focusMode = selector;
        return this;
    }

    public FotoapparatBuilder flash(SelectorFunction<Flash> selector) {
        flash = selector;
        return this;
    }

    public FotoapparatBuilder previewFpsRange(SelectorFunction<Range<Integer>> selector) {
        previewFpsRange = selector;
        return this;
    }

    public FotoapparatBuilder sensorSensitivity(SelectorFunction<Integer> selector) {
        sensorSensitivity = selector;
        return this;
    }

    /** The solid-colour preview gives no frames to process. */
    public FotoapparatBuilder frameProcessor(FrameProcessor frameProcessor) {
        return this;
    }

    public FotoapparatBuilder logger(Logger logger) {
        this.logger = logger;
        return this;
    }

    public FotoapparatBuilder cameraErrorCallback(CameraErrorCallback callback) {
        cameraErrorCallback = callback;
        return this;
    }

    /**
     * Nothing is defaulted or checked here, unlike Fotoapparat, whose builder starts with
     * selectors such as the back lens and flash off. Any selector left unset makes the Fotoapparat
     * constructor throw a NullPointerException when it calls select on it.
     */
    public Fotoapparat build() {
        return new Fotoapparat(this);
    }
}
