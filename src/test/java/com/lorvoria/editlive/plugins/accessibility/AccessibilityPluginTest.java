package com.lorvoria.editlive.plugins.accessibility;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.windows.EditLiveJava;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The accessibility plug-in, named by the applet's PluginText: it adds its report to the Plugins menu,
 * and the report lists what the checks find in the document.
 */
public class AccessibilityPluginTest {

    @Test
    public void reportListsTheDocumentsProblems() throws Exception {
        final EditLiveJava applet = new EditLiveJava();
        EditorWindow.startApplet(applet, new ByteArrayOutputStream(), "NAME", "ELJ1", "pageLoaded", "true",
                "Body", URLEncoder.encode("<table><tr><td>a</td><td>b</td></tr></table>", "UTF-8"),
                "PluginText", URLEncoder.encode("<plugin><advancedapis class=\"" + AccessibilityReportPlugin.class.getName()
                        + "\"/><menu><menuItem name=\"Accessibility\"/></menu></plugin>", "UTF-8"));
        final EditorWindow window = new EditorWindow();
        window.frame = (JFrame) SwingUtilities.getWindowAncestor(applet);
        window.clickLater(window.menuItem("Accessibility Report"));
        final Window report = EditorWindow.waitForDialog("the report opens");
        final JTable table = EditorWindow.all(report, JTable.class).get(0);
        String rows = "";
        for (int r = 0; r < table.getRowCount(); r++) {
            rows += table.getValueAt(r, 3) + "\n";
        }
        assertTrue(rows, rows.contains("Table without header cells"));
        report.dispose();
    }
}
