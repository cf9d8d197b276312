package co.evrato.fancompanion.react.ui;

import co.evrato.fancompanion.react.core.ReactFragment;

/**
 * The profile page, shown in a menu item page.
 */
public class ProfileFragment extends ReactFragment {

    @Override
    public String getMainComponentName() {
        return "Profile";
    }
}
