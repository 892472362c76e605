/*
 * Fits the LogAdapter contract onto a FormatStrategy. It accepts every priority and tag and passes
 * each message unchanged to the strategy, which does the formatting and writing.
 */
package com.d.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Writes to the Android log through the given format strategy. Every priority is loggable unless
 * a subclass says otherwise.
 */
public class AndroidLogAdapter implements LogAdapter {

    @NonNull
    private final FormatStrategy formatStrategy;

    public AndroidLogAdapter(@NonNull FormatStrategy formatStrategy) {
        // A null strategy throws NullPointerException here, so log never has to check it.
        this.formatStrategy = Utils.checkNotNull(formatStrategy);
    }

    @Override
    public boolean isLoggable(int priority, @Nullable String tag) {
        return true;
    }

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        formatStrategy.log(priority, tag, message);
    }
}
