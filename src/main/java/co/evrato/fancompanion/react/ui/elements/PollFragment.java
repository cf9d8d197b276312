/*
 * Drives a script poll screen from a RegularPoll element. getSpecificLaunchOptions casts the
 * element and builds the question, options, fields and the current vote state. onJsRendered then
 * registers this fragment as the poll's callback, starts a per-second countdown unless the poll is
 * stopped, and replays any existing vote, results and stopped state through the same callbacks
 * that live updates use. Each callback forwards a keyed message to the script with send, and
 * onDestroyView stops the timer and clears the callback.
 */
package co.evrato.fancompanion.react.ui.elements;

import android.os.CountDownTimer;

import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.mercury.MLog;

import com.google.gson.JsonObject;

import java.util.Arrays;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.elements.RegularPoll;

public class PollFragment extends BaseReactFragment implements RegularPoll.Callback{

    protected final static String TAG = PollFragment.class.getSimpleName();

    /**
     * This field is set only in getSpecificLaunchOptions. That method must run before
     * onJsRendered, because onJsRendered and the callbacks read the field without a null check.
     */
    protected RegularPoll mRegularPoll;
    private CountDownTimer countdownTimer;
    /**
     * Holds the last whole second sent as "duration", so further ticks within the same second send
     * nothing. It starts at 0, so a first tick that reads 0 is left to onFinish.
     */
    private int lastTickSeconds = 0;

    @Override
    public String getMainComponentName() {
        return "Poll";
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        // Throws ClassCastException if the element is not a RegularPoll.
        mRegularPoll = (RegularPoll) getElement();

        JsonObject extraParams = new JsonObject();
        extraParams.add("question", mRegularPoll.getQuestion());
        extraParams.add("options", mRegularPoll.getOptions());
        extraParams.add("fields", mRegularPoll.getCustomFields());
        extraParams.addProperty("reveal_results_mode", mRegularPoll.getRevealResultsMode());

        // With no vote, "votes" becomes "[]" and is_voted is false, so the script can tell no vote
        // apart from a recorded empty one.
        int[] votes = mRegularPoll.getUserVote() != null ? mRegularPoll.getUserVote() : new int[]{};
        extraParams.addProperty("votes", Arrays.toString(votes));
        extraParams.addProperty("is_voted", mRegularPoll.getUserVote() != null);
        extraParams.addProperty("stopped", mRegularPoll.isStopped());

        return extraParams;
    }

    @Override
    public void onJsRendered() {
        super.onJsRendered();
        MLog.e(TAG, "onJsRendered");
        mRegularPoll.registerCallback(this);
        if (!mRegularPoll.isStopped()) {
            startCountdownTimer();
        }
        initVoteState();
    }

    private void initVoteState() {
        MLog.d(TAG, "initVoteState");
        if (mRegularPoll.hasUserVoted()) {
            onVote();
        }

        if (mRegularPoll.hasResults()) {
            onResults();
        }

        if (mRegularPoll.isStopped()) {
            onStateChanged(RegularPoll.State.Stopped);
        }
    }

    @Override
    public void onVote() {
        send(TAG, "voted", Arrays.toString(mRegularPoll.getUserVote()));
    }

    @Override
    public void onResults() {
        send(TAG, "results", mRegularPoll.getResults().toString());
    }

    @Override
    public void onStateChanged(RegularPoll.State state) {
        // Any state change ends the countdown. If a timer was running, stopCountdownTimer sends a
        // final "duration" of 0.
        stopCountdownTimer();

        if (state == RegularPoll.State.Stopped) {
            send(TAG, "stopped", null);
            // The observer is optional and is told only about the Stopped state.
            if (externalObserver != null) externalObserver.onElementStopped();
        }
    }

    private void startCountdownTimer() {
        MLog.d(TAG, "startCountdownTimer");
        Long now = System.currentTimeMillis();
        //offset between server time and local time
        long serverTimeOffset = LViS.getInstance().getServerTime() - now;

        //the time we set for the poll to finish
        long finishWaitingInMillis = ((mRegularPoll.getPublishedAt() + mRegularPoll.getDuration()) * 1000L) - serverTimeOffset;

        //how long is left to finish waiting in seconds
        long leftMills = finishWaitingInMillis - System.currentTimeMillis();
        // At local time 118500 ms, 9500 ms are left. leftMills / 1000 is integer division and
        // truncates this to 9, so the timer runs for 9000 ms.
        long leftSeconds = Math.round(leftMills / 1000);


        countdownTimer = new CountDownTimer(leftSeconds*1000,1000) {
            @Override
            public void onTick(long l) {
                int seconds = (int)(l/1000);
                if(seconds != lastTickSeconds) {
                    lastTickSeconds = seconds;
                    send(TAG, "duration", String.valueOf(lastTickSeconds));
                }

            }

            @Override
            public void onFinish() {
                send(TAG, "duration", String.valueOf(0));
                countdownTimer = null;
            }
        };
        countdownTimer.start();
    }


    private void stopCountdownTimer() {
        MLog.d(TAG, "stopCountdownTimer");
        if (countdownTimer != null) {
            // Cancelled, then onFinish sends the final "duration" 0 and forgets the timer, so
            // later stops send nothing.
            countdownTimer.cancel();
            countdownTimer.onFinish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopCountdownTimer();
        if (mRegularPoll != null) mRegularPoll.registerCallback(null);
    }

    public interface ExternalObserver {
        void onElementStopped();
    }

    /**
     * A listener that outside code can set. When it is null, nobody is told that the poll stopped.
     */
    public ExternalObserver externalObserver;

}
