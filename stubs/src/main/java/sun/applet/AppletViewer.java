/*
 * Stand-in for the JDK's appletviewer window (removed from the JDK after Java 8).
 * The project only tests "window instanceof AppletViewer"; no window of this class is made here.
 */
package sun.applet;

public class AppletViewer extends java.awt.Frame {
}
