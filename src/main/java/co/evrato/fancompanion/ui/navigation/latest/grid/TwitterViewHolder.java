/*
 * Binds a grid cell that shows one tweet. bind reads the tweet id, an aspect hint and the reaction
 * settings from the cell element, resets the media views, tags the item view with the id, and
 * starts a thread that asks TweetUtils to load the tweet. The success callback fills in the
 * author, text, action listeners and, for Hero cells only, the media. It does this only while the
 * item view's tag still equals the loaded tweet's id, so a recycled holder ignores results meant
 * for an earlier binding. Showing the video or image is posted to two static Handlers that all
 * instances share.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.fancompanion.util.ReactionsHelper;
import co.evrato.mercury.tools.DigitTools;
import co.evrato.mercury.tools.HtmlTools;
import co.evrato.mercury.tools.TweetTools;
import co.evrato.mercury.transforms.RoundedSquareTransform;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayerView;
import co.evrato.mercury.views.AspectRatioImageView;
import co.evrato.mercury.views.LinkedTextView;

import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TweetUtils;

import org.json.JSONObject;

public class TwitterViewHolder extends GridViewHolder {

    private static final String logTag = InstagramViewHolder.class.getSimpleName();

    /**
     * Both Handlers are static, so every holder instance posts showVideo and showImage through the
     * same pair.
     */
    private static Handler videoHandler = new Handler();
    private static Handler imageHandler = new Handler();

    private Activity activity;
    private View mediaContainer;

    private ImageView authorAvatar;
    private TextView authorFullName;
    private TextView authorScreenName;
    private LinkedTextView tweetText;
    private ImageView replyButton;
    private ImageView retweetButton;
    private ImageView likeButton;
    private ImageView tweetImage;
    private AspectRatioImageView shatterView;
    private GridVideoPlayerView playerView;

    private View emojisView;
    private LinearLayout emojisLayout;
    private View dividerLine;

    TwitterViewHolder(View itemView, Activity activity) {

        super(itemView);

        this.activity = activity;

        mediaContainer = itemView.findViewById(R.id.tweet_media);

        authorAvatar = itemView.findViewById(R.id.tweet_author_avatar);

        authorFullName = itemView.findViewById(R.id.tweet_author_full_name);

        authorScreenName = itemView.findViewById(R.id.tweet_author_screen_name);

        tweetText = itemView.findViewById(R.id.tweet_text);

        replyButton = itemView.findViewById(R.id.tweet_reply);

        retweetButton = itemView.findViewById(R.id.tweet_retweet);

        likeButton = itemView.findViewById(R.id.tweet_like);

        tweetImage = itemView.findViewById(R.id.tweet_image);

        shatterView = itemView.findViewById(R.id.shatterView);

        playerView = itemView.findViewById(R.id.tweet_player_view);

        emojisView = itemView.findViewById(R.id.view_emojis);

        emojisLayout = itemView.findViewById(R.id.emojies_inner_layout);

        dividerLine = itemView.findViewById(R.id.divider_line);

    }

    @Override
    public void bind(GridCell item, int position) {

        // The cell at position 0 has no divider above it.
        dividerLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        // Clearing the listener stops a recycled holder from opening its previous tweet before the
        // new one loads, because onOpen is attached again only on success.
        itemView.setOnClickListener(null);

        long tweetId = LViSBridge.Parser.getTwitterId(item.getElement());

        String aspectInfo = LViSBridge.Parser.getTwitterVideoAspectRatio(item.getElement());

        // The success and failure callbacks compare this tag with their tweet id and act only
        // while the two still match.
        itemView.setTag(tweetId);

        shatterView.setVisibility(View.GONE);
        tweetImage.setVisibility(View.GONE);

        // An advertorial element disables reactions, and a reactions set of -1 means the element
        // has none, so the row shows only when both checks pass.
        boolean disabledReactions = LViSBridge.Parser.getDataAdvertorial(item.getElement());
        boolean mediaReactions = LViSBridge.Parser.getReactionsSet(item.getElement()) != -1;

        emojisView.setVisibility(!disabledReactions && mediaReactions ? View.VISIBLE : View.GONE);

        // Reactions
        if (emojisView.getVisibility() == View.VISIBLE) {

            JSONObject reactionsResults = ContentTracker.getReactionsResults(item.getEvent(), item.getElement());

            ReactionsHelper.renderReactions(activity, emojisLayout, reactionsResults, item, false);

        }

        // Hero cells show 1 to 3 lines of text and other cells 4 to 10.
        tweetText.setMinLines(item.getType() == GridCell.Type.Hero ? 1 : 4);
        tweetText.setMaxLines(item.getType() == GridCell.Type.Hero ? 3 : 10);

        // INVISIBLE keeps the Hero media area's layout space until the load decides, while other
        // cells never get media, so they collapse to GONE.
        mediaContainer.setVisibility(item.getType() == GridCell.Type.Hero ?
                View.INVISIBLE : View.GONE);

        // item and aspectInfo are captured so the callback can still check the Hero type and the
        // aspect hint after bind has returned.
        new Thread(() -> bindTweet(tweetId, item, aspectInfo)).start();

    }

    private void bindTweet(long tweetId, GridCell item, String aspectInfo) {

        TweetUtils.loadTweet(tweetId, new Callback<Tweet>() {

            @Override
            public void success(Result<Tweet> result) {

                final Tweet tweet = result.data;

                final String viewTag = String.valueOf(itemView.getTag());

                // For example, a tag of Long 42 becomes "42" and matches only tweet.id 42; if the
                // holder was rebound to 43 meanwhile, the result for 42 is dropped.
                if (DigitTools.isLong(viewTag) && Long.valueOf(viewTag) == tweet.id) {

                    replyButton.setOnClickListener((View view) -> onReply(tweet, view));

                    retweetButton.setOnClickListener((View view) -> onRetweet(tweet, view));

                    likeButton.setOnClickListener((View view) -> onLike(tweet, view));

                    itemView.setOnClickListener((View view) -> onOpen(tweet, view));

                    // Author and text are rewritten only when the shown text differs from
                    // tweet.text, which avoids reloading the avatar for text that already matches.
                    if (!tweetText.getText().toString().equals(tweet.text)) {

                        // Every "_normal" substring is removed from the profile image URL before
                        // Picasso loads it with a rounded-square transform.
                        String avatarUrl = tweet.user.profileImageUrl.replace("_normal", "");

                        Picasso.with(activity).load(avatarUrl).transform(new RoundedSquareTransform()).into(authorAvatar);

                        authorFullName.setText(tweet.user.name);

                        authorScreenName.setText("@" + tweet.user.screenName);

                        tweetText.setText(HtmlTools.decodeUrl(tweet.text));

                        tweetText.setMovementMethod(null);

                    }

                    String imageUrl = null;

                    String videoUrl = null;

                    // Only Hero cells read media: the first extendedEntities entry gives the
                    // image, and the first variant of its videoInfo gives the video.
                    if (item.getType() == GridCell.Type.Hero) {

                        imageUrl = tweet.extendedEntities != null &&
                                tweet.extendedEntities.media.size() > 0 ?
                                tweet.extendedEntities.media.get(0).mediaUrl : null;

                        videoUrl = tweet.extendedEntities != null &&
                                tweet.extendedEntities.media.size() > 0 &&
                                tweet.extendedEntities.media.get(0).videoInfo != null ?
                                tweet.extendedEntities.media.get(0).videoInfo.variants.get(0).url : null;

                    }

                    // Non-Hero cells always end up GONE here, since both URLs stay null.
                    mediaContainer.setVisibility(TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(imageUrl) ?
                            View.GONE : View.VISIBLE);

                    // Bottom padding is added only when the reactions row is hidden, so the media
                    // does not sit flush against the next content.
                    mediaContainer.setPadding(0, 0, 0, emojisView.getVisibility() == View.VISIBLE ?
                            0 : activity.getResources().getDimensionPixelSize(R.dimen.twitter_padding));

                    // The ratio comes from the element's aspect hint, not from the tweet's own
                    // media sizes.
                    float aspectRatio = aspectRatioFor(aspectInfo);

                    //set aspect ratio to both the player and the shutter view
                    playerView.setAspectRatio(aspectRatio);
                    shatterView.setAspectRatio(aspectRatio);

                    // A video is posted only when a thumbnail URL also exists; with a video URL
                    // but a null imageUrl, neither the video branch nor the image branch runs.
                    if (!TextUtils.isEmpty(videoUrl)) {

                        if (imageUrl != null) {

                            final String thumbUrl = imageUrl;
                            final String finalVideoUrl = videoUrl;

                            videoHandler.post(() -> showVideo(thumbUrl, finalVideoUrl));

                        }
                    }
                    else {

                        // With no video, an image is shown whenever the first media entry has a
                        // URL.
                        if (imageUrl != null) {

                            final String finalImageUrl = imageUrl;

                            imageHandler.post(() -> showImage(finalImageUrl));

                        }

                    }

                }

            }

            private void onReply(Tweet tweet, View view) {

                TweetTools.replyTweet(activity, tweet);

            }

            private void onRetweet(Tweet tweet, View view) {

                TweetTools.retweetTweet(activity, tweet);

            }

            private void onLike(Tweet tweet, View view) {

                TweetTools.likeTweet(activity, tweet);

            }

            private void onOpen(Tweet tweet, View view) {

                TweetTools.openTweet(activity, tweet);

            }

            // The thumbnail loads into shatterView, which becomes the player's shutter view, and
            // the video URL travels to the player as its tag.
            private void showVideo(String thumbUrl, String videoUrl) {

                shatterView.setVisibility(View.VISIBLE);

                tweetImage.setVisibility(View.GONE);

                Picasso.with(activity).load(thumbUrl).into(shatterView);

                playerView.setTag(videoUrl);

                playerView.setShutterView(shatterView);

                playerView.setVisibility(View.VISIBLE);

            }

            // Hides the shutter and the player so only the still image remains visible.
            private void showImage(String imageUrl) {

                shatterView.setVisibility(View.GONE);

                tweetImage.setVisibility(View.VISIBLE);

                playerView.setVisibility(View.GONE);

                Picasso.with(activity).load(imageUrl).into(tweetImage);

            }

            @Override
            public void failure(TwitterException e) {

                Log.d("TwitterKit", "Load Tweet failure", e);

                // A holder still showing this slot drops a previous tweet's author and text.
                if (String.valueOf(tweetId).equals(String.valueOf(itemView.getTag()))) {
                    // Clears the author and text fields that a recycled holder may still show from
                    // an earlier tweet.
                    authorAvatar.setImageDrawable(null);
                    authorFullName.setText(null);
                    authorScreenName.setText(null);
                    tweetText.setText(null);
                }

            }

        });

    }

    /**
     * A null hint and "ratio_169" both give 0.5625, which is 9 / 16; any other hint, such as
     * "square", gives 1.
     */
    private float aspectRatioFor(@Nullable String aspectInfo) {

        if (aspectInfo == null) return 0.5625f;

        if (aspectInfo.equals("ratio_169")) return 0.5625f;

        return 1f;

    }

}
