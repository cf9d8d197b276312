package co.evrato.fancompanion.ui.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.evrato.fancompanion.R;

/**
 * A bar that counts down the seconds to the next connection attempt. Hidden until show. Both
 * calls may come from any thread; the work is posted to the view.
 */
public class ReconnectionView extends FrameLayout {

    private final TextView text;
    private long reconnectAt;

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            long left = reconnectAt - SystemClock.uptimeMillis();
            long seconds = Math.max(0, (left + 999) / 1000);
            text.setText(getResources().getString(R.string.reconnection_countdown, seconds));
            // The next tick comes when the shown number drops by one.
            if (seconds > 0) {
                postDelayed(this, left - (seconds - 1) * 1000);
            }
        }
    };

    public ReconnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_reconnection, this);
        text = findViewById(R.id.reconnection_text);
        setVisibility(GONE);
    }

    public void show(long backoffMillis) {
        final long at = SystemClock.uptimeMillis() + backoffMillis;
        post(new Runnable() {
            @Override
            public void run() {
                reconnectAt = at;
                removeCallbacks(countdown);
                setVisibility(VISIBLE);
                countdown.run();
            }
        });
    }

    public void close() {
        post(new Runnable() {
            @Override
            public void run() {
                removeCallbacks(countdown);
                setVisibility(GONE);
            }
        });
    }
}
