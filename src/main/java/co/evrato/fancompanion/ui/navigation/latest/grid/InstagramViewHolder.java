/*
 * Binds a grid cell holding an Instagram post: it sets the divider, reaction emojis and tagline
 * from the element at once, then asks InstagramTools to resolve the post's picture and video URLs
 * and fills the media views when that answer comes back. The item view's tag holds the post URL,
 * so a late answer for a post the holder no longer shows is dropped, both before and after the hop
 * to the UI thread. Media updates go through per-holder handlers that clear earlier queued posts
 * first.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.fancompanion.util.ReactionsHelper;
import co.evrato.mercury.tools.InstagramTools;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayerView;
import co.evrato.mercury.views.SimpleAspectRatioImageView;

import com.squareup.picasso.Picasso;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class InstagramViewHolder extends GridViewHolder {

    private static final String logTag = InstagramViewHolder.class.getSimpleName();

    /**
     * Each holder has its own handlers. Clearing one drops only this holder's queued posts, so
     * only the latest post of a recycled holder runs.
     */
    private Handler pictureHandler = new Handler();
    private Handler imageOnlyHandler = new Handler();

    private Activity activity;

    private TextView authorNameView;
    private TextView authorFullNameView;
    private GridVideoPlayerView playerView;
    private ImageView imageView;
    private TextView messageView;
    private View emojisView;
    private LinearLayout emojisLayout;
    private View dividerView;

    InstagramViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        authorNameView = itemView.findViewById(R.id.instagram_author_name);
        authorFullNameView = itemView.findViewById(R.id.inst_author_full_name);
        playerView = itemView.findViewById(R.id.instagram_player_view);
        imageView = itemView.findViewById(R.id.instagram_image);
        messageView = itemView.findViewById(R.id.instagram_message);
        emojisView = itemView.findViewById(R.id.view_emojis);
        emojisLayout = itemView.findViewById(R.id.emojies_inner_layout);
        dividerView = itemView.findViewById(R.id.divider_line);
    }

    @Override
    public void bind(GridCell gridCell, int position) {

        // The first cell of the grid shows no divider above it.
        dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        boolean advertorial = LViSBridge.Parser.getDataAdvertorial(gridCell.getElement());
        int reactionsSetVersion = LViSBridge.Parser.getReactionsSet(gridCell.getElement());
        // Emojis show only for non-advertorial posts whose reactions set is not -1.
        boolean showEmojies = !advertorial && reactionsSetVersion != -1;

        emojisView.setVisibility(showEmojies ? View.VISIBLE : View.GONE);

        if (emojisView.getVisibility() == View.VISIBLE) {

            JSONObject reactionsResult = ContentTracker.getReactionsResults(gridCell.getEvent(), gridCell.getElement());
            ReactionsHelper.renderReactions(activity, emojisLayout, reactionsResult, gridCell, false);
        }

        final String statusUrl = LViSBridge.Parser.getInstagramStatusUrl(gridCell.getElement());
        String message = LViSBridge.Parser.getInstagramTagline(gridCell.getElement());

        if (!TextUtils.isEmpty(message)) {
            // The message view is taken out and put back in its parent LinearLayout, first at
            // index 0 or after the first remaining child at index 1, following the element's
            // text-on-top flag; removing it first is needed since a view can have only one parent.
            LinearLayout contentLayout = (LinearLayout) messageView.getParent();
            contentLayout.removeView(messageView);

            if (LViSBridge.Parser.isInstagramContentTextOnTop(gridCell.getElement())) {
                contentLayout.addView(messageView, 0);
            } else {
                contentLayout.addView(messageView, 1);
            }

            messageView.setText(message);
        } else {
            // Cleared so a recycled holder keeps no text from the previous post.
            messageView.setText("");
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the cell viewed before opening the post.
                gridCell.view();
                InstagramTools.openInstagramPost(activity, statusUrl);
            }
        });

        // The tag is the key the asynchronous callback below compares against.
        itemView.setTag(statusUrl);
        ((SimpleAspectRatioImageView) imageView).setAspectRatio(gridCell.getType() == GridCell.Type.Hero ? 1.0f : 0.5625f);
        // Hero cells use a ratio of 1.0 for both the image and the video surface; every other type
        // uses 0.5625.
        playerView.getVideoSurfaceView().setAspectRatio(gridCell.getType() != GridCell.Type.Hero ? 0.5625f : 1.0f);
        InstagramTools.extractPictureAndVideoUrls(statusUrl,new Observer() {
            @Override
            public void update(Observable o, Object arg) {

                // The result array carries the post URL first, which is matched against the tag,
                // then the picture URL, then the video URL.
                String[] strings = (String[]) arg;

                final String url = strings[0];
                final String pictureUrl = strings[1];
                final String videoUrl = strings[2];

                // A result for a post this holder no longer shows is ignored; a null tag becomes
                // the text null and does not match the URL.
                if (String.valueOf(itemView.getTag()).equals(url) && activity != null) {

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again here: the holder may have been rebound meanwhile.
                            if (!String.valueOf(itemView.getTag()).equals(url)) {
                                return;
                            }

                            if (!TextUtils.isEmpty(pictureUrl)) {

                                if (!TextUtils.isEmpty(videoUrl)) {
                                    // Clearing first drops a still-queued load from an earlier
                                    // result, so only the latest one runs.
                                    pictureHandler.removeCallbacksAndMessages(null);
                                    pictureHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            Picasso.with(activity).load(pictureUrl).into(imageView);
                                            // The video URL goes into the player's tag and the
                                            // loaded picture is passed as its shutter view.
                                            playerView.setTag(videoUrl);

                                            playerView.setShutterView(imageView);
                                            playerView.setVisibility(View.VISIBLE);

                                        }
                                    });
                                } else {
                                    imageOnlyHandler.removeCallbacksAndMessages(null);
                                    imageOnlyHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setVisibility(View.VISIBLE);
                                            // Picture-only posts hide the player so no earlier
                                            // video stays visible.
                                            playerView.setVisibility(View.GONE);
                                            Picasso.with(activity).load(pictureUrl).into(imageView);
                                        }
                                    });
                                }

                            } else {
                                // With no picture, a placeholder image is shown, and no video.
                                imageView.setVisibility(View.VISIBLE);
                                playerView.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.cell_no_image);
                            }

                            // Author labels come from fixed string resources, not from the post.
                            authorFullNameView.setText(R.string.instagram_title);
                            authorNameView.setText("@" + InstagramViewHolder.this.activity.getString(R.string.instagram_subtitle));
                        }
                    });
                }
            }
        });
    }

}
