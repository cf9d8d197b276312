/*
 * Runs a poll screen for the "MultiQuiz" component and inherits all of its poll behaviour.
 * sendData forwards any key and payload under this class's tag.
 */
package co.evrato.fancompanion.react.ui.elements;

public class MultiQuizFragment extends PollFragment {
    private static final String sourceTag = MultiQuizFragment.class.getSimpleName();
    public MultiQuizFragment() {}

    @Override
    public String getMainComponentName() {
        return "MultiQuiz";
    }

    public void sendData(String key, String data) {
        send(sourceTag, key, data);
    }

}
