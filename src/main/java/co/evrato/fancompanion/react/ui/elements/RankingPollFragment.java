/*
 * Poll screen for the "RankingPoll" component, with all its behaviour inherited unchanged.
 */
package co.evrato.fancompanion.react.ui.elements;

public class RankingPollFragment extends PollFragment {

    private static final String sourceTag = RankingPollFragment.class.getSimpleName();

    @Override
    public String getMainComponentName() {
        return "RankingPoll";
    }

}
