/*
 * Shows a poll in the "Bootcamp" component. After each standard results message it also sends the
 * per-source results under this class's own tag, but only when they are present.
 */
package co.evrato.fancompanion.react.ui.elements;

public class AuditionGameFragment extends PollFragment {

    private final static String sourceTag = AuditionGameFragment.class.getSimpleName();

    @Override
    public String getMainComponentName() {
        return "Bootcamp";
    }

    @Override
    public void onResults() {
        super.onResults();

        if (mRegularPoll.getResultsPerSource() != null) {
            send(sourceTag, "results-per-source", mRegularPoll.getResultsPerSource().toString());
        }
    }
}
