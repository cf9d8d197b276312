/*
 * Drives a script quiz question from a Trivia element. getSpecificLaunchOptions casts the element
 * and sends its question, options and fields. onJsRendered registers this fragment as the
 * callback, starts a countdown whenever the question is not stopped, and replays any voted,
 * results, stopped and revealed state through the live callbacks. Callbacks forward keyed messages
 * with send, and onDestroyView stops the timer and clears the callback.
 */
package co.evrato.fancompanion.react.ui.elements;

import android.os.CountDownTimer;

import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.mercury.MLog;

import com.google.gson.JsonObject;

import java.util.Arrays;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.elements.Trivia;
import uk.co.evrato.lvis.model.elements.base.Quiz;

public class QuizQuestionFragment extends BaseReactFragment implements Quiz.Callback {

    private final static String sourceTag = QuizQuestionFragment.class.getSimpleName();

    /**
     * This field is set only in getSpecificLaunchOptions, which must run before onJsRendered
     * because later methods read it without a null check.
     */
    private Trivia trivia;

    private CountDownTimer countdownTimer;

    /**
     * Holds the last whole second sent as "duration", so repeated ticks within one second are not
     * resent.
     */
    private int lastTickSeconds = 0;

    @Override
    public String getMainComponentName() {
        return "Quiz";
    }

    @Override
    public JsonObject getSpecificLaunchOptions() {
        // Throws ClassCastException if the element is not a Trivia.
        trivia = (Trivia)getElement();
        JsonObject extraParams = new JsonObject();
        extraParams.add("question", trivia.getQuestion());
        extraParams.add("options", trivia.getOptions());
        extraParams.add("fields", trivia.getCustomFields());
        return extraParams;
    }

    @Override
    public void onJsRendered() {
        super.onJsRendered();
        MLog.e(sourceTag, "onJsRendered");
        trivia.registerCallback(this);
        if (!trivia.isStopped()) {
            startCountdownTimer();
        }
        initVoteState();
    }

    private void initVoteState() {
        MLog.d(sourceTag, "initVoteState");
        if (trivia.hasUserVoted()) {
            onVote();
        }

        if (trivia.hasResults()) {
            onResults();
        }

        if (trivia.isStopped()) {
            onStateChanged(Quiz.State.Stopped);
        }

        // A question that is stopped and revealed sends "stopped" before "revealed". Both calls
        // stop the timer, even one started just above.
        if (trivia.isRevealed()) {
            onStateChanged(Quiz.State.Revealed);
        }
    }

    @Override
    public void onVote() {
        send(sourceTag, "voted", Arrays.toString(trivia.getUserVote()));
    }

    @Override
    public void onResults() {
        send(sourceTag, "results", trivia.getResults().toString());
    }

    @Override
    public void onStateChanged(Quiz.State state) {
        // Any state change ends the countdown. A running timer sends a final "duration" of 0 once
        // and is then forgotten.
        stopCountdownTimer();

        if (state == Quiz.State.Stopped) {
            send(sourceTag, "stopped", null);
        }

        if (state == Quiz.State.Revealed) {
            send(sourceTag, "revealed", String.valueOf(trivia.getCorrectOption()));
        }
    }

    private void startCountdownTimer() {
        MLog.d(sourceTag, "startCountdownTimer");
        Long now = System.currentTimeMillis();
        //offset between server time and local time
        long serverTimeOffset = LViS.getInstance().getServerTime() - now;

        //the time we set for the poll to finish
        long finishWaitingInMillis = ((trivia.getPublishedAt() + trivia.getDuration()) * 1000L) - serverTimeOffset;

        //how long is left to finish waiting in seconds
        long leftMills = finishWaitingInMillis - System.currentTimeMillis();
        // At local time 61200 ms, 7800 ms are left. Integer division truncates this to 7, so the
        // timer runs for 7000 ms.
        long leftSeconds = Math.round(leftMills / 1000);


        countdownTimer = new CountDownTimer(leftSeconds*1000,1000) {
            @Override
            public void onTick(long l) {
                // Ticks pass the remaining milliseconds, for example 6990 becomes 6.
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
        // Clears the callback that onJsRendered registered. Nothing happens if no element was ever
        // set.
        if (trivia != null) trivia.registerCallback(null);

    }
}
