/*
 * Rater screen that changes only the component name, to "Rater-2.0". All other behaviour is
 * inherited.
 */
package co.evrato.fancompanion.react.ui.elements;

public class Rater2Fragment extends RaterFragment {

    private static final String sourceTag = Rater2Fragment.class.getSimpleName();

    @Override
    public String getMainComponentName() {
        return "Rater-2.0";
    }

}
