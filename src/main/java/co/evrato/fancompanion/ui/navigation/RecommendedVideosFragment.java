/*
 * Shows the overlay that appears after a video ends: the ended video's title image above a row of
 * recommended video cards. onViewCreated reads the card count, tag and order from AppSetup, loads
 * the image and asks DiscoverElementsHelper for elements by tag, with this fragment as the
 * listener. onDataLoaded then builds one card per element, skipping the ended video. Taps on the
 * image, on "see all" or on a card are passed to HomeActivity's latest fragment. setEndedVideo
 * must be called before the view is created for the image to load.
 */
package co.evrato.fancompanion.ui.navigation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.DiscoverElement;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.services.ga.GATracker;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.discover.utils.DiscoverElementsHelper;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommendedVideosFragment extends Fragment implements View.OnClickListener, DiscoverElementsHelper.DiscoverElementsLoadingListener {
    private static final String TAG = "RecommendedVideosFragment";

    /**
     * Upper limit on the cards placed in the row, read from AppSetup when the view is created.
     */
    private int carouselItemCount;

    /**
     * The video that just finished. Its element id is left out of the recommended row.
     */
    private GridCell endedVideo;
    /**
     * Kept for the "see all" tap. When it is null no elements are requested and "see all" does
     * nothing.
     */
    private String tag = null;
    private String orderBy = null;

    public void setEndedVideo(GridCell endedVideo) {
        this.endedVideo = endedVideo;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommended_videos, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A click listener on the root makes it consume taps, so they do not fall through to views
        // under the overlay.
        view.setOnClickListener(v -> doNothing(v));

        carouselItemCount = AppSetup.getRecommendedVideoCarouselItems();

        // On tablets the header is hidden.
        if (view.findViewById(R.id.header_layout) != null && RMApplication.isTablet) {
            view.findViewById(R.id.header_layout).setVisibility(View.GONE);
        }

        ImageView endedImageView = view.findViewById(R.id.video_image_view);

        if (endedVideo != null && endedVideo.getElement() != null) {
            Picasso.with(getContext()).load(UrlTools.fixUrl(LViSBridge.Parser.getDataTitleImage(endedVideo.getElement()))).into(endedImageView);
        }

        tag = AppSetup.getRecommendedVideoTag();
        orderBy = AppSetup.getRecommendedVideoOrderBy();
        if (tag != null) {
            // One extra element is requested because the ended video may be among the results and
            // gets skipped. For example, a count of 4 requests 5, and dropping the ended video
            // still leaves 4 cards.
            DiscoverElementsHelper.loadDiscoverElementsByTag(tag, carouselItemCount + 1, AppSetup.getRecommendedVideoOrderBy(), this);
        }

        endedImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored once detached or when there is no latest fragment. The casts assume the
        // host is a HomeActivity.
        if (getActivity() == null || ((HomeActivity) getActivity()).getLatestFragment() == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.video_image_view:
                if (endedVideo != null && endedVideo.getElement() != null) {
                    ((HomeActivity) getActivity()).getLatestFragment().showElement(endedVideo);
                }
                break;
            case R.id.see_all:
                if (tag != null) {
                    ((HomeActivity) getActivity()).getLatestFragment().showSeeAllFragment(tag, orderBy, true, null);
                }
                break;
        }
    }

    private void openDiscoverElement(DiscoverElement discoverElement) {
        // Tracks the click with the element's title, then resolves the element to a grid cell
        // asynchronously before showing it.
        RMApplication.globalTracker.trackEvent(GATracker.Category.VIDEO, GATracker.Action.CLICK, discoverElement.title);
        DiscoverElementsHelper.getGridCell(discoverElement, cell -> showGridCell(cell));
    }

    private void showGridCell(GridCell gridCell) {
        // The resolved cell is dropped if the fragment has been detached in the meantime.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).getLatestFragment().showElement(gridCell);
        }
    }

    @Override
    public void onDataLoaded(List<DiscoverElement> discoverElements) {
        // The user may have left the overlay while the elements loaded.
        if (getView() == null) {
            return;
        }
        LayoutInflater vi = LayoutInflater.from(getContext());

        TextView label = getView().findViewById(R.id.label);
        TextView seeAll = getView().findViewById(R.id.see_all);
        label.setText(R.string.more_for_you);

        LinearLayout discoverCellsLayout = getView().findViewById(R.id.discover_row_container);
        int labelMarginLeft = (int) getResources().getDimension(R.dimen.recommended_video_ended_margin);
        int marginMiddle = DeviceTools.dpToPx(5);

        long targetId;
        if (endedVideo != null && endedVideo.getElement() != null) {
            targetId = endedVideo.getElement().getId();
        } else {
            // With no ended video, -1 is compared against element ids, so only an element whose id
            // is -1 would be skipped.
            targetId = -1;
        }

        int cardsShown = 0;
        boolean watchmoreTracked = false;
        for (int i = 0; i < discoverElements.size(); i++) {
            // Stops once enough cards are shown, even if elements remain.
            if (cardsShown >= carouselItemCount) {
                break;
            }

            // Skip the video that has just ended.
            if (targetId == discoverElements.get(i).elementId) {
                continue;
            }

            // Inflating the card with corresponding data.
            View card = vi.inflate(R.layout.discover_cell, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Outer margins use the label's margin so the row lines up with the label and "see
            // all". Inner gaps are 5dp. The first card shown gets the left one; the last card
            // shown gets the right one, after the loop when it is not the last element loaded.
            int leftMargin = cardsShown == 0 ? labelMarginLeft : marginMiddle;
            // Example: 5 elements loaded, a count of 4, and the ended video not among them. Cards
            // i=0..3 are added and none gets a right margin here, so the step after the loop gives
            // card 3 its margin.
            int rightMargin = i == (discoverElements.size() - 1) ? labelMarginLeft : 0;
            params.setMargins(leftMargin, 0, rightMargin, 0);
            card.setLayoutParams(params);

            ImageView cellImage = card.findViewById(R.id.cell_image);
            TextView cellText = card.findViewById(R.id.cell_text);
            ImageView cellLabel = card.findViewById(R.id.cell_label);

            String imageUrl = discoverElements.get(i).heroImageUrl;
            String title = discoverElements.get(i).title;

            Picasso.with(getContext()).load(UrlTools.fixUrl(imageUrl)).into(cellImage);
            cellText.setText(title);
            // Every card gets the video label, whatever the element's type.
            Picasso.with(getContext()).load(R.drawable.label_video).into(cellLabel);

            discoverCellsLayout.addView(card);

            // The lambda needs an effectively final copy of the loop index.
            final int index = i;
            card.setOnClickListener(v -> onDiscoverCellClick(discoverElements, index, v));
            cardsShown++;

            // The view event is sent once per load, with the first shown card's title.
            if (!watchmoreTracked) {
                RMApplication.globalTracker.trackEvent(GATracker.Category.VIDEO, GATracker.Action.VIEW_MORE_VIDEO, title);
                watchmoreTracked = true;
            }
        }

        // Gives the last card actually shown its right margin. When no card was added, nothing is
        // changed.
        if (discoverCellsLayout.getChildCount() > 0) {
            ((LinearLayout.LayoutParams) discoverCellsLayout.getChildAt(discoverCellsLayout.getChildCount() - 1).getLayoutParams()).rightMargin = labelMarginLeft;
        }
        ((ViewGroup.MarginLayoutParams) label.getLayoutParams()).leftMargin = labelMarginLeft;
        ((ViewGroup.MarginLayoutParams) seeAll.getLayoutParams()).rightMargin = labelMarginLeft;
        // "see all" only responds once data has loaded.
        seeAll.setOnClickListener(this);
    }

    private void onDiscoverCellClick(List<DiscoverElement> elements, int index, View v) {
        // The index points into the list delivered to onDataLoaded, not into the layout's
        // children, which may differ once the ended video is skipped.
        openDiscoverElement(elements.get(index));
    }

    /**
     * Empty handler that lets the root view swallow taps.
     */
    private static void doNothing(View v) {
    }
}
