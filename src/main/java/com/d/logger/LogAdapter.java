/*
 * Contract for a log destination, with the decision to log kept apart from the writing.
 */
package com.d.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Receives every log call of the printer; isLoggable decides whether log is called for it.
 */
public interface LogAdapter {

    boolean isLoggable(int priority, @Nullable String tag);

    void log(int priority, @Nullable String tag, @NonNull String message);
}
