package com.d.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default printer that forwards every log to the registered log adapters.
 */
class DefaultLogger implements Printer {

	/**
	 * The pending tag is per thread, so a tag set on one thread never labels another thread's
	 * message.
	 */
	private final ThreadLocal<String>    tagHolder = new ThreadLocal<>();
	/**
	 * Adapters are called in the order they were added.
	 */
	private final List<LogAdapter>       adapters  = new ArrayList<>();

	@Override
	public Printer tag(@Nullable String tag) {
		// Passing null does not clear a pending tag.
		if (tag != null) {
			tagHolder.set(tag);
		}
		return this;
	}

	@Override
	public void debug(@Nullable Object object) {
		log(Log.DEBUG, null, Utils.toLogString(object));
	}

	/**
	 * Logs a String with error priority
	 *
	 * @param message The message you would like logged.
	 */
	public void error(@NonNull String message, @Nullable Object... args) {
		error(null, message, args);
	}

	/**
	 * Logs a String with error priority
	 *
	 * @param t       An exception to log
	 * @param message The message you would like logged.
	 */
	@Override
	public void error(@Nullable Throwable t, @NonNull String message, @Nullable Object... args) {
		log(Log.ERROR, t, message, args);
	}

	/**
	 * Logs a String with info priority
	 *
	 * @param message The message you would like logged.
	 */
	@Override
	public void info(@NonNull String message, @Nullable Object... args) {
		log(Log.INFO, null, message, args);
	}

	/**
	 * Logs a String with verbose priority
	 *
	 * @param message The message you would like logged.
	 */
	@Override
	public void verbose(@NonNull String message, @Nullable Object... args) {
		log(Log.VERBOSE, null, message, args);
	}

	/**
	 * Logs a String with wtf priority
	 */
	@Override
	public void wtf(@NonNull String message, @Nullable Object... args) {
		log(Log.ASSERT, null, message, args);
	}

	/**
	 * Formats the json content and print it
	 *
	 * @param json the json content
	 */
	@Override
	public void json(@Nullable String json) {
		// Null or empty input logs a placeholder at debug level instead of failing.
		if (Utils.isEmpty(json)) {
			debug("Empty/Null json content");
			return;
		}
		try {
			// Trimming first keeps leading whitespace from hiding the opening bracket.
			json = json.trim();
			if (json.startsWith("{")) {
				JSONObject jsonObject = new JSONObject(json);
				// Pretty-printed with 2 spaces of indent per nesting level.
				debug(jsonObject.toString(2));
				return;
			}
			if (json.startsWith("[")) {
				JSONArray jsonArray = new JSONArray(json);
				debug(jsonArray.toString(2));
				return;
			}
			// Input that starts with neither { nor [ is reported the same way as a parse failure.
			error("Invalid Json");
		} catch (JSONException e) {
			error("Invalid Json");
		}
	}

	@SuppressWarnings("WeakerAccess")
	public synchronized void log(int priority,
	                             @Nullable String tag,
	                             @Nullable String message,
	                             @Nullable Throwable throwable) {
		// When both are present, they are joined as "message : <stack trace>".
		if (throwable != null && message != null) {
			message += " : " + Utils.getStackTraceString(throwable);
		}
		if (throwable != null && message == null) {
			message = Utils.getStackTraceString(throwable);
		}
		// Adapters never receive a null or empty message.
		if (Utils.isEmpty(message)) {
			message = "Empty/NULL log message";
		}
		for (LogAdapter adapter : adapters) {
			if (adapter.isLoggable(priority, tag)) {
				adapter.log(priority, tag, message);
			}
		}
	}

	@Override
	public synchronized void addAdapter(@NonNull LogAdapter adapter) {
		adapters.add(Utils.checkNotNull(adapter));
	}

	private synchronized void log(int priority,
	                              @Nullable Throwable throwable,
	                              @NonNull String msg,
	                              @Nullable Object... args) {

		Utils.checkNotNull(msg);

		// The tag is taken and cleared before formatting, so it is consumed even if String.format
		// throws.
		String tag = popTag();
		msg = format(msg, args);

		log(priority, tag, msg, throwable);
	}

	@Nullable
	private String popTag() {
		String tag = tagHolder.get();
		if (tag != null) {
			tagHolder.remove();
		}
		return tag;
	}

	@NonNull
	private String format(@NonNull String msg, @Nullable Object... args) {
		// Check to see if we need to format the message.
		// Otherwise, it's very common to throw when the message contains % signs and no argument.
		if (args == null || args.length == 0) {
			return msg;
		}
		// Throws IllegalFormatException when the pattern does not match the arguments.
		return String.format(msg, args);
	}

}
