/*
 * Describes one shop tab: its label, the page URL its CollectionFragment loads, and an optional
 * colour used when the tab is selected.
 */
package co.evrato.showstores.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ShopTab {

    private static final String DEFAULT_COLOR = "#000000";

    @NonNull
    private String title;

    @NonNull
    private String url;

    @Nullable
    private String selected_hex;

    public ShopTab(@NonNull final String title, @NonNull final String url) {
        this.title = title;
        this.url = url;
    }

    public ShopTab(@NonNull final String title, @NonNull final String url, @NonNull final String selectedColor) {
        this.title = title;
        this.url = url;
        this.selected_hex = selectedColor;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public String getSelectedColor() {
        // Falls back to DEFAULT_COLOR when the two-argument constructor was used, so the selected
        // and unselected states then share one colour.
        return selected_hex == null ? DEFAULT_COLOR : selected_hex;
    }

    public String getDefaultColor() {
        return DEFAULT_COLOR;
    }
}
