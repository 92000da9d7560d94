/*
 * Ordered logging levels, each with a text label, a numeric severity and a line prefix. Severity
 * alone decides filtering: isAtLeast compares it, so a message passes a threshold when its
 * severity is equal or higher.
 */
package com.lorvoria.apache.commons.logging;

import com.lorvoria.enums.EnumLookup;
import com.lorvoria.enums.Labeled;

public enum LogLevel implements Labeled {

    /** All levels */
    LOG_LEVEL_ALL("all", 0, ""),

    LOG_LEVEL_HTTPTRACE( "httptrace", +1, "[HTTPTRACE] "),
    LOG_LEVEL_TRACE( "trace", +2, "[TRACE] "),
    LOG_LEVEL_HTTP( "http", +3, "[HTTP] "),
    LOG_LEVEL_DEBUG( "debug", +4, "[DEBUG] "),
    LOG_LEVEL_INFO( "info", +5, "[INFO] "),
    LOG_LEVEL_WARN( "warn", +6, "[WARN] "),
    LOG_LEVEL_ERROR( "error", +7, "[ERROR] "),
    LOG_LEVEL_FATAL( "fatal", +8, "[FATAL] "),
    LOG_LEVEL_TESTS( "tests", +9, ""),

    /** Special level that can be used to turn off logging */
    LOG_LEVEL_OFF( "off", +10, ""),
    ;

    /**
     * Off is the default, so the shared logger starts silent and unmatched names turn logging off.
     */
    public static final LogLevel DEFAULT_LEVEL = LOG_LEVEL_OFF;

    LogLevel(final String name, int severity, final String prefix) {
        this.name = name;
        this.severity = severity;
        this.prefix = prefix;
    }

    @Override
    public final String getLabel() {
        return name;
    }

    /**
     * Maps a name to a level through EnumLookup and falls back to off when the lookup finds none.
     */
    public static final LogLevel fromName(final String name) {
        return EnumLookup.lookup(LogLevel.class, name).orValue(DEFAULT_LEVEL);
    }

    public final boolean isAtLeast(final LogLevel level) {
        return severity >= level.severity;
    }

    private final String name;
    private int severity;

    public final String prefix;

}
