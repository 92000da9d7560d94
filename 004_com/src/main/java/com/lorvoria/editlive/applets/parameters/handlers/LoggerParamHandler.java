/*
 * When the Logger parameter equals "file" in any letter case, both System.out and System.err are
 * redirected to a new log file in the user's home directory. Any other value, or no value, leaves
 * the streams alone.
 */
package com.lorvoria.editlive.applets.parameters.handlers;

import com.lorvoria.editlive.applet.parameters.Parameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class LoggerParamHandler implements ParamHandler {
    public void handle(Parameters parameters) {
        if (parameters.get("Logger") != null) {
            final String logger = parameters.get("Logger");
            if ("file".equalsIgnoreCase(logger)) {
                // Keeps the original stderr so that the failure message below still reaches it.
                final PrintStream systemError = System.err;
                try {
                    // The millisecond timestamp gives each run its own file name, for example
                    // EditLive_Log_1234567890.txt.
                    final File logFile = new File(System.getProperty("user.home"), "EditLive_Log_" + System.currentTimeMillis() + ".txt");
                    // Autoflush is on, so each println reaches the file without an explicit flush.
                    final PrintStream fileOutput = new PrintStream(new FileOutputStream(logFile), true);
                    System.setErr(fileOutput);
                    System.setOut(fileOutput);
                    System.err.println("System out and error successfully redirected to file.");
                } catch (Throwable t) {
                    // Only stderr is put back here.
                    System.setErr(systemError);
                    System.err.println("Failed to set up file logging.");
                    t.printStackTrace();
                }
            }
        }
    }
}
