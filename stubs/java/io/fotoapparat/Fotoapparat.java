// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat;

import android.content.Context;
import android.graphics.Color;
import android.util.Range;
import android.util.Size;

import io.fotoapparat.error.CameraErrorCallback;
import io.fotoapparat.hardware.CameraException;
import io.fotoapparat.hardware.provider.CameraProvider;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.update.UpdateRequest;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraView;

import java.util.Arrays;
import java.util.List;

/**
 * One camera of a fixed device with a front and a back lens, a 1600x1200 sensor, auto and fixed
 * focus and a flash. Its preview is the lens colour shown in the CameraView, and each picture is a
 * bitmap of that colour.
 */
public class Fotoapparat {

    static final List<LensPosition> LENS_POSITIONS = Arrays.asList(LensPosition.FRONT, LensPosition.BACK);
    static final List<Size> PHOTO_SIZES = Arrays.asList(new Size(1600, 1200), new Size(1280, 720), new Size(640, 480));
    static final List<FocusMode> FOCUS_MODES = Arrays.asList(FocusMode.AUTO, FocusMode.FIXED);
    static final List<Flash> FLASH_MODES = Arrays.asList(Flash.OFF, Flash.ON);
    static final List<Range<Integer>> FPS_RANGES = Arrays.asList(new Range<>(15, 30), new Range<>(30, 30));
    static final List<Integer> SENSOR_SENSITIVITIES = Arrays.asList(100, 200, 400, 800);

    private final CameraProvider cameraProvider;
    private final CameraView cameraView;
    private final LensPosition lensPosition;
    private final Size photoSize;
    private final FocusMode focusMode;
    private final Range<Integer> fpsRange;
    private final Integer sensorSensitivity;
    private final Logger logger;
    private final CameraErrorCallback cameraErrorCallback;
    private Flash flash;

    Fotoapparat(FotoapparatBuilder b) {
        cameraProvider = b.cameraProvider;
        cameraView = b.cameraView;
        lensPosition = b.lensPosition.select(LENS_POSITIONS);
        photoSize = b.photoSize.select(PHOTO_SIZES);
        focusMode = b.focusMode.select(FOCUS_MODES);
        flash = b.flash.select(FLASH_MODES);
        fpsRange = b.previewFpsRange.select(FPS_RANGES);
        sensorSensitivity = b.sensorSensitivity.select(SENSOR_SENSITIVITIES);
        logger = b.logger;
        cameraErrorCallback = b.cameraErrorCallback;
    }

    /**
     * The context is ignored in this stub, unlike Fotoapparat, whose builder keeps it to reach the
     * device's cameras.
     */
    public static FotoapparatBuilder with(Context context) {
        return new FotoapparatBuilder();
    }

    public boolean isAvailable() {
        return lensPosition != null;
    }

    void start() {
        if (!isAvailable()) {
            cameraErrorCallback.onError(new CameraException("No camera at the selected lens position"));
            return;
        }
        cameraView.setBackgroundColor(colour());
        logger.log(cameraProvider + " " + lensPosition + " camera started: photo " + photoSize + ", focus "
                + focusMode + ", flash " + flash + ", fps " + fpsRange + ", ISO " + sensorSensitivity);
    }

    void stop() {
        cameraView.setBackgroundColor(Color.BLACK);
        logger.log(lensPosition + " camera stopped");
    }

    /**
     * Only a log line is written in this stub, whereas Fotoapparat asks the running camera to
     * focus.
     */
    public void autoFocus() {
        logger.log(lensPosition + " camera focusing, mode " + focusMode);
    }

    public void updateParameters(UpdateRequest request) {
        if (request.flash != null) {
            flash = request.flash.select(FLASH_MODES);
        }
        logger.log(lensPosition + " camera flash " + flash);
    }

    public PhotoResult takePicture() {
        logger.log(lensPosition + " camera taking a picture, flash " + flash);
        return new PhotoResult(photoSize, colour(), lensPosition == LensPosition.FRONT ? 270 : 90);
    }

    private int colour() {
        return lensPosition == LensPosition.FRONT ? 0xFF3F51B5 : 0xFF00897B;
    }
}
