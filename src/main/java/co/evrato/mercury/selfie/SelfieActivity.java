/*
 * Runs a camera screen with swipeable filter overlays: onCreate reads a JSON filter list and texts
 * from the launching intent, prefetches each filter image and feeds the filters to a ViewPager
 * over the preview. The switch and flash buttons stay disabled until the user swipes the hint
 * away, and capture ignores presses while the hint shows. Front and back camera instances share
 * one CameraView through a switcher; the camera starts once permissions are granted, stops in
 * onPause and is rebuilt in onResume. A capture is scaled, saved by a background task and opened
 * in PreviewActivity with the selected filter's URL.
 */
package co.evrato.mercury.selfie;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selfie.selfie.R;
import com.squareup.picasso.Picasso;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.FotoapparatSwitcher;
import io.fotoapparat.error.CameraErrorCallback;
import io.fotoapparat.hardware.CameraException;
import io.fotoapparat.hardware.provider.CameraProviders;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.selector.FlashSelectors;
import io.fotoapparat.parameter.update.UpdateRequest;
import io.fotoapparat.photo.BitmapPhoto;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.result.PendingResult;
import io.fotoapparat.view.CameraView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static io.fotoapparat.log.Loggers.fileLogger;
import static io.fotoapparat.log.Loggers.logcat;
import static io.fotoapparat.log.Loggers.loggers;
import static io.fotoapparat.parameter.selector.AspectRatioSelectors.standardRatio;
import static io.fotoapparat.parameter.selector.FlashSelectors.off;
import static io.fotoapparat.parameter.selector.FlashSelectors.on;
import static io.fotoapparat.parameter.selector.FocusModeSelectors.autoFocus;
import static io.fotoapparat.parameter.selector.FocusModeSelectors.fixed;
import static io.fotoapparat.parameter.selector.LensPositionSelectors.lensPosition;
import static io.fotoapparat.parameter.selector.PreviewFpsRangeSelectors.rangeWithHighestFps;
import static io.fotoapparat.parameter.selector.Selectors.firstAvailable;
import static io.fotoapparat.parameter.selector.SensorSensitivitySelectors.highestSensorSensitivity;
import static io.fotoapparat.parameter.selector.SizeSelectors.biggestSize;
import static io.fotoapparat.result.transformer.SizeTransformers.scaled;

public class SelfieActivity extends AppCompatActivity {

	private static String TAG = "SelfieActivity";

	private FotoapparatSwitcher switcher;

	private Fotoapparat backCamera;
	private Fotoapparat frontCamera;

	private CameraView cameraView;

	/**
	 * True between startCamera and stopCamera; keeps startCamera from building new cameras when it
	 * is reached again while running.
	 */
	private boolean cameraStarted;

	/**
	 * Set in onCreate from the delegate and again when the request result grants everything;
	 * onResume and stopCamera act only when it is true.
	 */
	private boolean permissionsGranted;

	private final PermissionsDelegate permissionsDelegate = new PermissionsDelegate(this);

	private boolean flashOn = false;

	/**
	 * While true, flash clicks are ignored, so flash only changes on the back camera.
	 */
	private boolean frontCameraActive = false;

	/**
	 * Written by SavePhotoTask in the background and read again in onPostExecute for the preview
	 * path.
	 */
	private File photoFile;
	private ViewPager filterPager;
	private ImageView flashButton;
	private ImageView captureButton;
	private View switchCameraButton;

	private View hintLayout;

	/**
	 * X of the last ACTION_DOWN while the hint shows, in pixels, used to measure the swipe.
	 */
	private float touchStartX;

	/**
	 * Lets onPageScrolled report the initially shown page once.
	 */
	private Boolean initialPageScroll = true;

	private ArrayList<Filter> filters = new ArrayList<>();

	private boolean tablet;

	/**
	 * Passed to PreviewActivity: 2 while the front camera is active, 1 for the back one;
	 * PreviewActivity runs the bitmap through ImageHelper.flip for 2.
	 */
	private int cameraType = 2;

	private FilterPagerAdapter filterAdapter;

	private String selfieShareText;
	private String shareLabelText;
	private String saveLabelText;

	/**
	 * Intent extra keys; SELFIE_URLS holds the filter list as a JSON array string, and the text
	 * extras are passed on to PreviewActivity.
	 */
	public static final String SELFIE_URLS = "SELFIE_URLS";
	public static final String SELFIE_SHARE_TEXT = "SELFIE_SHARE_TEXT";
	public static final String SAVE_LABEL_TEXT = "SAVE_LABEL_TEXT";
	public static final String SHARE_LABEL_TEXT = "SHARE_LABEL_TEXT";
	public static final String SWIPE_HINT_TEXT = "SWIPE_HINT_TEXT";

	public static final String FILTER_LABEL = "FILTER_LABEL";
	public static final String GOOGLE_ANALYTICS_CATEGORY = "GOOGLE_ANALYTICS_CATEGORY";
	public static final String ACTION_GOOGLE_ANALYTICS = "ACTION_GOOGLE_ANALYTICS";

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// While the hint shows, a horizontal swipe of more than 150 px in either direction
		// dismisses it: down at x=100 and up at x=300 gives 200 and dismisses, up at x=200 gives
		// 100 and does not.
		if (hintLayout.getVisibility() == View.VISIBLE) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartX = ev.getX();
					break;
				case MotionEvent.ACTION_UP:
					float swipeDistance = ev.getX() - touchStartX;
					if (Math.abs(swipeDistance) > 150) {
						hintLayout.setVisibility(View.GONE);
						filterPager.setVisibility(View.VISIBLE);

						//resume
						switchCameraButton.setEnabled(true);
						captureButton.setEnabled(true);
						flashButton.setEnabled(true);
					}
					break;

			}
		}


		// Every event still goes through normal dispatch, so the pager also receives the swipe.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The tablet flag selects landscape or portrait here and, later, whether tablet or phone
		// filter URLs are used.
		tablet = getResources().getBoolean(R.bool.isTablet);



		if (tablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_main);

		cameraView = findViewById(R.id.camera);

		hintLayout = findViewById(R.id.hint_layout);
		TextView hintlabel = findViewById(R.id.hint_label);


		// Read before the runtime request below; onResume starts the camera only when this is
		// true.
		permissionsGranted = permissionsDelegate.hasCameraPermission();





		captureButton = findViewById(R.id.cameraBtn);
		captureButton.setOnClickListener
				(captureClickListener);
		captureButton.setOnTouchListener(touchFeedbackListener);


		switchCameraButton = findViewById(R.id.switchCameraBtn);
		switchCameraButton.setOnClickListener
				(switchCameraClickListener);
		switchCameraButton.setOnTouchListener(touchFeedbackListener);

		flashButton = findViewById(R.id.flashBtn);
		flashButton.setOnClickListener
				(flashClickListener);
		flashButton.setOnTouchListener(touchFeedbackListener);

		// Controls start disabled; startCamera may enable capture before the hint is dismissed,
		// but its click handler ignores presses while the hint shows.
		switchCameraButton.setEnabled(false);
		captureButton.setEnabled(false);
		flashButton.setEnabled(false);

		ImageView backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener
				(backClickListener);
		backButton.setOnTouchListener(touchFeedbackListener);

		Intent intent = getIntent();
		if (intent != null) {
			String urls =
					intent.getStringExtra
							(SELFIE_URLS);
			selfieShareText = intent.getStringExtra(SelfieActivity.SELFIE_SHARE_TEXT);
			shareLabelText = intent.getStringExtra(SelfieActivity.SHARE_LABEL_TEXT);
			saveLabelText = intent.getStringExtra(SelfieActivity.SAVE_LABEL_TEXT);

			hintlabel.setText(intent.getStringExtra(SelfieActivity.SWIPE_HINT_TEXT));



			if (urls != null) {
				filters = parseFilters(urls);


				// Picasso fetch downloads each filter image into its cache without a target, so
				// later loads of the same URL can be served from the cache.
				for (Iterator<Filter> i = filters.iterator(); i.hasNext();) {
					Filter filter = i.next();
					String url = tablet ? filter.getTabletUrl() : filter.getPhoneUrl();
					url = ImageHelper.fixUrl(url);

					Picasso.with(this)
							.load(url)
							.fetch();
				}

			} else {
				// finish() does not return, so the rest of onCreate still runs and builds the
				// pager from the empty list.
				finish();
			}
		} else {
			finish();
		}

		filterAdapter = new FilterPagerAdapter(this, filters, tablet);


		filterPager = findViewById(R.id.view_pager);
		filterPager.setAdapter
				(filterAdapter);

		// Keeps every filter page attached while off screen, however many filters were parsed.
		filterPager.setOffscreenPageLimit
				(filterAdapter.getCount());


		filterPager.setClipChildren(false);
		filterPager.addOnPageChangeListener(pageChangeListener);

		// From Android M on, permissions are checked at run time and the camera starts only once
		// both are granted; older versions start it directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestCameraPermissions();

		}else {
			startCamera();
		}
	}

	/**
	 * Builds fresh camera instances on each start, because stopCamera clears cameraStarted. The
	 * capture button is re-enabled here, which is what makes it usable again after returning from
	 * the preview, when onResume calls this.
	 */
	private void startCamera() {
		if(!cameraStarted){
			initCameras();

			setupFocusOnLongPress();
			setupSwitchButton();

			setupFlashButton();

			switcher.start();

			if(!captureButton.isEnabled()){
				captureButton.setEnabled(true);
			}
			cameraStarted = true;
		}
	}

	/**
	 * Always starts on the front camera with flash reset, so after each resume the screen is back
	 * on the front lens even if the back one was active before.
	 */
	private void initCameras() {
		frontCamera = createFotoapparat(LensPosition.FRONT);
		backCamera = createFotoapparat(LensPosition.BACK);

		switcher = FotoapparatSwitcher.withDefault(frontCamera);
		cameraType = 2;
		resetFlashIcon();
		frontCameraActive = true;
	}

	private void resetFlashIcon(){
		flashOn = false;
		flashButton.setColorFilter(ContextCompat.getColor(this, R.color.flash_off));
	}

	/**
	 * Sets its own click handler on the flash button, replacing the one attached in onCreate.
	 */
	private void setupFlashButton() {
		ImageView flashButton = findViewById(R.id.flashBtn);
		flashButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The state flips first so the update request and the icon color both use the new
				// value.
				if(!frontCameraActive){
					flashOn = !flashOn;

					switcher.getCurrentFotoapparat().updateParameters(
							UpdateRequest.builder()
									.flash(
											flashOn ?
													FlashSelectors.on() :
													FlashSelectors.off()
									)
									.build()
					);

					SelfieActivity.this.flashButton.setColorFilter(flashOn ?
							ContextCompat.getColor(SelfieActivity.this, R.color
									.flash_on) : ContextCompat.getColor(SelfieActivity.this, R
							.color.flash_off));
				}
			}
		});
	}

	private void setupSwitchButton() {
		View switchButton = findViewById(R.id.switchCameraBtn);
		// Shown only when both the front and back lenses report available.
		switchButton.setVisibility(hasMultipleCameras() ? View.VISIBLE : View.GONE);

		bindSwitchCameraClick(switchButton);
	}

	private void bindSwitchCameraClick(View switchBtn) {
		switchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchCamera();
			}
		});
	}

	/**
	 * A long press on the filter pager triggers a one-off autofocus on the active camera;
	 * returning true consumes the press.
	 */
	private void setupFocusOnLongPress() {
		filterPager.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				switcher.getCurrentFotoapparat().autoFocus();
				return true;
			}
		});
	}

	private boolean hasMultipleCameras() {
		return frontCamera.isAvailable() && backCamera.isAvailable();
	}

	/**
	 * Both instances render into the same CameraView. The selectors pick the biggest photo size at
	 * a standard ratio, autofocus if available or else fixed focus, flash off in preference to on,
	 * the highest preview fps range and the highest sensor sensitivity. Camera errors are logged
	 * and shown to the user as a toast.
	 */
	private Fotoapparat createFotoapparat(LensPosition position) {
		return Fotoapparat
				.with(this)
				.cameraProvider(CameraProviders.v1())
				.into(cameraView)
				.previewScaleType(ScaleType.CENTER_CROP)
				.photoSize(standardRatio(biggestSize()))
				.lensPosition(lensPosition(position))
				.focusMode(firstAvailable(
						autoFocus(),
						fixed()
				))
				.flash(firstAvailable(
						off(),
						on()
				))
				.previewFpsRange(rangeWithHighestFps())
				.sensorSensitivity(highestSensorSensitivity())
				.frameProcessor(new EmptyFrameProcessor())
				.logger(loggers(
						logcat(),
						fileLogger(this)
				))
				.cameraErrorCallback(new CameraErrorCallback() {
					@Override
					public void onError(CameraException e) {
						Log.e(TAG, "CameraException: " + e.toString());
						Toast.makeText(SelfieActivity.this, R.string.camera_generic_error,
								Toast.LENGTH_LONG).show();
					}
				})
				.build();
	}

	/**
	 * Scales the photo to half size, compresses it to JPEG at quality 90 and hands the bytes with
	 * the lens rotation to SavePhotoTask, which writes them off the main thread.
	 */
	private void takePhoto() {
		switcher
				.getCurrentFotoapparat()
				.takePicture()
				.toBitmap(scaled(0.5f))
				.whenAvailable(new PendingResult.Callback<BitmapPhoto>() {
					@Override
					public void onResult(BitmapPhoto result) {

						ByteArrayOutputStream stream = new ByteArrayOutputStream();

						result.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

						byte[] byteArray = stream.toByteArray();
						new SavePhotoTask(result.rotationDegrees).execute(byteArray);
					}
				});
	}

	/**
	 * Receives each preview frame and does nothing with it.
	 */
	class EmptyFrameProcessor implements FrameProcessor {

		@Override
		public void processFrame(Frame frame) {

		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			// The first scroll callback at rest (offset 0) stands in for a selection of page 0, so
			// that page is also reported, once.
			if(initialPageScroll && positionOffset == 0 && positionOffsetPixels == 0){
				onPageSelected(0);
				initialPageScroll = false;
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Each selected page sends a Filter selection event with the filter caption as the
			// label.
			String caption = filterAdapter.getFilter(position).getCaption();

			GASelfieFiltersHelper.sendAnalytics(getApplicationContext(), "Filter selection", caption);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Toggles by comparing with the front instance; switching to front also clears the flash state
	 * and icon, so the back camera always starts with flashOn false.
	 */
	private void switchCamera() {
		if (switcher.getCurrentFotoapparat() == frontCamera) {
			switcher.switchTo(backCamera);
			cameraType = 1;
			frontCameraActive = false;
		} else {
			switcher.switchTo(frontCamera);
			cameraType = 2;
			resetFlashIcon();
			frontCameraActive = true;
		}
	}

	private View.OnClickListener switchCameraClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener captureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored while the hint shows; the button then stays disabled until SavePhotoTask
			// fails or startCamera runs again on return from the preview.
			if (hintLayout.getVisibility() != View.VISIBLE) {
				takePhoto();
				captureButton.setEnabled(false);
			}
		}
	};

	private View.OnClickListener flashClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};

	/**
	 * Expects a JSON array of objects, each with caption, url and tablet_url strings. A parse
	 * error ends the loop and keeps the filters read so far: if the third object lacks tablet_url,
	 * the first two are returned; text that is not a JSON array returns an empty list.
	 */
	private ArrayList<Filter> parseFilters(String urls) {

		ArrayList<Filter> filterList = new ArrayList<>();

		try {

			JSONArray jsonFilters = new JSONArray(urls);

			for (int i = 0; i < jsonFilters.length(); i++) {
				JSONObject jsonFilter = jsonFilters.getJSONObject(i);

				String caption = jsonFilter.getString("caption");
				String filterURL = jsonFilter.getString("url");
				String tabletFilterURL = jsonFilter.getString("tablet_url");

				filterList.add(new Filter(caption, filterURL, tabletFilterURL));
			}
		} catch (JSONException e) {
			Log.e("json parser exception", "e = " + e.toString());

		}

		return filterList;

	}

	/**
	 * Writes the JPEG to photo.jpg in external storage, replacing the previous capture. It then
	 * re-reads it downsampled toward 720x1280, rotates it upright and rewrites it at quality 100.
	 * The result is the photo's path, or null when it could not be written.
	 */
	class SavePhotoTask extends AsyncTask<byte[], String, String> {

		int rotationDegrees;

		SavePhotoTask(int rotationDegrees) {
			this.rotationDegrees = rotationDegrees;
		}

		@Override
		protected String doInBackground(byte[]... jpeg) {
			photoFile = new File(Environment.getExternalStorageDirectory(), "photo.jpg");

			if (photoFile.exists()) {
				photoFile.delete();
			}

			try {
				// The raw JPEG is written first so ImageHelper can decode a downsampled copy from
				// the file.
				FileOutputStream fos = new FileOutputStream(photoFile.getPath());

				fos.write(jpeg[0]);
				fos.close();

				Matrix matrix = new Matrix();

				// Rotates by 360 minus the reported degrees: 90 gives 270, 270 gives 90, 180 stays
				// 180 and 0 gives a full turn, so no change; any other value leaves the matrix as
				// the identity.
				if (rotationDegrees == 90){
					matrix.postRotate(270);
				}
				if (rotationDegrees == 0) {
					matrix.postRotate(360);
				}
				if (rotationDegrees == 180) {
					matrix.postRotate(180);
				}
				if (rotationDegrees == 270) {
					matrix.postRotate(90);
				}

				Bitmap bm = ImageHelper.decodeSampledBitmapFromFile
						(photoFile.getAbsolutePath(), 720, 1280);

				// The last argument enables filtering, which smooths pixels while the image is
				// rotated.
				Bitmap rotated = Bitmap.createBitmap(
						bm, 0, 0, bm.getWidth(), bm.getHeight(),
						matrix, true);

				try {
					// Overwrites the same file with the rotated image; a failure here returns null
					// so onPostExecute reports the error.
					FileOutputStream fOut = new FileOutputStream(photoFile.getPath());
					rotated.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				return photoFile.getAbsolutePath();
			} catch (IOException e) {
				Log.e(TAG, "exeption =", e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String path) {
			super.onPostExecute(path);
			// Null when the photo could not be written: the camera stays open to try again.
			if (path == null) {
				Toast.makeText(SelfieActivity.this, R.string.camera_generic_error, Toast.LENGTH_LONG).show();
				captureButton.setEnabled(true);
				return;
			}

			// Uses the page showing when the task finishes, which may differ from the page shown
			// when capture was pressed.
			Filter filter = filterAdapter.getFilter(filterPager.getCurrentItem());

			Intent previewIntent = new Intent(SelfieActivity.this, PreviewActivity.class);
			previewIntent.putExtra(PreviewActivity.IMAGE_PATH, photoFile.getAbsolutePath());
			previewIntent.putExtra(PreviewActivity.CAMERA_TYPE, cameraType);
			previewIntent.putExtra(PreviewActivity.FILTER_URL, (tablet) ? filter.getTabletUrl() : filter.getPhoneUrl());

			previewIntent.putExtra(SELFIE_SHARE_TEXT, selfieShareText);
			previewIntent.putExtra(SHARE_LABEL_TEXT, shareLabelText);
			previewIntent.putExtra(SAVE_LABEL_TEXT, saveLabelText);
			previewIntent.putExtra(FILTER_LABEL, filterAdapter.getFilter(filterPager.getCurrentItem()).getCaption());

			startActivity
					(previewIntent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// On first launch the permission result starts the camera instead; this covers returning
		// to the screen.
		if(permissionsGranted){
			startCamera();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		stopCamera();
	}

	private void stopCamera() {
		if(permissionsGranted){
			// Clearing cameraStarted lets the next onResume rebuild both cameras through
			// startCamera.
			switcher.stop();
			cameraStarted = false;
		}
	}


	/**
	 * Handle permission check*
	 */

	@TargetApi(Build.VERSION_CODES.M)
	private void requestCameraPermissions() {
		// Both storage and camera are needed; request code 1 is the one matched in
		// onRequestPermissionsResult.
		if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
				hasPermission(Manifest.permission.CAMERA)) {
			startCamera();
		} else {
			requestPermissions(
					new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA,
					},
					1);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private Boolean hasPermission(String permission) {
		return checkSelfPermission(permission) == PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Every requested permission must be granted; any denial closes the screen.
		if (requestCode == 1) {
			Boolean permissionsResult = true;
			for (int grant : grantResults) {
				if (grant != PERMISSION_GRANTED) {
					permissionsResult = false;
				}
			}

			if (permissionsResult) {
				startCamera();
				// From here on, pause and resume stop and restart the camera.
				permissionsGranted = true;
			} else {
				finish();
			}
		}
	}

	/**
	 * Same press feedback as on the preview screen: half opacity while pressed, restored on
	 * release or cancel, and false so the click is still delivered.
	 */
	private View.OnTouchListener touchFeedbackListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.5f);
					return false;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					v.setAlpha(1f);
					return false;
				default:
					return false;
			}
		}
	};

}
