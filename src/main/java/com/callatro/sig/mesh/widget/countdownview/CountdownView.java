/*
 * Shows a countdown in whole seconds on a text view, driven by a platform CountDownTimer that
 * ticks once a second. start cancels any running timer, writes the starting value at once, then
 * lets onTick redraw the text. onFinish clears the timer field, shows 0s and only then notifies
 * the listener. Because stop cancels without a callback, the listener only hears of countdowns
 * that run to their end.
 */
package com.callatro.sig.mesh.widget.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Shows the seconds left of a countdown, e.g. "30s", and tells the listener when it reaches 0.
 */
public class CountdownView extends AppCompatTextView {

    public interface OnCountdownEndListener {
        void onEnd(CountdownView cv);
    }

    /**
     * Non-null only while a countdown runs; start and stop both use it to cancel the previous
     * timer.
     */
    private CountDownTimer timer;
    private OnCountdownEndListener onCountdownEndListener;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.onCountdownEndListener = listener;
    }

    /**
     * Starts counting down from millis, replacing a countdown already running.
     */
    public void start(long millis) {
        stop();
        // Written at once because the first onTick comes only after the timer starts; e.g. 30000
        // ms shows 30s straight away.
        showSeconds(millis);
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showSeconds(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Cleared before the listener runs. A listener that calls start again then gets a
                // fresh timer that stays stored, and that timer can still be stopped.
                timer = null;
                showZero();
                if (onCountdownEndListener != null) {
                    onCountdownEndListener.onEnd(CountdownView.this);
                }
            }
        };
        timer.start();
    }

    /**
     * Stops the countdown where it is, without telling the listener.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void showZero() {
        showSeconds(0);
    }

    /**
     * e.g. 1500 ms gives (1500 + 999) / 1000 = 2, so 2s; 1 ms gives 1s; 0 gives 0s.
     */
    private void showSeconds(long millis) {
        // Rounded up, so the display shows 1s until the very end.
        setText(String.format(Locale.US, "%ds", (millis + 999) / 1000));
    }
}
