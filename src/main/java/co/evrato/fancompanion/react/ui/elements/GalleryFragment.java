package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

/**
 * An image gallery: a content element, shown from its custom fields.
 */
public class GalleryFragment extends BaseReactFragment {

    @Override
    public String getMainComponentName() {
        return "Gallery";
    }
}
