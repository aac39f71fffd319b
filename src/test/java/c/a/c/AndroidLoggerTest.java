package c.a.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidLoggerTest {

    private static ShadowLog.LogItem last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1);
    }

    @Test
    public void loggersWriteTheirFormattedMessagesUnderTheShortenedTag() {
        c.a.a_2 factory = c_2.c().a();
        c.a.b_2 logger = factory.a("org.example.application.ZoomViewer");
        assertSame(logger, factory.a("org.example.application.ZoomViewer"));
        assertNotSame(logger, factory.a("org.example.Other"));
        logger.a("{} of {}", 3, "8");
        ShadowLog.LogItem item = last("o*.e*.a*.ZoomViewer");
        assertEquals(Log.WARN, item.type);
        assertEquals("3 of 8", item.msg);
        IllegalStateException error = new IllegalStateException("boom");
        logger.a("failed on {}", "x", error);
        assertTrue(last("o*.e*.a*.ZoomViewer").msg.startsWith("failed on x\njava.lang.IllegalStateException: boom"));
        logger.a("{} and {}", "only");
        assertEquals("only and {}", last("o*.e*.a*.ZoomViewer").msg);
        logger.a("plain", error);
        assertEquals(Log.ERROR, last("o*.e*.a*.ZoomViewer").type);
    }

    @Test
    public void tagsAreShortenedTo23Characters() {
        assertEquals("null", b_2.b(null));
        assertEquals("fr.belrebex.ZoomView", b_2.b("fr.belrebex.ZoomView"));
        assertEquals("o*.e*.a*.MainView", b_2.b("org.example.app.MainView"));
        assertEquals("SimpleClassNameOf22Chr", b_2.b("com.example.tools.something.SimpleClassNameOf22Chr"));
        assertEquals("*" + "abcdefghijklmnopqrstuvwxyz".substring(4), b_2.b("abcdefghijklmnopqrstuvwxyz"));
        assertEquals("Main", b_2.b("a.b.c.d.e.f.g.h.i.j.k.l.Main"));
    }
}
