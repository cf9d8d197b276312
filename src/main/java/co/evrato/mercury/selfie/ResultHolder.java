/*
 * Keeps one image and one Filter in static fields shared by the whole process. The image is held
 * weakly, so getImage returns null once the bitmap is collected or after null was set; dispose
 * clears both.
 */
package co.evrato.mercury.selfie;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public class ResultHolder {
	private static WeakReference<Bitmap> image;
	private static Filter filter;

	public static void setImage(@Nullable Bitmap bm) {

		image = bm != null ? new WeakReference<>(bm) : null;

	}

	@Nullable
	public static Bitmap getImage() {

		return image != null ? image.get() : null;
	}


	public static void setFilter(@Nullable Filter f){
		filter = f;
	}

	@Nullable
	public static Filter getFilter(){
		return filter;
	}

	public static void dispose(){
		ResultHolder.setImage(null);
		ResultHolder.setFilter(null);
	}
}
