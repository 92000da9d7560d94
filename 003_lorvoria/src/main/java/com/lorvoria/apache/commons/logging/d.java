package com.lorvoria.apache.commons.logging;

import com.lorvoria.functional.function.Consumer;

/**
 * Written from its callers: a failure handler that writes a fixed message, with the throwable it
 * is given (which may be null), to a Log; a writes a warning, b an error.
 */
public abstract class d extends Consumer<Throwable> {

    public static d a(final Log log, final String message) {
        return new d() {
            public void perform(Throwable t) {
                if (t == null) log.warn(message);
                else log.warn(message, t);
            }
        };
    }

    public static d b(final Log log, final String message) {
        return new d() {
            public void perform(Throwable t) {
                if (t == null) log.error(message);
                else log.error(message, t);
            }
        };
    }
}
