/*
 * Poll screen for the "Swing" component. After each results message it also sends the per-source
 * results when present, and it forces a reveal once the script renders.
 */
package co.evrato.fancompanion.react.ui.elements;

public class SwingometerFragment extends PollFragment {

    private final static String sourceTag = SwingometerFragment.class.getSimpleName();

    @Override
    public String getMainComponentName() {
        return "Swing";
    }

    @Override
    public void onResults() {
        super.onResults();

        if (mRegularPoll.getResultsPerSource() != null) {
            send(sourceTag, "results-per-source", mRegularPoll.getResultsPerSource().toString());
        }
    }

    @Override
    public void onJsRendered() {
        super.onJsRendered();
        // This runs after the parent has registered the callback and replayed the existing state.
        if (mRegularPoll != null) {
            mRegularPoll.setForceReveal();
        }
    }
}
