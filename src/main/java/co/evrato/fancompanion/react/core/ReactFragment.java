package co.evrato.fancompanion.react.core;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.google.gson.JsonObject;

/**
 * Shows the JS component getMainComponentName() in a React root view, started with
 * getLaunchOptions() as its initial props, on the React instance of its activity.
 */
public abstract class ReactFragment extends Fragment {

    /** The activity that owns the React instance: ReactFragmentActivity. */
    interface Host {
        ReactInstanceManager getReactInstanceManager();
    }

    private JsonObject appSpecificOptions = new JsonObject();
    private ReactRootView rootView;
    private int rootViewColor;

    public abstract String getMainComponentName();

    /**
     * The initial props: one key "payload" holding a JSON string, here the app-specific options.
     */
    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        bundle.putString("payload", appSpecificOptions.toString());
        return bundle;
    }

    public JsonObject getAppSpecificOptions() {
        return appSpecificOptions;
    }

    public void setAppSpecificOptions(JsonObject appSpecificOptions) {
        this.appSpecificOptions = appSpecificOptions;
    }

    /**
     * The root view's background; kept for a view made later.
     */
    public void setRootViewColor(int colorRes) {
        rootViewColor = colorRes;
        if (rootView != null) {
            rootView.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), colorRes));
        }
    }

    protected ReactInstanceManager getReactInstanceManager() {
        return ((Host) getActivity()).getReactInstanceManager();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new ReactRootView(getContext());
        if (rootViewColor != 0) {
            setRootViewColor(rootViewColor);
        }
        rootView.startReactApplication(getReactInstanceManager(), getMainComponentName(), getLaunchOptions());
        return rootView;
    }
}
