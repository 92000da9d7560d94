/*
 * Writes a single multi-line debug message. It names the given applet class and the product
 * version, then the JVM vendor, VM version and Java version, then the default file encoding and
 * the default locale.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.util.core.PlatformVersions;

import java.util.Locale;

public final class AppletDetailsLogger {

    /**
     * A logging category for debug stuff.
     */
    private final Log log = LogFactory.getLog(getClass());

    /**
     * Logs some basic information about the applet and associated JVM at debug level.
     */
    public final void logAppletDetails(Class<?> appletClass) {
        // The whole message is built in one StringBuilder, so it is logged as one entry with each
        // detail on its own line. The string is built even when debug output is disabled.
        log.debug(
            new StringBuilder("Using applet: ").append(appletClass.getName()).append("\n").

                append("EditLive! Version: ").append(PlatformVersions.getFullVersionNumber()).append("\n").

                append("Java VM Details: Vendor=").append(SystemProperties.javaVmVendor()).append("\n").

                append("  Vendor version=").append(SystemProperties.javaVmVersion()).append("\n").

                append("  Java Version=").append(SystemProperties.javaVersion()).append("\n").

                append("Default charset: ").append(SystemProperties.fileEncoding()).append("\n").

                append("Locale: ").append(Locale.getDefault()).toString());
    }
}
