package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * A grid row. The cell is null for the progress row.
 */
public abstract class GridViewHolder extends RecyclerView.ViewHolder {

    GridViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(GridCell cell, int position);

    /**
     * Shows the image at url: an animated GIF in the GIF view, any other image through Picasso.
     * Without a url the image view keeps its placeholder.
     */
    protected void loadImage(final Activity activity, final ImageView image, final GifImageView gifImage, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String fixedUrl = UrlTools.fixUrl(url);
        if (!fixedUrl.toLowerCase().endsWith(".gif")) {
            gifImage.setVisibility(View.GONE);
            Picasso.with(activity).load(fixedUrl).into(image);
            return;
        }
        HttpTools.downloadAndCache(activity, fixedUrl, ".gif", (observable, path) -> activity.runOnUiThread(() -> {
            // The row may have been bound to another cell while the file downloaded.
            if (path == null || !fixedUrl.equals(gifImage.getTag())) {
                return;
            }
            try {
                gifImage.setImageDrawable(new GifDrawable((String) path));
                gifImage.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                gifImage.setVisibility(View.GONE);
            }
        }));
        gifImage.setTag(fixedUrl);
    }

    /**
     * Shows the short title, or the full title text when there is no short one.
     */
    protected void setTitle(TextView title, String shortTitle, String titleText) {
        title.setText(!TextUtils.isEmpty(shortTitle) ? shortTitle : titleText);
    }
}
