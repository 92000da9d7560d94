package com.lorvoria.apache.commons.logging;

/**
 * Thrown when a log cannot be made.
 */
public class LogConfigurationException extends RuntimeException {
    public LogConfigurationException(final String message) {
        super(message);
    }
}
