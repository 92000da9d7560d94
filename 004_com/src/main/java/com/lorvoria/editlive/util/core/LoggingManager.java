/*
 * Sets the commons-logging simple-log default level and the httpclient wire level through system
 * properties, then passes the level to LogFactory. Levels come from callers or the registry's
 * debug_level value; the pseudo-levels http and httptrace also turn on wire logging. An existing
 * trace level wins over the registry.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.util.gui.UIUtils;

/**
 * Controls logging settings.
 * 
 */
public class LoggingManager {

  private LoggingManager(){}

  public static void enableDebugging(){
    setDebugLevel("http");
  }

  public static void setDebugLevelFromRegistry(){
    try {
      String registryDebugLevel = EditorCommandHandler.getRegistry().getProperty("debug_level");
      if (registryDebugLevel == null || registryDebugLevel.length() == 0) {
        return;
      }
      String currentDebugLevel = getDebugLevel();
      // A current trace level is kept; any other level, including none, is replaced by the
      // registry value.
      if (!"trace".equals(currentDebugLevel)) {
        sysErr("Debug level overridden by user preference, setting to " + registryDebugLevel);
        setDebugLevel(registryDebugLevel);
      } else {
        sysErr("User debug level preference is " + registryDebugLevel + ", ignoring due to existing trace level");
      }
    } catch (Exception e) {
      System.err.println("Failed to load debug level from registry.");
      e.printStackTrace();
    }
  }

  private static void sysErr(String message) {
    if (!UIUtils.testingMode) {
      System.err.println(message);
    }
  }

  public static void removeDebugLevel(){
    // An empty level becomes an empty default-log property, which isLogLevelSet reports as unset;
    // the wire log drops to fatal.
    setDebugLevel("");
  }

  public static void setDebugLevel(String level){
    String debugLevel = setHttpTraceLevels(level);
    System.setProperty("org.apache.commons.logging.simplelog.defaultlog", debugLevel);
    LogFactory.setLevel(debugLevel);
  }

  private static String setHttpTraceLevels(String level) {
    String debugLevel = level.toLowerCase();
    String httpTraceLevel;

    // Example: "HTTPTrace" lowercases to httptrace, giving trace overall and debug for the wire
    // log; any other level silences the wire log at fatal.
    if (debugLevel.equals("http")) {
      httpTraceLevel = debugLevel = "debug";
    } else if (debugLevel.equals("httptrace")) {
      debugLevel = "trace";
      httpTraceLevel = "debug";
    } else {
      httpTraceLevel = "fatal";
    }
    System.setProperty("org.apache.commons.logging.simplelog.log.httpclient.wire", httpTraceLevel);
    return debugLevel;
  }

  /**
   * Has the log level been set via setDebugLevel?
   */
  public static boolean isLogLevelSet(){
    String debugLevel = getDebugLevel();
    return debugLevel != null && debugLevel.length() != 0;
  }

  private static String getDebugLevel() {
    return System.getProperty("org.apache.commons.logging.simplelog.defaultlog");
  }

  public static void enableHtmlReaderTrace() {
    System.setProperty("org.apache.commons.logging.simplelog.log.com.lorvoria.editlive.java2.editor.htmlreader", "trace");
  }

}
