/*
 * Builds a multi-line debug message with the given applet class name, the full platform version
 * number, the Java VM vendor and version, the Java version, the file encoding and the default
 * locale, then writes it at debug level to a log named after the runtime class.
 */
package com.lorvoria.editlive.applets;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.editlive.util.core.PlatformVersions;

import java.util.Locale;

/**
 * Responsible for logging the current state of the app - e.g. current applet, EL version,
 * java vm details etc.
 */
public class AppletEnvironmentLogger {

  private final Log log = LogFactory.getLog(getClass());

  public void logCurrentState(Class<?> clazz) {
    log.debug(generateMessage(clazz));
  }

  /**
   * Every line but the last ends with a newline, and the locale is appended through its string
   * form; the message is built on each call even if debug output is off.
   */
  private String generateMessage(Class<?> clazz) {
    return new StringBuffer()
      .append("Using applet: ").append(clazz.getName()).append('\n')
      .append("EditLive! Version: ").append(PlatformVersions.getFullVersionNumber()).append('\n')
      .append("Java VM Details: Vendor=").append(SystemProperties.javaVmVendor()).append('\n')
      .append("  Vendor version=").append(SystemProperties.javaVmVersion()).append('\n')
      .append("  Java Version=").append(SystemProperties.javaVersion()).append('\n')
      .append("Default charset: ").append(SystemProperties.fileEncoding()).append('\n')
      .append("Locale: ").append(Locale.getDefault())
    .toString();
  }

}
