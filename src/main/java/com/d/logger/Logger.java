package com.d.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Static facade over one shared Printer. Every call on any thread goes through that instance.
 */
public final class Logger {

	@NonNull
	private static Printer printer = new DefaultLogger();

	private Logger() {
	}

	/**
	 * Adapters accumulate. Each one receives every message that passes its own isLoggable check.
	 */
	public static void addAdapter(@NonNull LogAdapter adapter) {
		printer.addAdapter(Utils.checkNotNull(adapter));
	}

	/**
	 * The tag applies only to the next log call on the same thread and is cleared after that call.
	 * A null tag leaves any pending tag in place.
	 */
	public static Printer tag(@Nullable String tag) {
		return printer.tag(tag);
	}

	/**
	 * Logs an object with debug priority.
	 */
	public static void debug(@Nullable Object object) {
		printer.debug(object);
	}

	/**
	 * Logs a String with error priority
	 *
	 * @param message The message you would like logged.
	 */
	public static void error(@NonNull String message, @Nullable Object... args) {
		// A null throwable selects the error path that adds no stack trace.
		printer.error(null, message, args);
	}

	/**
	 * Logs a String with error priority
	 *
	 * @param t       An exception to log
	 * @param message The message you would like logged.
	 */
	public static void error(@Nullable Throwable t, @NonNull String message, @Nullable Object... args) {
		printer.error(t, message, args);
	}

	/**
	 * Logs a String with info priority
	 *
	 * @param message The message you would like logged.
	 */
	public static void info(@NonNull String message, @Nullable Object... args) {
		printer.info(message, args);
	}

	/**
	 * Logs a String with verbose priority
	 *
	 * @param message The message you would like logged.
	 */
	public static void verbose(@NonNull String message, @Nullable Object... args) {
		printer.verbose(message, args);
	}

	/**
	 * Formats the json content and print it
	 *
	 * @param json the json content
	 */
	public static void json(@Nullable String json) {
		printer.json(json);
	}

}
