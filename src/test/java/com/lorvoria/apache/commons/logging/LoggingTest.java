package com.lorvoria.apache.commons.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

/**
 * The editor's own logging: one shared threshold, set by name, that every log obeys.
 */
public class LoggingTest {

    private final PrintStream err = System.err;

    @After
    public void restore() {
        System.setErr(err);
        LogFactory.setLevel("off");
    }

    @Test
    public void messagesBelowTheLevelAreDroppedAndOthersNameTheirClass() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        LogFactory.setLevel("WARN");
        final Log log = LogFactory.getLog(LoggingTest.class);
        assertFalse(log.isInfoEnabled());
        assertTrue(log.isErrorEnabled());
        log.info("quiet");
        log.warn("careful");
        log.error("loud", new IllegalStateException("cause"));
        final String written = out.toString();
        assertFalse(written.contains("quiet"));
        assertTrue(written.contains("[WARN] LoggingTest - ("));
        assertTrue(written.contains("[ERROR] LoggingTest - ("));
        assertTrue(written.contains("loud:\n  java.lang.IllegalStateException: cause"));
    }

    @Test
    public void anUnknownLevelNameTurnsLoggingOff() {
        LogFactory.setLevel("debug");
        assertEquals(LogLevel.LOG_LEVEL_DEBUG, LogManager.getLevel());
        LogFactory.setLevel("verbose");
        assertEquals(LogLevel.LOG_LEVEL_OFF, LogManager.getLevel());
        assertFalse(LogFactory.getLog("a.b.Quiet").isFatalEnabled());
    }
}
