/*
 * Starts a registration-style UI component whose name is set from outside. Its launch payload is
 * one JSON string with a vote flag, the app settings, and this fragment's own options merged in.
 */
package co.evrato.fancompanion.react.ui.vote;

import android.os.Bundle;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.react.core.ReactFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class VoteRegistrationFragment extends ReactFragment {
    private String reactComponentName;

    public void setReactComponentName(String reactComponentName) {
        this.reactComponentName = reactComponentName;
    }

    @Override
    public String getMainComponentName() {
        // Stays null until setReactComponentName is called, so set it before the fragment
        // launches.
        return reactComponentName;
    }

    @Override
    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        JsonObject options = new JsonObject();
        options.addProperty("is_vote", true);
        options.add("app_setup", AppSetup.getSettings());
        // Copied after the fixed keys, so an app-specific option named "is_vote" or "app_setup"
        // replaces the value set above.
        for (Map.Entry<String, JsonElement> entry : getAppSpecificOptions().entrySet()) {
            options.add(entry.getKey(), entry.getValue());
        }
        bundle.putString("payload", options.toString());
        return bundle;
    }
}
