package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

/**
 * An article: a content element, shown from its custom fields.
 */
public class ArticleFragment extends BaseReactFragment {

    @Override
    public String getMainComponentName() {
        return "Article";
    }
}
