/*
 * Log that tags each message with a short name and passes it, at a level fixed by the method
 * called, to a shared console logger. Each level has a plain and a throwable form, and both end in
 * ConsoleLogger.log, where the message is filtered against the logger's current level. The enabled
 * checks ask the same logger, so they follow level changes made after this log was created.
 */
package com.lorvoria.apache.commons.logging;

public final class NamedLog implements Log {

    public NamedLog(String logTarget, ConsoleLogger logger) {
        // Keeps only the text after the last dot, so pkg.Outer$Inner becomes Outer$Inner; a name
        // without a dot gives -1 here and is kept whole, and a null target throws
        // NullPointerException.
        int lastDotPosition = logTarget.lastIndexOf('.');
        name = logTarget.substring(lastDotPosition + 1);
        this.logger = logger;
    }

    public final void debug(final java.lang.Object message) {
        log(name, LogLevel.LOG_LEVEL_DEBUG, message);
    }

    public final void debug(final java.lang.Object message, final Throwable throwable) {
        log(name, LogLevel.LOG_LEVEL_DEBUG, message, throwable);
    }

    public final void trace(final Object message) {
        log(name, LogLevel.LOG_LEVEL_TRACE, message);
    }

    public final void trace(final Object message, final Throwable throwable) {
        log(name, LogLevel.LOG_LEVEL_TRACE, message, throwable);
    }

    public final void info(final Object message) {
        log(name, LogLevel.LOG_LEVEL_INFO, message);
    }

    public final void info(final Object message, final Throwable throwable) {
        log(name, LogLevel.LOG_LEVEL_INFO, message, throwable);
    }

    public final void warn(final Object message) {
        log(name, LogLevel.LOG_LEVEL_WARN, message);
    }

    public final void warn(final Object message, final Throwable throwable) {
        log(name, LogLevel.LOG_LEVEL_WARN, message, throwable);
    }

    public final void error(final Object message) {
        log(name, LogLevel.LOG_LEVEL_ERROR, message);
    }

    public final void error(final Object message, final Throwable throwable) {
        log(name, LogLevel.LOG_LEVEL_ERROR, message, throwable);
    }

    public final void fatal(final Object message) {
        log(name, LogLevel.LOG_LEVEL_FATAL, message);
    }

    public final void fatal(Object message, Throwable throwable) {
        log(name, LogLevel.LOG_LEVEL_FATAL, message, throwable);
    }

    private void log(final String logName, final LogLevel msgLevel, final Object message) {
        logger.log(logName, msgLevel, message);
    }

    private void log(final String logName, final LogLevel msgLevel, final Object message, final Throwable throwable) {
        logger.log(logName, msgLevel, message, throwable);
    }

    /**
     * True when debug messages would print, that is, when the shared logger's threshold severity
     * is 4 or lower.
     */
    public final boolean isDebugEnabled() {
        return logger.isEnabled(LogLevel.LOG_LEVEL_DEBUG);
    }

    public final boolean isErrorEnabled() {
        return logger.isEnabled(LogLevel.LOG_LEVEL_ERROR);
    }

    public final boolean isFatalEnabled() {
        return logger.isEnabled(LogLevel.LOG_LEVEL_FATAL);
    }

    public final boolean isInfoEnabled() {
        return logger.isEnabled(LogLevel.LOG_LEVEL_INFO);
    }

    public final boolean isTraceEnabled() {
        return logger.isEnabled(LogLevel.LOG_LEVEL_TRACE);
    }

    public final boolean isWarnEnabled() {
        return logger.isEnabled(LogLevel.LOG_LEVEL_WARN);
    }

    /**
     * Logs message at error level only when object is null; a non-null object logs nothing.
     */
    public final void errorIfObjectIsNull(final Object object, final Object message) {
        if(object == null) {
            error(message);
        }
    }

    private String name;
    private final ConsoleLogger logger;

}
