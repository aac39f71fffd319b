/*
 * Hands out loggers keyed by the tag that loggerNameToTag shortens to at most 23 characters. They
 * are kept in a concurrent map, so getLogger can be called from any thread. loggerNameToTag
 * abbreviates every dot-separated prefix. When the result still does not fit, it falls back to
 * getSimpleClassName, which keeps the simple name or a starred tail.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Factory for Android loggers.
 * <p>
 * Tags longer than 23 characters are shortened: every dot-separated prefix is
 * reduced to its first character, followed by '*' when something was left
 * out (e.g. "com.example.Main" gives "c*.e*.Main"). If the result is still too
 * long, only the simple class name is kept, and failing that the tag is cut
 * to its last 22 characters behind a '*'.
 * <p>
 * Equal shortened tags always get the same logger instance.
 */
class AndroidLoggerFactory implements ILoggerFactory {

	private final ConcurrentMap<String, Logger> loggerMap =
		new ConcurrentHashMap<String, Logger>();

	/**
	 * Returns a tag of at most 23 characters for the given one.
	 * 
	 * @param tag
	 *        The long tag string, typically a class name.
	 * @return The shortened tag string, or "null" for a null tag.
	 */
	static String loggerNameToTag(String tag) {
		if (tag == null) {
			return "null";
		}

		int logLength = tag.length();

		// A tag of exactly 23 characters passes unchanged.
		if (logLength <= 23) {
			return tag;
		}

		StringBuilder buffer = new StringBuilder(26);
		int start = 0;
		int dot = 0;
		// start moves past each dot, so after the loop it points at the first character of the
		// last segment.
		for (; (dot = tag.indexOf('.', start)) != -1; start = dot + 1) {
			buffer.append(tag.charAt(start));
			// A one-character segment is already whole, so no '*' is added after it.
			if (dot - start > 1) {
				buffer.append('*');
			}
			buffer.append('.');
			// If the abbreviated prefixes alone already exceed 23 characters, fall back to the
			// simple name or the tail.
			if ((logLength = buffer.length()) > 23) {
				return getSimpleClassName(tag);
			}
		}

		// With no dot the loop never runs and logLength still holds the full length, which is over
		// 23, so getSimpleClassName() is used. Example: "org.example.app.MainView" (24) gives
		// "o*.e*.a*.MainView" (17).
		if (logLength == 0 || logLength + tag.length() - start > 23) {
			return getSimpleClassName(tag);
		}
		// Appends the last segment whole; for "org.example.app.MainView" start is 16, which adds
		// the 8 characters of "MainView".
		buffer.append(tag, start, tag.length());
		return buffer.toString();
	}

	/**
	 * Returns the simple class name of the tag if it fits in 23 characters,
	 * otherwise '*' followed by the last 22 characters of the tag.
	 * 
	 * @param tag A class name as a String.
	 */
	private static String getSimpleClassName(String tag) {
		int n = tag.length();

		int i = tag.lastIndexOf('.');
		// ++i steps past the dot, so n - i is the simple name's length. A tag with no dot goes
		// straight to the tail form; for example, 30 letters give '*' plus the last 22.
		if (i == -1 || n - (++i) > 23) {
			// n - 22 keeps the last 22 characters, so with the '*' the result is exactly 23.
			return '*' + tag.substring(n - 23 + 1);
		}

		return tag.substring(i);
	}

	/**
	 * Returns the logger for the shortened form of the given tag, creating it
	 * if needed. Never returns null.
	 * 
	 * @param tag the tag, typically a class name
	 */
	@Override
	public Logger getLogger(String tag) {
		// The map is keyed by the shortened tag, so long tags that shorten to the same string
		// share one logger.
		tag = loggerNameToTag(tag);
		// Fast path: an existing logger is returned without creating a new one.
		Logger logger = loggerMap.get(tag);
		if (logger == null) {
			logger = new AndroidLogger(tag);
			// putIfAbsent keeps exactly one logger per tag when several threads create one for the
			// same tag at once.
			Logger previous = loggerMap.putIfAbsent(tag, logger);
			if (previous != null) {
				// Another thread created a logger for the same tag,
				// just use the same
				logger = previous;
			}
		}
		return logger;
	}

}
