package co.evrato.mercury.util;

import android.app.Activity;
import android.view.OrientationEventListener;

/**
 * Reports the device's orientation as "portrait", "landscape", "reverse-portrait" or
 * "reverse-landscape", once each time it changes. The sensor gives degrees clockwise from the
 * natural (portrait) position, so a turn to 270 degrees is normal landscape.
 */
public class OrientationManager extends OrientationEventListener {

    public interface OrientationListener {
        void onOrientationChange(String screenOrientation);
    }

    private static final String[] ORIENTATIONS =
            {"portrait", "reverse-landscape", "reverse-portrait", "landscape"};

    private final OrientationListener listener;
    private String screenOrientation;

    public OrientationManager(Activity activity, int rate, OrientationListener listener) {
        super(activity, rate);
        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // Each orientation covers the 90 degrees centred on it.
        String orientation = ORIENTATIONS[(degrees + 45) / 90 % 4];
        if (!orientation.equals(screenOrientation)) {
            screenOrientation = orientation;
            listener.onOrientationChange(orientation);
        }
    }
}
