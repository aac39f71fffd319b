/*
 * Routes each priority of the logging interface to Android's log. Plain messages go through log()
 * and messages with placeholders through formatAndLog(), and both end in logInternal(), which
 * writes one Log.println entry. Every path first asks Log.isLoggable about the tag given at
 * construction, so a disabled level costs only that check. Markers are ignored by the base class.
 */
package org.slf4j.impl;

import android.util.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * Logger that writes to android.util.Log under the tag it was created with.
 * A message is only built and written when Log.isLoggable() allows its
 * priority for that tag.
 */
class AndroidLogger extends MarkerIgnoringBase {

    AndroidLogger(String tag) {
        // name is the base class's field; the factory hands over a tag already shortened to at
        // most 23 characters.
        this.name = tag;
    }

    // :::::::::: priority TRACE ::::::::::

    @Override
    public boolean isTraceEnabled() {
        // TRACE maps to VERBOSE, Android's lowest priority.
        return isLoggable(Log.VERBOSE);
    }

    @Override
    public void trace(String msg) {
        log(Log.VERBOSE, msg, null);
    }

    @Override
    public void trace(String format, Object arg) {
        // One or two arguments are packed into the varargs array of formatAndLog.
        formatAndLog(Log.VERBOSE, format, arg);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        formatAndLog(Log.VERBOSE, format, arg1, arg2);
    }

    @Override
    public void trace(String format, Object... arguments) {
        formatAndLog(Log.VERBOSE, format, arguments);
    }

    @Override
    public void trace(String msg, Throwable t) {
        // A message with a throwable skips formatting and goes straight to logInternal.
        log(Log.VERBOSE, msg, t);
    }

    // :::::::::: priority DEBUG ::::::::::

    @Override
    public boolean isDebugEnabled() {
        return isLoggable(Log.DEBUG);
    }

    @Override
    public void debug(String msg) {
        log(Log.DEBUG, msg, null);
    }

    @Override
    public void debug(String format, Object arg) {
        formatAndLog(Log.DEBUG, format, arg);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        formatAndLog(Log.DEBUG, format, arg1, arg2);
    }

    @Override
    public void debug(String format, Object... arguments) {
        formatAndLog(Log.DEBUG, format, arguments);
    }

    @Override
    public void debug(String msg, Throwable t) {
        log(Log.DEBUG, msg, t);
    }

    // :::::::::: priority INFO ::::::::::

    @Override
    public boolean isInfoEnabled() {
        return isLoggable(Log.INFO);
    }

    @Override
    public void info(String msg) {
        log(Log.INFO, msg, null);
    }

    @Override
    public void info(String format, Object arg) {
        formatAndLog(Log.INFO, format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        formatAndLog(Log.INFO, format, arg1, arg2);
    }

    @Override
    public void info(String format, Object... arguments) {
        formatAndLog(Log.INFO, format, arguments);
    }

    @Override
    public void info(String msg, Throwable t) {
        log(Log.INFO, msg, t);
    }

    // :::::::::: priority WARN ::::::::::

    @Override
    public boolean isWarnEnabled() {
        return isLoggable(Log.WARN);
    }

    @Override
    public void warn(String msg) {
        log(Log.WARN, msg, null);
    }

    @Override
    public void warn(String format, Object arg1) {
        formatAndLog(Log.WARN, format, arg1);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        formatAndLog(Log.WARN, format, arg1, arg2);
    }

    @Override
    public void warn(String format, Object... arguments) {
        formatAndLog(Log.WARN, format, arguments);
    }

    @Override
    public void warn(String msg, Throwable t) {
        log(Log.WARN, msg, t);
    }

    // :::::::::: priority ERROR ::::::::::

    @Override
    public boolean isErrorEnabled() {
        return isLoggable(Log.ERROR);
    }

    @Override
    public void error(String msg) {
        log(Log.ERROR, msg, null);
    }

    @Override
    public void error(String format, Object arg) {
        formatAndLog(Log.ERROR, format, arg);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        formatAndLog(Log.ERROR, format, arg1, arg2);
    }

    @Override
    public void error(String format, Object... arguments) {
        formatAndLog(Log.ERROR, format, arguments);
    }

    @Override
    public void error(String msg, Throwable t) {
        log(Log.ERROR, msg, t);
    }

    // :::::::::: private members ::::::::::

    private void formatAndLog(int priority, String format, Object... args) {
        // The priority check comes before the formatting call, so nothing is formatted when this
        // tag is not loggable at that priority.
        if (!isLoggable(priority)) {
            return;
        }
        // arrayFormat fills the "{}" placeholders in order and returns a trailing Throwable that
        // no placeholder used as the tuple's throwable. For example, "Failed {}" with ("x", e)
        // gives "Failed x" plus e's stack trace.
        FormattingTuple formatted = MessageFormatter.arrayFormat(format, args);
        logInternal(priority, formatted.getMessage(), formatted.getThrowable());
    }

    private void log(int priority, String msg, Throwable t) {
        // Same check as formatAndLog, so a disabled priority never reaches Log.println.
        if (!isLoggable(priority)) {
            return;
        }
        logInternal(priority, msg, t);
    }

    private boolean isLoggable(int priority) {
        // Always asks with the tag given at construction, which the factory kept to 23 characters
        // at most.
        return Log.isLoggable(name, priority);
    }

    /**
     * Log.println takes no throwable, so its stack trace is appended to the message on a new line.
     */
    private void logInternal(int priority, String msg, Throwable t) {
        if (t != null) {
            // For example, "boom" with an exception becomes "boom", a newline, and then the trace
            // lines.
            msg = msg + "\n" + Log.getStackTraceString(t);
        }
        Log.println(priority, name, msg);
    }
}
