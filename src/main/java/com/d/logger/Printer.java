package com.d.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** A simple printer of logs. */
public interface Printer {

  /**
   * Returns a Printer so the tag can be chained into a log call, as in tag("Net").info("x").
   */
  Printer tag(@Nullable String tag);

  /**
   * Each adapter gets every message that passes its isLoggable check.
   */
  void addAdapter(@NonNull LogAdapter adapter);

  /**
   * Logs an object with debug priority.
   */
  void debug(@Nullable Object object);

  /**
   * Logs a String with error priority
   *
   * @param t       An exception to log
   * @param message The message you would like logged.
   */
  void error(@Nullable Throwable t, @NonNull String message, @Nullable Object... args);

  /**
   * Logs a String with info priority
   *
   * @param message The message you would like logged.
   */
  void info(@NonNull String message, @Nullable Object... args);

  /**
   * Logs a String with verbose priority
   *
   * @param message The message you would like logged.
   */
  void verbose(@NonNull String message, @Nullable Object... args);

  /**
   * Logs a String with wtf priority
   */
  void wtf(@NonNull String message, @Nullable Object... args);

  /**
   * Formats the json content and print it
   *
   * @param json the json content
   */
  void json(@Nullable String json);
}
