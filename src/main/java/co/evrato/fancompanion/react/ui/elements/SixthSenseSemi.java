package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

/**
 * The Sixth Sense semi-final game: a content element, shown from its custom fields.
 */
public class SixthSenseSemi extends BaseReactFragment {

    @Override
    public String getMainComponentName() {
        return "SixthSenseSemi";
    }
}
