package co.evrato.mercury.selfie;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class ImageHelper {

	/**
	 * Gives a scheme to URLs that lack one: "//host/a.png" and "host/a.png" both become
	 * "https://host/a.png".
	 */
	public static String fixUrl(String url) {
		if (url.startsWith("//")) {
			return "https:" + url;
		}
		return url.contains("://") ? url : "https://" + url;
	}

	/**
	 * Decodes the file at the largest power-of-two reduction that still covers reqWidth x
	 * reqHeight, so a big photo is never decoded at full size.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Mirrors the bitmap horizontally, as a front camera's preview shows it. */
	public static Bitmap flip(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.preScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Saves the bitmap as a JPEG in the device's pictures, dated now so that galleries list it
	 * first. Returns the new entry's content URI string, or null when it could not be saved.
	 */
	public static String insertImage(Context context, ContentResolver cr, Bitmap bitmap, String title,
									 String description) {
		long now = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
		values.put(MediaStore.Images.Media.DATE_TAKEN, now);

		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		if (uri == null) {
			return null;
		}
		try (OutputStream out = cr.openOutputStream(uri)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e("ImageHelper", "Cannot save " + title, e);
			return null;
		}
		return uri.toString();
	}
}
