/*
 * Runs a poll screen for the "EmotionGame" component. It adds the full duration and the whole
 * seconds still remaining to the launch options, and it forces a reveal once the script has
 * rendered.
 */
package co.evrato.fancompanion.react.ui.elements;

import com.google.gson.JsonObject;

import uk.co.evrato.lvis.core.LViS;

public class EmoteAlongFragment extends PollFragment {

    private static final String sourceTag = EmoteAlongFragment.class.getSimpleName();

    @Override
    public JsonObject getSpecificLaunchOptions() {
        // The parent call sets mRegularPoll, so the poll fields below can only be read after it.
        JsonObject extraParams = super.getSpecificLaunchOptions();


        //offset between server time and local time
        long serverTimeOffset = LViS.getInstance().getServerTime() - System.currentTimeMillis();

        //the time we set for the poll to finish
        long finishWaitingInMillis = ((mRegularPoll.getPublishedAt() + mRegularPoll.getDuration()) * 1000L) - serverTimeOffset;

        //how long is left to finish waiting in seconds
        long leftMills = finishWaitingInMillis - System.currentTimeMillis();
        long leftSeconds = leftMills / 1000;
        // A poll that is already past its end gives a negative remainder. For example, 1500 ms
        // late gives -1500 / 1000 = -1, which is sent as 0.
        if (leftSeconds < 0) {
            leftSeconds = 0;
        }

        extraParams.addProperty("duration", mRegularPoll.getDuration());
        extraParams.addProperty("duration_left", leftSeconds);

        return extraParams;
    }

    @Override
    public String getMainComponentName() {
        return "EmotionGame";
    }

    @Override
    public void onJsRendered() {
        super.onJsRendered();
        if (mRegularPoll != null) {
            // This runs after the parent has registered the callback, started the timer and
            // replayed the current vote state.
            mRegularPoll.setForceReveal();
        }
    }
}
