/*
 * Shared helpers for the shop screens: an error dialog sized for phone or tablet, HTML parsing
 * across Android versions, pound price and date formatting, and checks on Shopify product tags and
 * variants. A tag containing "hrs" marks a countdown whose hours are parsed from it, and
 * hasCountdownEnded adds those hours to the product's publish date. All members are static and
 * keep no state.
 */
package co.evrato.fancompanion.ui.navigation.shop.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.mercury.tools.DeviceTools;

import com.shopify.buy.model.OptionValue;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.ProductVariant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Utils {

	public static final String SHOP_PERSONALIZE_TAG = "personalise";
	public static final String SHOP_ADDON_TAG = "add-on";

	/**
	 * The dialog cannot be cancelled, so its button is the only way out; the button dismisses the
	 * dialog first and then calls the optional listener with the button view.
	 */
	public static void showErrorDialog(Context context, String title, String text, String buttonText,
			final View.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);

		View view = View.inflate(context, R.layout.dialog_error, null);

		TextView titleView = view.findViewById(R.id.title);
		TextView textView = view.findViewById(R.id.text);
		Button button = view.findViewById(R.id.button);

		titleView.setText(title);
		textView.setText(text);
		button.setText(buttonText);

		builder.setView(view);
		Dialog dialog = builder.create();
		dialog.show();
		button.setOnClickListener(v -> {
			dialog.dismiss();
			if (listener != null) {
				listener.onClick(v);
			}
		});

		// Tablets get a fixed dimension and other devices 85% of the screen width, e.g. 1080 px
		// gives 918 px; the window's height is kept as it is.
		int width;
		if (RMApplication.isTablet) {
			width = context.getResources().getDimensionPixelSize(R.dimen.tablet_dialog_width);
		} else {
			width = (int) (DeviceTools.getDeviceMetrics(context.getApplicationContext()).widthPixels * 0.85);
		}
		dialog.getWindow().setLayout(width, dialog.getWindow().getAttributes().height);
		// On tablets the window is also moved along x by half the tab text-image width.
		if (RMApplication.isTablet) {
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.x += context.getResources().getDimensionPixelSize(R.dimen.tablet_tab_text_image_width) / 2;
			dialog.getWindow().setAttributes(params);
		}
	}

	/**
	 * API 24 and above use the legacy mode flag; older versions use the one-argument call.
	 */
	public static Spanned fromHtml(String html) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		} else {
			return Html.fromHtml(html);
		}
	}

	/**
	 * Unparseable or null input counts as 0 and prints "£0". Whole amounts drop decimals: "12.0"
	 * gives "£12" and "12.5" gives "£12.50"; the default locale picks the decimal separator.
	 */
	public static String formatPrice(String price) {
		double priceDouble = 0;
		try {
			priceDouble = Double.parseDouble(price);
		} catch (Exception e) {
			// Do nothing
		}
		int priceInt = (int) priceDouble;
		return priceDouble == priceInt ? String.format(Locale.getDefault(), "£%d", priceInt)
				: String.format(Locale.getDefault(), "£%.02f", priceDouble);
	}

	/**
	 * Same rule for a number: 7.0 gives "£7" and 7.25 gives "£7.25".
	 */
	public static String formatPrice(double price) {
		int priceInt = (int) price;
		return price == priceInt ? String.format(Locale.getDefault(), "£%d", priceInt)
				: String.format(Locale.getDefault(), "£%.02f", price);
	}

	/**
	 * A null date gives null; hh is the 12-hour clock without an AM/PM marker.
	 */
	public static String formatDateDefault(Date date) {
		return formatDate(date, "dd.MM -- hh:mm:ss");
	}

	private static String formatDate(Date date, String format) {
		return date == null ? null : new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}

	/**
	 * The end is the publish date plus the tag's hours as whole minutes, e.g. "1.5hrs" adds 90
	 * minutes; true once the current time reaches it, false when there is no countdown tag.
	 */
	public static boolean hasCountdownEnded(Product product) {
		if (!hasCountdown(product)) {
			return false;
		}

		Date publishedAtDate = product.getPublishedAtDate();
		float hours = parseProductTags(product);
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTime(publishedAtDate);
		endCalendar.add(Calendar.MINUTE, (int) (hours * 60.0f));
		Calendar currentCalendar = Calendar.getInstance();
		long result = endCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
		return result <= 0;
	}

	/**
	 * Returns the number before "hrs" in the first tag, in set iteration order, that contains it
	 * and parses, e.g. "48hrs" gives 48.0. Tags that fail, including null tags, are logged and
	 * skipped, and -1 means none was found.
	 */
	public static float parseProductTags(Product product) {
		if (product != null) {
			Set<String> tags = product.getTags();
			if (tags != null && tags.size() > 0) {
				for (String tag : tags) {
					try {
						if (tag.contains("hrs")) {
							return Float.parseFloat(tag.replace("hrs", ""));
						}
					} catch (Exception e) {
						Log.e("parseProductTags", "Exception: " + e.toString());
					}
				}
			}
		}
		return -1;
	}

	/**
	 * True when any non-null tag contains "hrs", even if its number will not parse.
	 */
	public static boolean hasCountdown(Product product) {
		if (product != null) {
			Set<String> tags = product.getTags();
			if (tags != null && tags.size() > 0) {
				for (String tag : tags) {
					if (tag != null) {
						if (tag.contains("hrs")) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Needs two or more variants; true as soon as any option value of any variant has a non-empty
	 * name.
	 */
	public static boolean hasVariantOptionTags(Product product) {
		if (product != null) {
			List<ProductVariant> variants = product.getVariants();
			if (variants != null && variants.size() > 1) {
				for (ProductVariant variant : variants) {
					List<OptionValue> optionValues = variant.getOptionValues();
					if (optionValues != null && optionValues.size() > 0) {
						for (OptionValue option : optionValues) {
							if (!TextUtils.isEmpty(option.getName())) {
								return true;
							}
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Matches the whole tag ignoring case: "Add-On" matches, "add-ons" does not.
	 */
	public static boolean hasAddonTags(Product product) {
		if (product != null && product.getTags() != null && product.getTags().size() > 0) {
			for (String tag : product.getTags()) {
				if (SHOP_ADDON_TAG.equalsIgnoreCase(tag)) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean hasCustomizationTags(Product product) {
		if (product != null && product.getTags() != null && product.getTags().size() > 0) {
			for (String tag : product.getTags()) {
				if (SHOP_PERSONALIZE_TAG.equalsIgnoreCase(tag)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Hours are taken modulo 24, so whole days are lost: 90061000 ms is 90061 s and gives
	 * "01:01:01".
	 */
	public static String convertMillisecondsToHHMmSs(long miliseconds) {
		long seconds = miliseconds / 1000;
		long second = seconds % 60;
		long minute = (seconds / 60) % 60;
		long hour = (seconds / (60 * 60)) % 24;
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}
}
