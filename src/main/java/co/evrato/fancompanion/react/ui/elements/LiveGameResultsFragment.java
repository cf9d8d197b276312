/*
 * Shows a script screen for the "LiveGameResults" component that is not tied to any element. It
 * gives null as its launch options and only forwards key and payload pairs through sendData under
 * its own tag.
 */
package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

import com.google.gson.JsonObject;

public class LiveGameResultsFragment extends BaseReactFragment {
    private static final String sourceTag = LiveGameResultsFragment.class.getSimpleName();
    public LiveGameResultsFragment() {}

    @Override
    public String getMainComponentName() {
        return "LiveGameResults";
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        return null;
    }

    public void sendData(String key, String data) {
        send(sourceTag, key, data);
    }


}
