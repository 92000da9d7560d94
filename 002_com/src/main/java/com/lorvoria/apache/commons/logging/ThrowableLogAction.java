/*
 * Consumers of a Throwable that log a fixed message together with the received throwable at one
 * level. The private constructor means instances come only from the four factories, each returning
 * an anonymous subclass that captures the log and the message.
 */
package com.lorvoria.apache.commons.logging;

import com.lorvoria.functional.function.Consumer;

public abstract class ThrowableLogAction extends Consumer<Throwable> {

    private ThrowableLogAction() {
    }

    /**
     * The message is fixed when the action is created; the throwable later passed to perform is
     * logged with it at debug level.
     */
    public static final ThrowableLogAction debugAction(final Log log, final String message) {
        return new ThrowableLogAction() {
            @Override
            public final void perform(final Throwable thrown) {
                log.debug(message, thrown);
            }
        };
    }

    public static final ThrowableLogAction errorAction(final Log log, final String message) {
        return new ThrowableLogAction() {
            @Override
            public final void perform(final Throwable thrown) {
                log.error(message, thrown);
            }
        };
    }

    public static final ThrowableLogAction traceAction(final Log log, final String message) {
        return new ThrowableLogAction() {
            @Override
            public final void perform(final Throwable thrown) {
                log.trace(message, thrown);
            }
        };
    }

    public static final ThrowableLogAction warnAction(final Log log, final String message) {
        return new ThrowableLogAction() {
            @Override
            public final void perform(final Throwable thrown) {
                log.warn(message, thrown);
            }
        };
    }

}
