package com.d.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Writes each message to the Android log under one tag, optionally headed by the thread name and
 * by the calling methods (the frames above the logger's own), one log line per message line.
 */
public class PrettyFormatStrategy implements FormatStrategy {

    /**
     * The Android log truncates longer lines, so longer message lines are cut into chunks.
     */
    private static final int CHUNK_SIZE = 4000;

    private final boolean showThreadInfo;
    private final int methodCount;
    private final int methodOffset;
    @NonNull
    private final String tag;

    private PrettyFormatStrategy(@NonNull Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        tag = builder.tag;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, @Nullable String onceOnlyTag, @NonNull String message) {
        String logTag = Utils.isEmpty(onceOnlyTag) ? tag : tag + "-" + onceOnlyTag;
        if (showThreadInfo) {
            Log.println(priority, logTag, "Thread: " + Thread.currentThread().getName());
        }
        if (methodCount > 0) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            int first = firstCallerIndex(trace) + methodOffset;
            for (int i = 0; i < methodCount && first + i < trace.length; i++) {
                StackTraceElement e = trace[first + i];
                Log.println(priority, logTag, e.getClassName() + "." + e.getMethodName()
                        + " (" + e.getFileName() + ":" + e.getLineNumber() + ")");
            }
        }
        for (String line : message.split("\n")) {
            for (int start = 0; start < line.length() || start == 0; start += CHUNK_SIZE) {
                Log.println(priority, logTag, line.substring(start, Math.min(line.length(), start + CHUNK_SIZE)));
            }
        }
    }

    /**
     * Index of the first frame outside this logger package, below the Thread.getStackTrace frame.
     */
    private static int firstCallerIndex(StackTraceElement[] trace) {
        String loggerPackage = PrettyFormatStrategy.class.getPackage().getName() + ".";
        for (int i = 1; i < trace.length; i++) {
            if (!trace[i].getClassName().startsWith(loggerPackage)) {
                return i;
            }
        }
        return trace.length;
    }

    public static class Builder {
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private int methodOffset = 0;
        @NonNull
        private String tag = "PRETTY_LOGGER";

        private Builder() {
        }

        @NonNull
        public Builder showThreadInfo(boolean val) {
            showThreadInfo = val;
            return this;
        }

        @NonNull
        public Builder methodCount(int val) {
            methodCount = val;
            return this;
        }

        @NonNull
        public Builder methodOffset(int val) {
            methodOffset = val;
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
