/*
 * Stand-in for the Quaqua look-and-feel's viewport of a column browser (not served by a registry).
 */
package ch.randelshofer.quaqua;

import javax.swing.JViewport;

public class JBrowserViewport extends JViewport {
}
