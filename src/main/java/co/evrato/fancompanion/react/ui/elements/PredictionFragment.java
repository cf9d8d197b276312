/*
 * Drives a script prediction screen from a Prediction element. getSpecificLaunchOptions casts the
 * element and sends the question, options, fields and whether the duration is fixed. onJsRendered
 * registers this fragment as the callback, starts a countdown only for a fixed-duration prediction
 * that is not stopped, and replays any voted, results, stopped and revealed state through the live
 * callbacks. Each callback forwards a keyed message with send, and onDestroyView stops the timer
 * and clears the callback.
 */
package co.evrato.fancompanion.react.ui.elements;

import android.os.CountDownTimer;

import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.mercury.MLog;

import com.google.gson.JsonObject;

import java.util.Arrays;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.base.Quiz;

public class PredictionFragment extends BaseReactFragment implements Quiz.Callback {

    private final static String sourceTag = PredictionFragment.class.getSimpleName();

    /**
     * This field is set only in getSpecificLaunchOptions. onJsRendered and the callbacks read it
     * without a null check, so that method must run first.
     */
    protected Prediction mPrediction;

    private CountDownTimer countdownTimer;

    /**
     * Holds the last whole second sent as "duration", so a second tick in the same second sends
     * nothing.
     */
    private int lastTickSeconds = 0;

    @Override
    public String getMainComponentName() {
        return "Prediction";
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        // Throws ClassCastException if the element is not a Prediction.
        mPrediction = (Prediction)getElement();
        JsonObject extraParams = new JsonObject();
        extraParams.add("question", mPrediction.getQuestion());
        extraParams.add("options", mPrediction.getOptions());
        extraParams.add("fields", mPrediction.getCustomFields());
        extraParams.addProperty("fixed_duration", mPrediction.hasFixedDuration());

        return extraParams;
    }

    @Override
    public void onJsRendered() {
        super.onJsRendered();
        MLog.e(sourceTag, "onJsRendered");
        mPrediction.registerCallback(this);
        // Without a fixed duration no timer starts, so no "duration" message is ever sent.
        if (mPrediction.hasFixedDuration() && !mPrediction.isStopped()) {
            startCountdownTimer();
        }
        initVoteState();
    }

    private void initVoteState() {
        MLog.d(sourceTag, "initVoteState");
        if (mPrediction.hasUserVoted()) {
            onVote();
        }

        if (mPrediction.hasResults()) {
            onResults();
        }

        if (mPrediction.isStopped()) {
            onStateChanged(Quiz.State.Stopped);
        }

        // A prediction that is both stopped and revealed sends "stopped" and then "revealed", in
        // that order. Each of these calls also stops the timer.
        if (mPrediction.isRevealed()) {
            onStateChanged(Quiz.State.Revealed);
        }
    }

    @Override
    public void onVote() {
        send(sourceTag, "voted", Arrays.toString(mPrediction.getUserVote()));
    }

    @Override
    public void onResults() {
        send(sourceTag, "results", mPrediction.getResults().toString());
    }

    @Override
    public void onStateChanged(Quiz.State state) {
        // Every state change ends the countdown first. A running timer then sends its final
        // "duration" of 0.
        stopCountdownTimer();

        if (state == Quiz.State.Stopped) {
            send(sourceTag, "stopped", null);
        }

        if (state == Quiz.State.Revealed) {
            // The correct option is sent as the string form of the value the element returns.
            send(sourceTag, "revealed", String.valueOf(mPrediction.getCorrectOption()));
        }
    }

    private void startCountdownTimer() {
        MLog.d(sourceTag, "startCountdownTimer");
        Long now = System.currentTimeMillis();
        //offset between server time and local time
        long serverTimeOffset = LViS.getInstance().getServerTime() - now;

        //the time we set for the poll to finish
        long finishWaitingInMillis = ((mPrediction.getPublishedAt() + mPrediction.getDuration()) * 1000L) - serverTimeOffset;

        //how long is left to finish waiting in seconds
        long leftMills = finishWaitingInMillis - System.currentTimeMillis();
        // At local time 250000 ms, 10500 ms are left. Integer division truncates this to 10,
        // giving a 10000 ms timer.
        long leftSeconds = Math.round(leftMills / 1000);


        countdownTimer = new CountDownTimer(leftSeconds*1000,1000) {
            @Override
            public void onTick(long l) {
                int seconds = (int)(l/1000);
                if(seconds != lastTickSeconds) {
                    lastTickSeconds = seconds;
                    send(sourceTag, "duration", String.valueOf(lastTickSeconds));
                }

            }

            @Override
            public void onFinish() {
                send(sourceTag, "duration", String.valueOf(0));
                countdownTimer = null;
            }
        };
        countdownTimer.start();
    }


    private void stopCountdownTimer() {
        MLog.d(sourceTag, "stopCountdownTimer");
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
        // Clears the callback registered in onJsRendered. The null check covers a view destroyed
        // before getSpecificLaunchOptions set the field.
        if (mPrediction != null) mPrediction.registerCallback(null);

    }
}
