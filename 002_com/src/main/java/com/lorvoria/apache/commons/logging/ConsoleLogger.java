/*
 * Writes log lines to standard error when a message's level reaches the logger's changeable
 * threshold. Each line holds a timestamp as HH.MM.SS:mmm, the level prefix, the log name, the
 * current thread name and the message, plus a stack trace dump when a throwable is given. The
 * whole line is built in one buffer before any of it is printed.
 */
package com.lorvoria.apache.commons.logging;

import java.util.Calendar;

import com.lorvoria.dump.Dumper;

public final class ConsoleLogger {

    public ConsoleLogger(final LogLevel level) {
        this.level = level;
    }

    public final LogLevel getLevel() {
        return level;
    }

    public final void setLevel(final LogLevel level) {
        this.level = level;
    }

    /**
     * True when checkLevel's severity is equal to or above the threshold's; with the default off
     * level (severity 10), only the off level itself passes.
     */
    public final boolean isEnabled(final LogLevel checkLevel) {
        return checkLevel.isAtLeast(level);
    }

    public final void log(final String logName, final LogLevel msgLevel, final Object message) {
        log(logName, msgLevel, message, null);
    }

    public final void log(final String logName, final LogLevel msgLevel, final Object message, final Throwable throwable) {
        if(isEnabled(msgLevel)) {
            final StringBuilder buf = new StringBuilder(512);
            final Calendar now = Calendar.getInstance();

            appendZeroPadded(buf, now, Calendar.HOUR_OF_DAY);
            buf.append('.');

            appendZeroPadded(buf, now, Calendar.MINUTE);
            buf.append('.');

            appendZeroPadded(buf, now, Calendar.SECOND);
            buf.append(':');

            final int millis = now.get(Calendar.MILLISECOND);

            // Pads milliseconds to three digits, so 7 becomes 007 and 42 becomes 042.
            if(millis < 10) {
                buf.append("00");
            }
            else if(millis < 100) {
                buf.append('0');
            }

            buf.append(millis);

            buf.append(' ');
            buf.append(msgLevel.prefix);
            buf.append(logName);
            buf.append(" - ");
            buf.append('(');
            buf.append(Thread.currentThread().getName());
            buf.append(")\t");
            buf.append(message);

            if(throwable != null) {
                buf.append(":\n  " + Dumper.stackTraceOf(throwable));
            }

            printChunked(buf);
        }
    }

    /**
     * Appends a calendar field padded to two digits, so hour 9 becomes 09; values of 10 or more
     * are appended unchanged.
     */
    private static final void appendZeroPadded(final StringBuilder buf, final Calendar now, final int field) {
        final int value = now.get(field);
        if(value < 10) {
            buf.append('0');
        }
        buf.append(value);
    }

    // Prints the buffer in pieces of at most 10000 characters
    private static final void printChunked(final StringBuilder buf) {
        // Each pass prints one piece on its own line, so a 25000-character buffer prints as 10000,
        // 10000 and 5000 characters; an empty buffer prints nothing.
        int from = 0;
        while(from < buf.length()) {
            final int index = from;
            from = Math.min(from + 10000, buf.length());
            final String substring = buf.substring(index, from);
            System.err.println(substring);
        }
    }

    private LogLevel level;

}
