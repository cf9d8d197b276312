/*
 * Shows the Explore screen: a scrollable menu built by ExploreMenuHelper, a version label, and a
 * logos block that appears only near the bottom of the scroll. Menu taps come back through
 * openMenuItem and are sent to HomeActivity, which opens a webview item, any URI or the tectonic
 * settings app. The helper also draws an empty gap row at the end of the menu whose two buttons
 * feed secretTapListener. Eight alternating taps on them flip the stored hidden-elements flag and
 * rebuild the menu through refreshMenu, so secret items appear or vanish.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.vote.evrato.IEvratoVote;
import co.evrato.fancompanion.ui.navigation.vote.evrato.twilio.TwilioVoteFragment;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.PopupTools;
import co.evrato.mercury.tools.PrefsTools;

import org.jetbrains.annotations.NotNull;

public class ExploreFragment extends Fragment {

    private final String tag = "ExploreFragment";
    /**
     * Converted from dp once, when the fragment is built; the same value sets both the logo reveal
     * margin and the height of the gap row at the end of the menu.
     */
    private final int scrollThreshold = DeviceTools.dpToPx(50);
    @Nullable private ExploreMenuHelper menuHelper;
    /** Registered on the window's observer, so it is removed with this fragment's view. */
    @Nullable private ViewTreeObserver.OnScrollChangedListener scrollListener;

    @Override @Nullable public View onCreateView(@NotNull final LayoutInflater inflater,
        final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.explore_fragment, container, false);
    }

    /**
     * The menu is built before the scroll listener is bound, so the first scroll event already
     * measures the full list of items.
     */
    @Override public void onViewCreated(@NotNull final View view, final Bundle savedInstanceState) {
        setupMenu(view.findViewById(R.id.exploreItems));
        showVersion(view);
        bindScrollListener(view);
    }

    @Override public void onDestroyView() {
        // getView() is still non-null here, so the listener can be detached before super tears the
        // view down.
        getView().getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDestroyView();
    }

    private void bindScrollListener(final View view) {
        final ScrollView scrollView = view.findViewById(R.id.main_scroll);
        final View logosView = view.findViewById(R.id.logos_layout);
        // The lambda captures both views, so each scroll re-checks visibility without looking them
        // up again.
        scrollListener = () -> updateLogoVisibility(scrollView, logosView);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    /**
     * Compares the bottom of the scroll content with the bottom of the visible area. Example:
     * content bottom 2000, threshold 150 px, height 1000, scrollY 860 gives a visible bottom of
     * 1860; 2000 - 150 = 1850 <= 1860, so the logos are shown. At scrollY 800 (visible bottom
     * 1800) they are hidden.
     */
    private void updateLogoVisibility(final ScrollView scrollView, final View logosView) {
        final int bottomOverScroll = scrollView.getChildAt(0).getBottom();
        final int scrollViewVisibleBottom = scrollView.getHeight() + scrollView.getScrollY();
        if ((bottomOverScroll - scrollThreshold) <= scrollViewVisibleBottom) {
            logosView.setVisibility(View.VISIBLE);
        } else {
            logosView.setVisibility(View.INVISIBLE);
        }
    }

    private void showVersion(@NotNull final View view) {
        final String versionString = "3.0.1686";
        final TextView v = view.findViewById(R.id.version);
        v.setText(String.format("v%s", versionString));
    }

    private void setupMenu(@NonNull final LinearLayout container) {
        // With no context the helper is never created; refreshMenu then does nothing, because it
        // checks menuHelper for null.
        if (getContext() == null) return;
        menuHelper = new ExploreMenuHelper(getContext(), container, scrollThreshold, secretTapListener);
        menuHelper.setItemClickListener(this::openMenuItem);
        menuHelper.populateMenu();
    }

    private void openMenuItem(final AppSetup.MenuItem menuItem) {
        final HomeActivity activity = (HomeActivity) getActivity();
        // A tap can arrive after the fragment has been detached, so both checks guard the
        // HomeActivity calls.
        if (activity == null || !isAdded()) {
            return;
        }

        // Webview items are re-wrapped: the uri becomes the webview URL and the caption is kept.
        if ("webview".equals(menuItem.type)) {
            final AppSetup.MenuItem newMenuItem = new AppSetup.MenuItem();
            newMenuItem.type = menuItem.type;
            newMenuItem.webviewUrl = menuItem.uri;
            newMenuItem.caption = menuItem.caption;
            newMenuItem.target = menuItem.target;
            activity.openMenuItem(newMenuItem);
        } else if ("uri".equals(menuItem.type)) {
            activity.openAnyURI(menuItem.uri);
        } else if ("tectonic".equals(menuItem.type)) {
            activity.openTectonicSettingsApp();
        } else {
            activity.openAnyURI(menuItem.uri);
        }
    }

    /**
     * Rebuilds the menu after the secret flag changes and re-runs onInit on the vote fragment when
     * it is a TwilioVoteFragment. Any exception is printed and swallowed, so a failed refresh
     * leaves the screen as it was.
     */
    private void refreshMenu() {
        final ExploreMenuHelper helper = menuHelper;
        if (helper == null) return;
        try {
            helper.populateMenu();
            final HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                IEvratoVote fragment = activity.getEvratoVoteFragment();
                if (fragment instanceof TwilioVoteFragment) {
                    fragment.onInit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs eight taps in a row, each on a different view than the one before, such as alternating
     * between the gap row's left and right buttons.
     */
    private View.OnClickListener secretTapListener = new View.OnClickListener() {
        private int tapCount;
        private int lastClickedId;

        @Override public void onClick(final View v) {
            // Tapping the same view twice restarts the count: the count drops to 0 here and the
            // tap below makes it 1.
            if (v.getId() == lastClickedId) {
                tapCount = 0;
                lastClickedId = 0;
            }
            lastClickedId = v.getId();
            tapCount++;
            if (tapCount >= 8) {
                tapCount = 0;
                lastClickedId = 0;
                final String saveData = PrefsTools.readString("key_menu_show_hidden_elements");
                // mode is the current stored flag, with a missing value read as false. So the
                // toast reports the new state and the stored flag is inverted: true becomes
                // "Secret mode disabled" and false is written.
                final boolean mode = !TextUtils.isEmpty(saveData) ? Boolean.valueOf(saveData) : false;
                PopupTools.showToast(getActivity(), "Secret mode " + (mode ? "disabled" : "enabled"));
                PrefsTools.writeString("key_menu_show_hidden_elements", String.valueOf(!mode));
                refreshMenu();
            }
        }
    };
}
