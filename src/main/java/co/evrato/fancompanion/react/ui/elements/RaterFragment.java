/*
 * Poll screen for the "Rater" component, with all its behaviour inherited unchanged.
 */
package co.evrato.fancompanion.react.ui.elements;

public class RaterFragment extends PollFragment {

    private static final String sourceTag = RaterFragment.class.getSimpleName();

    @Override
    public String getMainComponentName() {
        return "Rater";
    }

}
