package co.evrato.fancompanion.ui.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import co.evrato.fancompanion.R;

import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.model.elements.base.Frame;

/**
 * A helper class to decorate the Grid Cell.
 * It has the common methods which can be used to set the decorations of the grid element
 */
public class GridCellDecorator {

    /**
     * Set gradients & labels according to the given grid element type
     *
     * @param element       the model for grid element
     * @param gradientView  the gradient image view
     * @param labelView     the label image view
     * @param frameBgLayout the title background view
     */
    public void setTypeDecoration(@NonNull Element element, @NonNull ImageView gradientView,
                                  @NonNull ImageView labelView, @Nullable View frameBgLayout) {
        // Only a Frame carries a content type; for any other element, or a frame with a null type,
        // no view is changed and the views keep whatever they showed before.
        String contentType = getFrameContentType(element);
        if (contentType != null) {
            setTypeDecoration(contentType, gradientView, labelView, frameBgLayout);
        }
    }

    /**
     * Set gradients & labels according to the given grid element type
     *
     * @param contentType   the type of content
     * @param gradientView  the gradient image view
     * @param labelView     the label image view
     * @param frameBgLayout the title background view
     */
    public void setTypeDecoration(@NonNull String contentType, @NonNull ImageView gradientView,
                                  @NonNull ImageView labelView, @Nullable View frameBgLayout) {
        // The title background is optional, but the gradient and label are always set.
        if (frameBgLayout != null) {
            frameBgLayout.setBackgroundResource(getTitleBackgroundResource(contentType));
        }
        gradientView.setImageResource(getGradientResource(contentType));
        labelView.setImageResource(getLabelResource(contentType));
    }

    /**
     * Get a title background resource depending on the content type.
     *
     * @param contentType The content type
     * @return The title background resource.
     */
    @NonNull
    private Integer getTitleBackgroundResource(@NonNull String contentType) {
        // Unmatched types fall through to the interactive background. Keep this mapping in step
        // with getGradientResource when adding a type.
        boolean video = "video".equals(contentType);
        boolean article = "article".equals(contentType);
        boolean gallery = "image_gallery".equals(contentType);
        boolean podcast = "podcast".equals(contentType);

        // Articles and image galleries share one title background.
        if (video) {
            return R.drawable.grid_element_blue_title_bg;
        } else if (article || gallery) {
            return R.drawable.ic_grid_item_article_title_bg;
        } else if (podcast) {
            return R.drawable.background_grid_element_podcast_title;
        } else {
            return R.drawable.ic_grid_item_interactive_title_bg;
        }
    }

    /**
     * Get a gradient resource depending on the content type.
     *
     * @param contentType The content type
     * @return The gradient resource.
     */
    @NonNull
    private Integer getGradientResource(@NonNull String contentType) {
        // Uses the same type grouping as getTitleBackgroundResource: video, article/gallery,
        // podcast, everything else.
        boolean video = "video".equals(contentType);
        boolean article = "article".equals(contentType);
        boolean gallery = "image_gallery".equals(contentType);
        boolean podcast = "podcast".equals(contentType);

        if (video) {
            return R.drawable.grid_element_video_gradient;
        } else if (article || gallery) {
            return R.drawable.grid_element_gallery_article_gradient;
        } else if (podcast) {
            return R.drawable.grid_element_podcast_gradient;
        } else {
            return R.drawable.grid_element_interactive_gradient;
        }
    }

    /**
     * Get a label resource id depending on the content type.
     *
     * @param contentType The content type
     * @return The label resource id.
     */
    @NonNull
    private Integer getLabelResource(@NonNull String contentType) {
        // A switch on a String throws NullPointerException for null, so callers must pass a
        // non-null type.
        switch (contentType) {
            case "article":
                return R.drawable.label_article;
            case "video":
                return R.drawable.label_video;
            case "swiper":
                return R.drawable.label_swiper;
            case "quiz":
                return R.drawable.label_quiz;
            case "personalityquiz":
                return R.drawable.ic_personality_quiz;
            case "swingometer":
                return R.drawable.ic_grid_item_label_swing;
            case "podcast":
                return R.drawable.ic_podcast_grid_item;
            case "image_gallery":
                return R.drawable.label_gallery;
            case "poll":
                return R.drawable.ic_grid_item_poll;
            case "ranking-poll":
                return R.drawable.ic_grid_item_ranking;
            case "prediction-custom":
                return R.drawable.ic_grid_item_prediction;

            // Unknown types show the quiz label.
            default:
                return R.drawable.label_quiz;
        }
    }

    /**
     * Get the content type of the element if it is a frame, otherwise null.
     */
    @Nullable
    private String getFrameContentType(@NonNull Element element) {
        // Stays null for any element that is not a Frame.
        String contentType = null;

        if (element instanceof Frame) {
            Frame frame = (Frame) element;
            contentType = frame.getContentType();
        }

        return contentType;
    }
}
