package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

/**
 * The Sixth Sense auditions game: a content element, shown from its custom fields.
 */
public class SixthSenseAuditions extends BaseReactFragment {

    @Override
    public String getMainComponentName() {
        return "SixthSenseAuditions";
    }
}
