/*
 * Walks the selfie feature from the home screen's button through SelfieActivity and
 * PreviewActivity. It swipes past the hint to a filter, then switches the lens, turns on the flash
 * and focuses, reading the results from the camera's log file. It then takes a photo, shares and
 * saves it from the preview, and checks the Google Analytics hits. A second preview is built from
 * the same intent after RefusingMediaStore replaces the media provider. It checks that a refused
 * insert blocks sharing and keeps Save available.
 */
package co.evrato.mercury.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.ui.HomeActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selfie.selfie.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelfieTest {

    @Test
    public void filtersCameraPhotoPreviewSaveShareAndAnalytics() throws Exception {
        HomeActivity home = AppRun.startHome();
        // The permissions are granted before the button is clicked, so the started activity is the
        // selfie screen.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(co.evrato.fancompanion.R.id.selfieButton).performClick();
        // The intent that home started is the one used to build SelfieActivity.
        SelfieActivity selfie = Robolectric.buildActivity(SelfieActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Swipe to try a filter", ((TextView) selfie.findViewById(R.id.hint_label)).getText().toString());
        ViewPager filters = selfie.findViewById(R.id.view_pager);
        assertEquals(3, filters.getAdapter().getCount());
        // A leftward swipe from x 600 to x 100 hides the hint and reveals the filter pager.
        selfie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 400, 0));
        selfie.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(View.GONE, selfie.findViewById(R.id.hint_layout).getVisibility());
        assertEquals(View.VISIBLE, filters.getVisibility());
        // Filter 1 is the one the analytics hits name Golden Buzzer.
        filters.setCurrentItem(1);

        View camera = selfie.findViewById(R.id.camera);
        assertEquals(0xFF3F51B5, ((ColorDrawable) camera.getBackground()).getColor()); // the front lens
        selfie.findViewById(R.id.switchCameraBtn).performClick();
        assertEquals(0xFF00897B, ((ColorDrawable) camera.getBackground()).getColor()); // the back lens
        selfie.findViewById(R.id.flashBtn).performClick();
        // A long press on the pager triggers focusing, which the log records for the back camera
        // after the switch.
        filters.performLongClick();
        String log = Files.readString(new File(selfie.getExternalFilesDir("logs"), "log.txt").toPath());
        assertTrue(log, log.contains("BACK camera flash ON") && log.contains("BACK camera focusing"));

        selfie.findViewById(R.id.cameraBtn).performClick();
        Intent[] preview = new Intent[1];
        AppRun.idleUntil(() -> (preview[0] = shadowOf(selfie).getNextStartedActivity()) != null);
        assertEquals("https://media.example/selfie_golden_buzzer.png", preview[0].getStringExtra(PreviewActivity.FILTER_URL));
        // Camera type 1 follows the switch to the back lens.
        assertEquals(1, preview[0].getIntExtra(PreviewActivity.CAMERA_TYPE, 0));
        // The captured image must exist on disk and have content.
        assertTrue(new File(preview[0].getStringExtra(PreviewActivity.IMAGE_PATH)).length() > 0);

        PreviewActivity shown = Robolectric.buildActivity(PreviewActivity.class, preview[0]).setup().get();
        assertNotNull(((ImageView) shown.findViewById(R.id.preview)).getDrawable());
        shown.findViewById(R.id.share_layout).performClick();
        // The started intent is a chooser; the actual send intent is its EXTRA_INTENT.
        Intent share = shadowOf(shown).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Ready for my close-up on The Big Stage! #TheBigStage", share.getStringExtra(Intent.EXTRA_TEXT));
        // Sharing first stores the picture in the media store and then shares its content URI.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
        shown.findViewById(R.id.save_layout).performClick();
        // Expects two inserts into external images, one from Share and one from Save.
        assertEquals(2, shadowOf(shown.getContentResolver()).getInsertStatements().stream()
                .filter(insert -> insert.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).count());
        // A successful save hides the Save button.
        assertEquals(View.GONE, shown.findViewById(R.id.save_layout).getVisibility());

        // Drains the main looper before the analytics hits are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        for (Map<String, String> hit : GoogleAnalytics.getHits()) {
            // &ec, &ea and &el are the hit's category, action and label parameters.
            if ("Selfie Filters".equals(hit.get("&ec"))) events.add(hit.get("&ea") + " " + hit.get("&el"));
        }
        assertTrue(events.toString(), events.containsAll(List.of("Filter selection Golden Buzzer", "Share Golden Buzzer", "Save Golden Buzzer")));

        // The device refuses to store the picture: nothing is shared, and Save stays to try again.
        Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
        // Built from the same preview intent, so the image and filter match the first preview.
        PreviewActivity refused = Robolectric.buildActivity(PreviewActivity.class, preview[0]).setup().get();
        refused.findViewById(R.id.share_layout).performClick();
        // With the insert refused there is no content URI, so no share activity starts.
        assertNull(shadowOf(refused).getNextStartedActivity());
        refused.findViewById(R.id.save_layout).performClick();
        assertEquals(View.VISIBLE, refused.findViewById(R.id.save_layout).getVisibility());
    }

    /** A media store that stores nothing, as when the device refuses the picture. */
    public static class RefusingMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true lets the provider register under MediaStore.AUTHORITY.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A null Uri from insert is how the refusal reaches PreviewActivity; query, getType,
            // delete and update likewise return nothing or zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
