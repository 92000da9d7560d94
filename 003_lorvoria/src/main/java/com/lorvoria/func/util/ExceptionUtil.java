package com.lorvoria.func.util;

import com.lorvoria.h.d.Exceptions;

/**
 * Describes failures for logs.
 */
public final class ExceptionUtil {
    private ExceptionUtil() {
    }

    /**
     * The throwable's stack trace, causes included.
     */
    public static String describe(Throwable t) {
        return Exceptions.stackTraceOf(t);
    }
}
