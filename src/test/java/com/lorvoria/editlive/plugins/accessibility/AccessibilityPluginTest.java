package com.lorvoria.editlive.plugins.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.windows.EditLiveJava;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import javax.swing.JCheckBox;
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
        String rows = reportTitles("<table><tr><td>a</td><td>b</td></tr></table>");
        assertTrue(rows, rows.contains("Table without header cells"));
    }

    @Test
    public void labelledFieldsAreNotReportedAsUnlabelled() throws Exception {
        // each field is reported once as a reminder; a label that follows a labelled field is not
        String rows = reportTitles("<form><label>Name</label><input type=\"text\">"
                + "<label>Age</label><input type=\"text\"></form>");
        assertEquals(rows, 2, rows.split("Form field without a label", -1).length - 1);
    }

    @Test
    public void anchorWithoutHrefAfterALinkIsNotTakenForALink() throws Exception {
        // the named anchor "more" would otherwise be stored with no href and break the later "more" link
        String rows = reportTitles("<p><a href=\"a.htm\">home</a><a name=\"top\">more</a> then"
                + " <a href=\"b.htm\">more</a> and <a href=\"c.htm\">home</a></p>");
        assertEquals(rows, 1, rows.split("Links with the same text", -1).length - 1);
    }

    private static String reportTitles(String body) throws Exception {
        final EditLiveJava applet = new EditLiveJava();
        EditorWindow.startApplet(applet, new ByteArrayOutputStream(), "NAME", "ELJ1", "pageLoaded", "true",
                "Body", URLEncoder.encode(body, "UTF-8"),
                "PluginText", URLEncoder.encode("<plugin><advancedapis class=\"" + AccessibilityReportPlugin.class.getName()
                        + "\"/><menu><menuItem name=\"Accessibility\"/></menu></plugin>", "UTF-8"));
        final EditorWindow window = new EditorWindow();
        window.frame = (JFrame) SwingUtilities.getWindowAncestor(applet);
        window.clickLater(window.menuItem("Accessibility Report"));
        final Window report = EditorWindow.waitForDialog("the report opens");
        final String[] rows = {""};
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // the dialog keeps its filters from the last report, so manual checks are switched on
                for (JCheckBox box : EditorWindow.all(report, JCheckBox.class)) {
                    if ("Show manual checks".equals(box.getText()) && !box.isSelected()) {
                        box.doClick(0);
                    }
                }
                final JTable table = EditorWindow.all(report, JTable.class).get(0);
                for (int r = 0; r < table.getRowCount(); r++) {
                    rows[0] += table.getValueAt(r, 3) + "\n";
                }
            }
        });
        report.dispose();
        return rows[0];
    }
}
