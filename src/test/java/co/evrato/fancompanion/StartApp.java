package co.evrato.fancompanion;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import co.evrato.fancompanion.ui.HomeActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README, "Start the app"; left out of the test run): starts the app against
 * the stand-in server on a phone, prints what the home screen shows and saves it to
 * target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        HomeActivity home = AppRun.startHome();
        // The header logo and the first cell's image come in through Picasso.
        AppRun.idleUntil(() -> ((ImageView) home.findViewById(R.id.header_sponsor_logo)).getDrawable() != null
                && ((ImageView) ((RecyclerView) home.findViewById(R.id.grid)).getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Picasso's fade-in
        View screen = home.getWindow().getDecorView();
        System.out.println("Tabs: " + AppRun.tabCaptions(home));
        System.out.println("Texts of the screen and its tab pages: " + AppRun.texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
