/*
 * Runs a poll screen for the "LiveGame" component. sendData lets other code push any key and
 * payload to the script under this class's tag.
 */
package co.evrato.fancompanion.react.ui.elements;

public class LiveGameFragment extends PollFragment {
    private static final String sourceTag = LiveGameFragment.class.getSimpleName();
    public LiveGameFragment() {}

    @Override
    public String getMainComponentName() {
        return "LiveGame";
    }

    public void sendData(String key, String data) {
        send(sourceTag, key, data);
    }

}
