/*
 * Shows a captured photo with a filter image over it and lets the user save or share the combined
 * picture. onCreate decodes the photo from the path extra and passes front-camera shots through
 * ImageHelper.flip. It loads the filter URL with Picasso and takes the button labels and analytics
 * label from the intent extras. Save and share both render the whole preview container, photo and
 * filter together, from its drawing cache into the media store; share then opens a chooser with
 * the new entry's URI and the share text. Each successful action posts an analytics broadcast
 * labeled with the filter caption.
 */
package co.evrato.mercury.selfie;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selfie.selfie.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreviewActivity extends AppCompatActivity {
	/**
	 * Extra keys filled by SelfieActivity: the photo file path, the camera type (1 back, 2 front)
	 * and the filter image URL.
	 */
	public static final String IMAGE_PATH = "IMAGE_PATH";
	public static final String CAMERA_TYPE = "CAMERA_TYPE";
	public static final String FILTER_URL = "FILTER_URL";

	private ImageView previewImage;
	private FrameLayout previewContainer;

	private View saveLayout;
	private View shareLayout;

	boolean tablet;

	private String filterLabel;

	@Override
	public void onCreate(@Nullable Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		// Uses the same rule as the camera screen: landscape on tablets, portrait otherwise.
		tablet = getResources().getBoolean(R.bool.isTablet);



		if (tablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_preview);

		previewContainer = findViewById(R.id.preview_image_container);
		// Needed so the click handlers can read the container, photo plus filter overlay, as one
		// bitmap.
		previewContainer.setDrawingCacheEnabled(true);

		previewImage = findViewById(R.id.preview);

		Bitmap bm = BitmapFactory.decodeFile(getIntent().getStringExtra(IMAGE_PATH));

		// Defaults to 1, which shows the bitmap as decoded; any value other than 1 or 2 leaves the
		// image view empty.
		int cameraType = getIntent().getIntExtra(CAMERA_TYPE, 1);
				switch (cameraType){
					case 1:
					previewImage.setImageBitmap(bm);
					break;
					case 2:
						previewImage.setImageBitmap(ImageHelper.flip
								(bm));
						break;
				}

		ImageView filter = findViewById(R.id.preview_filter);

		String filterURL = getIntent().getStringExtra(FILTER_URL);

		Picasso.with
				(this)
				.load
				(ImageHelper.fixUrl(filterURL))
				.into
				(filter);


		saveLayout = findViewById(R.id.save_layout);
		saveLayout.setOnClickListener
				(saveClickListener);
		saveLayout.setOnTouchListener(touchFeedbackListener);

		shareLayout = findViewById(R.id.share_layout);
		shareLayout.setOnClickListener
				(shareClickListener);
		shareLayout.setOnTouchListener(touchFeedbackListener);


		ImageView backButton = findViewById(R.id.cancel_button);
		backButton.setOnClickListener
				(cancelClickListener);
		backButton.setOnTouchListener(touchFeedbackListener);

		TextView shareLabel = findViewById(R.id.share_label);
		TextView saveLabel = findViewById(R.id.save_label);

		shareLabel.setText(getIntent().getStringExtra(SelfieActivity.SHARE_LABEL_TEXT));
		saveLabel.setText(getIntent().getStringExtra(SelfieActivity.SAVE_LABEL_TEXT));

		filterLabel = getIntent().getStringExtra(SelfieActivity.FILTER_LABEL);

	}

	/**
	 * Dims a pressed control to half opacity and restores it on release or cancel; returning false
	 * lets the click still fire.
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


	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Renders the container as it is on screen, so the stored picture includes the filter
			// overlay at the displayed size.
			previewContainer.buildDrawingCache();
			Bitmap photo = previewContainer.getDrawingCache();

			String fileName = generateFileName();

			// When the picture could not be stored, the buttons stay so the user can try again.
			if (ImageHelper.insertImage
					(PreviewActivity.this, getContentResolver(), photo, fileName, fileName) == null) {
				return;
			}

			// After a successful save the preview shows the composite and both buttons are hidden,
			// so the picture cannot be saved or shared again from this screen.
			previewImage.setImageBitmap(photo);
			saveLayout.setVisibility
					(View.GONE);
			shareLayout.setVisibility(View.GONE);

			// Sends the Save action with the filter caption passed from SelfieActivity as the
			// label.
			GASelfieFiltersHelper.sendAnalytics(getApplicationContext(), "Save", filterLabel);
		}
	};

	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			previewContainer.buildDrawingCache();
			Bitmap photo = previewContainer.getDrawingCache();

			// The time-based name is used as the media store title; the description is left null
			// here.
			String fileName = generateFileName();

			// Returns the content URI string of the new MediaStore entry, which is handed to the
			// share chooser as the image stream, or null when the picture could not be stored.
			String url = MediaStore.Images.Media.insertImage
					(getContentResolver(), photo, fileName, null);
			if (url == null) {
				return;
			}


			// EXTRA_TEXT carries the share text passed through from the camera screen, alongside
			// the stored image.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(SelfieActivity.SELFIE_SHARE_TEXT));
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
			share.setType("image/*");

			startActivity(Intent.createChooser(share, "Share image via..."));

			GASelfieFiltersHelper.sendAnalytics(getApplicationContext(), "Share", filterLabel);

		}
	};

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Names have second resolution in year_month_day_hour_minute_second form; Locale.US keeps the
	 * digits ASCII, and two saves within the same second get the same name.
	 */
	private String generateFileName(){
		SimpleDateFormat dt = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);

		return dt.format(new Date());
	}



	@Override
	public void onResume() {
		super.onResume();
	}
}
