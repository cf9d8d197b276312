/*
 * Poll screen for the "Swipe" component, with all its behaviour inherited unchanged.
 */
package co.evrato.fancompanion.react.ui.elements;

public class SwiperFragment extends PollFragment {
    private final static String sourceTag = SwiperFragment.class.getSimpleName();
    @Override
    public String getMainComponentName() {
        return "Swipe";
    }
}
