package co.evrato.fancompanion.react.ui.elements;

import co.evrato.fancompanion.react.ui.BaseReactFragment;

/**
 * A personality quiz: a content element, shown from its custom fields.
 */
public class PersonalityQuizFragment extends BaseReactFragment {

    @Override
    public String getMainComponentName() {
        return "PersonalityQuiz";
    }
}
