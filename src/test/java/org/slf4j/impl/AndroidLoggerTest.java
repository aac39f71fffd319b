/*
 * Checks the SLF4J binding for Android. LoggerFactory hands out one cached logger per name, and
 * messages are formatted with {} placeholders and written to logcat at the matching level. Logger
 * names are turned into tags of at most 23 characters.
 */
package org.slf4j.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidLoggerTest {

    /**
     * Returns the newest entry logged under the tag, and throws if the tag has none.
     */
    private static ShadowLog.LogItem last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1);
    }

    @Test
    public void loggersWriteTheirFormattedMessagesUnderTheShortenedTag() {
        Logger logger = LoggerFactory.getLogger("org.example.application.ZoomViewer");
        assertSame(logger, LoggerFactory.getLogger("org.example.application.ZoomViewer"));
        assertNotSame(logger, LoggerFactory.getLogger("org.example.Other"));
        logger.warn("{} of {}", 3, "8");
        // Each package part is cut to its first letter plus a star, so the tag fits.
        ShadowLog.LogItem item = last("o*.e*.a*.ZoomViewer");
        assertEquals(Log.WARN, item.type);
        assertEquals("3 of 8", item.msg);
        IllegalStateException error = new IllegalStateException("boom");
        // A throwable given after the arguments is appended to the message as its stack trace, on
        // the next line.
        logger.warn("failed on {}", "x", error);
        assertTrue(last("o*.e*.a*.ZoomViewer").msg.startsWith("failed on x\njava.lang.IllegalStateException: boom"));
        // A placeholder with no argument left stays as a literal {}.
        logger.warn("{} and {}", "only");
        assertEquals("only and {}", last("o*.e*.a*.ZoomViewer").msg);
        logger.error("plain", error);
        assertEquals(Log.ERROR, last("o*.e*.a*.ZoomViewer").type);
    }

    @Test
    public void tagsAreShortenedTo23Characters() {
        // A null name gives the tag "null", and a name of 23 characters or fewer, here 20, is kept
        // whole.
        assertEquals("null", AndroidLoggerFactory.loggerNameToTag(null));
        assertEquals("fr.belrebex.ZoomView", AndroidLoggerFactory.loggerNameToTag("fr.belrebex.ZoomView"));
        assertEquals("o*.e*.a*.MainView", AndroidLoggerFactory.loggerNameToTag("org.example.app.MainView"));
        // When even the shortened packages would not fit, only the simple class name is kept.
        assertEquals("SimpleClassNameOf22Chr",
                AndroidLoggerFactory.loggerNameToTag("com.example.tools.something.SimpleClassNameOf22Chr"));
        // A 26-character name without dots loses its first four letters and gains a leading star,
        // leaving 23 characters.
        assertEquals("*" + "abcdefghijklmnopqrstuvwxyz".substring(4),
                AndroidLoggerFactory.loggerNameToTag("abcdefghijklmnopqrstuvwxyz"));
        // Twelve packages shortened to a letter and a star would still take 36 characters, so only
        // Main remains.
        assertEquals("Main", AndroidLoggerFactory.loggerNameToTag("a.b.c.d.e.f.g.h.i.j.k.l.Main"));
    }
}
