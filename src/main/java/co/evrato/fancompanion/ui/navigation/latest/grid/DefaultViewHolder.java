/*
 * Binds a GridCell to a grid tile: chooses its image, title, reaction row, closed label and click
 * handler from the element's kind, and for video sets up inline autoplay or a warning banner. bind
 * tests the kinds in a fixed order (interactive, article, gallery, podcast, video), and an element
 * takes the first branch it matches. Because holders are recycled, bind first resets the player,
 * GIF view, sponsor logo, warning and placeholder image before the branch-specific setup. Each
 * click handler marks the cell viewed and then passes it to the adapter's listener. Video tiles
 * store an (autoplay, title) Pair as the item view's tag, which onVideoClick reads back.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.lvis.LViSBridge.Parser;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.services.ga.GATracker;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.fancompanion.ui.helper.GridCellDecorator;
import co.evrato.fancompanion.util.ReactionsHelper;
import co.evrato.mercury.tools.DateTimeTools;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayerView;
import co.evrato.mercury.views.SimpleAspectRatioImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.SwingPoll;
import uk.co.evrato.lvis.model.elements.base.Diametric;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Quiz;

public class DefaultViewHolder extends GridViewHolder {
    private Activity activity;
    private ImageView image;
    private GifImageView gifImage;
    private TextView title;
    private TextView videoWarning;
    private ImageView itemIcon;
    private TextView dateView;
    private LinearLayout emojisLayout;
    private View emojisView;
    private View warningLayout;
    private GridVideoPlayerView playerView;
    private View sponsorLogo;

    private View closedLabel;
    private GridAdapter.OnItemClickListener itemClickListener;
    private ImageView bottomGradient;
    private View titleLayout;
    private ImageView background;

    /**
     * Views are looked up once per holder. The activity is kept for image loading and for
     * rendering reactions.
     */
    DefaultViewHolder(View itemView, Activity activity, GridAdapter.OnItemClickListener itemClickListener) {
        super(itemView);
        this.activity = activity;
        this.itemClickListener = itemClickListener;

        this.image = itemView.findViewById(R.id.image);
        this.background = itemView.findViewById(R.id.background);
        this.gifImage = itemView.findViewById(R.id.image_gif);
        this.title = itemView.findViewById(R.id.title);
        this.itemIcon = itemView.findViewById(R.id.item_icon);
        this.emojisView = itemView.findViewById(R.id.view_emojis);
        this.emojisLayout = itemView.findViewById(R.id.emojies_inner_layout);
        this.videoWarning = itemView.findViewById(R.id.video_warning);
        this.warningLayout = itemView.findViewById(R.id.warningLayout);
        this.playerView = itemView.findViewById(R.id.player_view);
        this.dateView = itemView.findViewById(R.id.item_date);
        this.bottomGradient = itemView.findViewById(R.id.bottom_gradient_view);
        this.titleLayout = itemView.findViewById(R.id.title_inner_layout);
        this.sponsorLogo = itemView.findViewById(R.id.podcastSponsorLogo);

        this.closedLabel = itemView.findViewById(R.id.closedLabel);
    }

    @Override
    public void bind(GridCell cell, int position) {

        Element element = cell.getElement();

        boolean isVideo = LViSBridge.isVideoElement(element);
        boolean isArticle = LViSBridge.isArticleElement(element);
        boolean isGallery = LViSBridge.isGalleryElement(element);
        boolean isPodcast = LViSBridge.isPodcastElement(element);
        boolean isPersonalityQuiz = LViSBridge.isPersonalityQuizElement(element);
        // These kinds share one branch below; personality quizzes join it through
        // isPersonalityQuiz.
        boolean hasInteractiveElement = LViSBridge.isQuizElement(element) || LViSBridge.isRater2Element(element) || LViSBridge.isRaterElement(element)
                || LViSBridge.isSwiperElement(element) || LViSBridge.isPredictionElement(element) || LViSBridge.isSwingometerElement(element) || LViSBridge.isRankingPollElement(element) || LViSBridge.isAuditionGameElement(element)
                || LViSBridge.isPollElement(element) || LViSBridge.isLivePlayElement(element) || LViSBridge.isLivePlayResults(element) || LViSBridge.isMultiQuestionQuiz(element)
                || isPersonalityQuiz
                ;

        boolean hasAdvertorial = LViSBridge.Parser.getDataAdvertorial(element);
        // A reaction set of -1 hides the reactions row, as does the advertorial flag.
        int reactionSet = LViSBridge.Parser.getReactionsSet(element);

        final float imageRatio;
        // Hero cells use a ratio of 1.0, and others use 9/16 = 0.5625. The same ratio is applied
        // to the image and to the video surface so the player matches the image's shape.
        if (cell.getType() == GridCell.Type.Hero) {
            imageRatio = 16f / 16f;
        }
        else {
            imageRatio = 9f / 16f;
        }

        ((SimpleAspectRatioImageView) this.image).setAspectRatio(imageRatio);
        this.playerView.getVideoSurfaceView().setAspectRatio(imageRatio);
        playerView.setVisibility(View.GONE);

        // This resets a recycled holder so it does not keep the previous cell's image.
        this.image.setImageResource(R.drawable.cell_no_image);
        this.gifImage.setVisibility(View.GONE);
        this.dateView.setGravity(Gravity.END);
        dateView.setText(DateTimeTools.getFormattedDate(element.getPublishedAt()));
        this.image.setImageResource(R.drawable.cell_no_image);

        sponsorLogo.setVisibility(View.GONE);

        // sponsored content
        if(hasAdvertorial || reactionSet == -1) {
            emojisView.setVisibility(View.GONE);
        } else {
            emojisView.setVisibility(View.VISIBLE);
        }

        // reset warning layout
        warningLayout.setVisibility(View.GONE);

        // Reaction results are fetched and drawn only when the row is visible, which means not
        // advertorial and a set other than -1.
        if(emojisView.getVisibility() == View.VISIBLE) {

            JSONObject results = ContentTracker.getReactionsResults(cell.getEvent(), element);
            ReactionsHelper.renderReactions(activity, emojisLayout, results, cell, false);
        }

        // Hero players get fresh MATCH_PARENT params. Other players keep their current params,
        // which are changed in place to align with the parent's top.
        if (cell.getType() == GridCell.Type.Hero) {
            playerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            playerView.setLayoutParams(params);
        }

        if (hasInteractiveElement) {
            // contestant_number is a 1-based index into the event's live_play_contestants array,
            // so "3" reads contestants.get(2). A non-numeric value, a missing field or an index
            // out of range is logged, and the image URL and name stay "".
            if (LViSBridge.isLivePlayElement(element)) {
                String contestantImage = "";
                String name = "";

                try {
                    String numberStr = Parser.getQuestionField(element, "contestant_number");
                    int contestantNumber = Integer.parseInt(numberStr);
                    JsonArray contestants = cell.getEvent().getCustomFields().get("live_play_contestants").getAsJsonArray();
                    JsonObject item = contestants.get(contestantNumber - 1).getAsJsonObject();
                    String image = item.get("url").getAsString();
                    contestantImage = UrlTools.fixUrl(image);
                    name = item.get("name").getAsString();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                loadImage(activity, this.image, gifImage, contestantImage);
                setTitle(this.title, name, null);
            }
            else if (LViSBridge.isLivePlayResults(element)) {
                // Live play results take their image and name from the element's own custom fields
                // rather than from the event.
                String image = LViSBridge.Parser.getCustomField(element, "image");
                String name = LViSBridge.Parser.getCustomField(element, "name");
                image = UrlTools.fixUrl(image);

                loadImage(activity, this.image, gifImage, image);
                setTitle(this.title, name, null);
            }
            else {
                // All other interactive kinds use the question image, the short title and the
                // image text.
                String imageUrl = Parser.getQuestionImageUrl(element);
                loadImage(activity, this.image, gifImage, imageUrl);
                setTitle(this.title, Parser.getQuestionShortTitle(element), Parser.getQuestionImageText(element));
            }

            itemView.setOnClickListener(view -> {

                onDefaultClick(cell, view);
            });
        }
        else if (isArticle) {
            // Articles and galleries are set up the same way, and their click handlers do the same
            // thing.
            String imageUrl = Parser.getDataTitleImage(element);
            loadImage(activity, this.image, gifImage, imageUrl);
            setTitle(this.title, Parser.getShortTitle(element), Parser.getDataTitleText(element));
            itemView.setOnClickListener(view -> {

                onArticleClick(cell, view);
            });
        }
        else if (isGallery) {
            String imageUrl = Parser.getDataTitleImage(element);
            loadImage(activity, this.image, gifImage, imageUrl);
            setTitle(this.title, Parser.getShortTitle(element), Parser.getDataTitleText(element));
            itemView.setOnClickListener(view -> {

                onGalleryClick(cell, view);
            });
        }
        else if (isPodcast) {
            // Podcasts get an empty second title argument and show the sponsor logo, which is
            // hidden by default above.
            String podcastTitle = LViSBridge.Parser.getPodcastTitle(element);
            setTitle(this.title, podcastTitle, "");

            String imageUrl = Parser.getDataTitleImage(element);
            loadImage(activity, this.image, gifImage, imageUrl);
            sponsorLogo.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(view -> {

                onPodcastClick(cell, view);
            });

        }
        else if (isVideo) {
            bindVideo(cell);
        }

        // set type decorations
        new GridCellDecorator().setTypeDecoration(element, bottomGradient, itemIcon, titleLayout);

        // The closed label shows only for the element types isStopped checks.
        if (isStopped(element)) {
            closedLabel.setVisibility(View.VISIBLE);
        } else {
            closedLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Marking the cell viewed comes before the listener call, the same as in the other click
     * handlers.
     */
    private void onDefaultClick(GridCell cell, View view) {
        cell.view();
        this.itemClickListener.onElementClick(cell);
    }

    private void onArticleClick(GridCell cell, View view) {
        cell.view();
        this.itemClickListener.onElementClick(cell);
    }

    private void onGalleryClick(GridCell cell, View view) {
        cell.view();
        this.itemClickListener.onElementClick(cell);
    }

    private void onPodcastClick(GridCell cell, View view) {
        cell.view();
        this.itemClickListener.onElementClick(cell);
    }

    /**
     * Returns true when the element is a RegularPoll, Quiz, SwingPoll or Prediction whose state
     * equals the Stopped constant tested for it. Every other type returns false.
     */
    private boolean isStopped(@NonNull Element element) {
        if (element instanceof RegularPoll) {
            RegularPoll poll = (RegularPoll) element;

            if (poll.getState().equals(RegularPoll.State.Stopped)) {
                return true;
            }
        }

        if (element instanceof Quiz) {
            Quiz quiz = (Quiz) element;

            if (quiz.getState().equals(Quiz.State.Stopped)) {
                return true;
            }
        }


        if (element instanceof SwingPoll) {
            SwingPoll swingPoll = (SwingPoll) element;

            if (swingPoll.getState().equals(Diametric.State.Stopped)) {
                return true;
            }
        }

        if (element instanceof Prediction) {
            Prediction prediction = (Prediction) element;

            if (prediction.getState().equals(Quiz.State.Stopped)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Autoplay needs all three flags: no ads, autoplay on, and not 360. For example, noAds true,
     * autoplay true and 360 true gives false, so the tile takes the warning path instead.
     */
    private void bindVideo(GridCell cell)
    {
        boolean is360Video = Parser.getDataVideo360(cell.getElement());
        boolean isVideoAutoplay = Parser.getVideoAutoplay(cell.getElement());
        boolean noAds = Parser.getDataVideoNoads(cell.getElement());
        boolean isAutoplay = noAds && isVideoAutoplay && !is360Video;

        String videoUrl = Parser.getDataVideoUrl(cell.getElement());
        String imageUrl = Parser.getDataTitleImage(cell.getElement());

        loadImage(activity, this.image, gifImage, imageUrl);
        setTitle(this.title, Parser.getShortTitle(cell.getElement()), Parser.getDataTitleText(cell.getElement()));
        itemIcon.setImageResource(R.drawable.label_video);
        itemView.setOnClickListener(view -> {

            onVideoClick(cell, view);
        });

        // The title is read after setTitle, so the tag holds the text actually shown. onVideoClick
        // reads this Pair back from the clicked view.
        Pair<Boolean, String> tag = new Pair<>(isAutoplay, title.getText().toString());
        itemView.setTag(tag);

        // The player gets the video URL through its tag and uses the still image as its shutter,
        // and the warning is hidden.
        if (isAutoplay) {
            playerView.setVideoTitle(title.getText().toString());
            playerView.setTag(videoUrl);
            playerView.setShutterView(image);
            playerView.setVisibility(View.VISIBLE);
            warningLayout.setVisibility(View.GONE);
        }
        else {
            // Without autoplay, the warning banner appears only when a non-empty warning title
            // exists.
            String warningTitle = Parser.getVideoWarningTitle(cell.getElement());

            if (!TextUtils.isEmpty(warningTitle)) {
                videoWarning.setText(warningTitle);
                warningLayout.setVisibility(View.VISIBLE);
            }
            else {
                warningLayout.setVisibility(View.GONE);
            }
        }

        // Mute toggles do nothing here. onVideoStop maps the watched percentage to a quartile
        // action: 40 gives VIDEO_50_PERCENT, 80 gives VIDEO_100_PERCENT, and 0 or less leaves it
        // "".
        playerView.setVideoListener(new GridVideoPlayerView.VideoListener() {
            @Override
            public void onToggleMute(String eventTitle, boolean muted) {

            }

            @Override
            public void onVideoStop(String eventTitle, long amountOfWatchedVideo, float persentage) {

                String action = "";

                if (persentage > 0 && persentage <= 25) {
                    action = GATracker.Action.VIDEO_25_PERCENT;
                }
                else if (persentage > 25 && persentage <= 50) {
                    action = GATracker.Action.VIDEO_50_PERCENT;
                }
                else if (persentage > 50 && persentage <= 75) {
                    action = GATracker.Action.VIDEO_75_PERCENT;
                }
                else if (persentage > 75) {
                    action = GATracker.Action.VIDEO_100_PERCENT;
                }
            }
        });

        // Impressions are tracked only for tiles that do not autoplay, labelled with the shown
        // title.
        if (!isAutoplay) {
            RMApplication.globalTracker.trackEvent(GATracker.Category.VIDEO, GATracker.Action.IMPRESSION, title.getText().toString());
        }

    }

    /**
     * Marks the cell viewed and forwards it before reading the tag. Both branches pause the
     * calling thread for 50 ms and swallow any interrupt, and only tiles that do not autoplay send
     * a CLICK event.
     */
    private void onVideoClick(GridCell cell, View view)
    {
        cell.view();
        this.itemClickListener.onElementClick(cell);

        // The view is the item view whose listener was set in bindVideo, so its tag is the
        // (autoplay, title) Pair; the cast is unchecked.
        Pair<Boolean, String> tag = (Pair<Boolean, String>) view.getTag();

        if(tag != null) {

            if(tag.first) {
                try {
                    Thread.sleep(50);
                }
                catch (InterruptedException ex) {
                }
            }
            else {
                // track in GA

                try {
                    Thread.sleep(50);
                }
                catch (InterruptedException ex) {
                }

                RMApplication.globalTracker.trackEvent(GATracker.Category.VIDEO, GATracker.Action.CLICK, tag.second);
            }

        }

    }


}
