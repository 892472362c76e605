/*
 * Contract for turning one log call into output; an adapter passes the priority, optional tag and
 * message straight through.
 */
package com.d.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Decides how one message is laid out and where it is written.
 */
public interface FormatStrategy {

    void log(int priority, @Nullable String tag, @NonNull String message);
}
