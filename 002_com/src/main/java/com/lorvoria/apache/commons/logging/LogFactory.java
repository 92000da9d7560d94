/*
 * Static entry points that forward level changes and log lookups to LogManager, so every log
 * shares its one console logger; the class cannot be instantiated.
 */
package com.lorvoria.apache.commons.logging;

public final class LogFactory {

    public static final void setLevel(final String s) {
        LogManager.setLevel(s);
    }

    public static final Log getLog(final Class<?> clazz) throws LogConfigurationException {
        return LogManager.getLog(clazz);
    }

    /**
     * A log named by text, as LogManager.getLog(String) names it.
     */
    public static final Log getLog(final String name) throws LogConfigurationException {
        return LogManager.getLog(name);
    }

    private LogFactory() {
    }

}
