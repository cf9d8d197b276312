/*
 * Wraps the activity so the selfie screen can ask whether the camera permission is granted. The
 * shown code only checks the permission and never requests it.
 */
package co.evrato.mercury.selfie;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Answers permission questions for the selfie screen's activity.
 */
public class PermissionsDelegate {

	private final Activity activity;

	public PermissionsDelegate(Activity activity) {
		this.activity = activity;
	}

	public boolean hasCameraPermission() {
		return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED;
	}
}
