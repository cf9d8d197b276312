package co.evrato.fancompanion.react.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.react.core.ReactFragment;

/**
 * The music tab: once started, the JS screen "AppleMusic" for "/music"; music deep links such as
 * "/music/abc" open further screens over it, which back pops again.
 */
public class AppleMusicFragment extends Fragment {

    private boolean started;

    /**
     * Not started, the tab stays empty until start().
     */
    public static AppleMusicFragment newInstance(boolean started) {
        AppleMusicFragment fragment = new AppleMusicFragment();
        fragment.started = started;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getContext());
        layout.setId(R.id.music_container);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        if (started) {
            start();
        }
    }

    /**
     * Shows the music screen; a tab not yet on screen shows it when its view is made.
     */
    public void start() {
        started = true;
        if (getView() != null && getChildFragmentManager().findFragmentById(R.id.music_container) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.music_container, screen("/music")).commit();
        }
    }

    public void openChildFragment(String uri) {
        if (getView() != null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.music_container, screen(uri))
                    .addToBackStack(uri)
                    .commit();
        }
    }

    private static Screen screen(String uri) {
        Screen screen = new Screen();
        screen.getAppSpecificOptions().addProperty("uri", uri);
        return screen;
    }

    /**
     * One music screen; its payload holds the "uri" it shows.
     */
    public static class Screen extends ReactFragment {

        @Override
        public String getMainComponentName() {
            return "AppleMusic";
        }
    }
}
