package com.lorvoria.apache.commons.logging;

/**
 * A named log: messages at six levels, each with an optional throwable, and checks that tell
 * whether a level is written at the current threshold.
 */
public interface Log {
    void trace(Object message);
    void trace(Object message, Throwable throwable);
    void debug(Object message);
    void debug(Object message, Throwable throwable);
    void info(Object message);
    void info(Object message, Throwable throwable);
    void warn(Object message);
    void warn(Object message, Throwable throwable);
    void error(Object message);
    void error(Object message, Throwable throwable);
    void fatal(Object message);
    void fatal(Object message, Throwable throwable);

    boolean isTraceEnabled();
    boolean isDebugEnabled();
    boolean isInfoEnabled();
    boolean isWarnEnabled();
    boolean isErrorEnabled();
    boolean isFatalEnabled();
}
