/*
 * The challenge results tab, shown as the JS component "ChallengeResults".
 */
package co.evrato.fancompanion.react.ui;

import co.evrato.fancompanion.react.core.ReactFragment;

/**
 * The challenge results tab.
 */
public class ChallengeResultsFragment extends ReactFragment {

    @Override
    public String getMainComponentName() {
        return "ChallengeResults";
    }

    public static ChallengeResultsFragment newInstance() {
        return new ChallengeResultsFragment();
    }

    /**
     * Call before the view is made: onCreateView reads the options only once, through
     * getLaunchOptions.
     */
    public void setIsTablet(boolean isTablet) {
        getAppSpecificOptions().addProperty("is_tablet", isTablet);
    }
}
