/*
 * Builds a strategy through a Builder with a private constructor whose only kept setting is a tag,
 * then writes each message to the platform log with Log.println. A per-call tag is joined to the
 * fixed one with a hyphen, so all messages share one prefix.
 */
package com.d.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Writes each message to the Android log under one tag. The thread and caller settings of the
 * builder are taken and not shown.
 */
public class PrettyFormatStrategy implements FormatStrategy {

    @NonNull
    private final String tag;

    private PrettyFormatStrategy(@NonNull Builder builder) {
        tag = builder.tag;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, @Nullable String onceOnlyTag, @NonNull String message) {
        // e.g. fixed tag PRETTY_LOGGER and call tag Net give PRETTY_LOGGER-Net; a null or empty
        // call tag leaves just PRETTY_LOGGER.
        Log.println(priority, Utils.isEmpty(onceOnlyTag) ? tag : tag + "-" + onceOnlyTag, message);
    }

    public static class Builder {
        /**
         * Used when tag is never called on the builder.
         */
        @NonNull
        private String tag = "PRETTY_LOGGER";

        private Builder() {
        }

        @NonNull
        public Builder showThreadInfo(boolean val) {
            return this;
        }

        @NonNull
        public Builder methodCount(int val) {
            return this;
        }

        @NonNull
        public Builder methodOffset(int val) {
            return this;
        }

        @NonNull
        public Builder tag(@Nullable String tag) {
            this.tag = tag;
            return this;
        }

        @NonNull
        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}
