/*
 * Log adapter that accepts every priority and tag and hands each message unchanged to a wrapped
 * Android log adapter, which must be non-null when constructed.
 */
package com.d.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ForwardingLogAdapter implements LogAdapter {

    @NonNull
    private final AndroidLogAdapter delegate;

    public ForwardingLogAdapter(@NonNull AndroidLogAdapter delegate) {
        this.delegate = Utils.checkNotNull(delegate);
    }

    @Override
    public boolean isLoggable(int priority, @Nullable String tag) {
        return true;
    }

    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        delegate.log(priority, tag, message);
    }

}
