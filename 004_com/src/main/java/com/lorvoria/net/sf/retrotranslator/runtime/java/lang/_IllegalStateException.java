/*
 * Builders that carry a message and a cause for an IllegalStateException: argument1 supplies the
 * message for the constructor, and initialize then attaches the stored cause. The one-argument
 * factory takes the message from cause.toString(), or null when the cause is null.
 */
package com.lorvoria.net.sf.retrotranslator.runtime.java.lang;

public class _IllegalStateException {

    public static class IllegalStateExceptionBuilder {

        private final String message;

        private final Throwable cause;

        protected IllegalStateExceptionBuilder(String message, Throwable cause) {
            this.message = message;
            this.cause = cause;
        }

        public String argument1() {
            return message;
        }

        public void initialize(IllegalStateException e) {
            // initCause throws IllegalStateException if the exception already has a cause, so call
            // this once on a newly built exception.
            e.initCause(cause);
        }
    }

    public static IllegalStateExceptionBuilder createInstanceBuilder(String message, Throwable cause) {
        return new IllegalStateExceptionBuilder(message, cause);
    }

    public static IllegalStateExceptionBuilder createInstanceBuilder(Throwable cause) {
        return new IllegalStateExceptionBuilder((cause == null) ? null : cause.toString(), cause);
    }
}
