/*
 * Holds the single console logger shared by every log it hands out, so a level set here changes
 * filtering for all logs, including ones already created.
 */
package com.lorvoria.apache.commons.logging;

public final class LogManager {

    private static final ConsoleLogger logger = new ConsoleLogger(LogLevel.DEFAULT_LEVEL);

    public static final void setLevel(final String name) {
        // An unrecognised name yields the off level.
        final LogLevel newLevel = LogLevel.fromName(name);
        logger.setLevel(newLevel);
    }

    public static final Log getLog(final Class<?> logTarget) {
        return new NamedLog(logTarget.getName(), logger);
    }

    /**
     * The name is taken as a class name, so "a.b.Foo" logs as "Foo".
     */
    public static final Log getLog(final String name) {
        return new NamedLog(name, logger);
    }

    public static final LogLevel getLevel() {
        return logger.getLevel();
    }

}
