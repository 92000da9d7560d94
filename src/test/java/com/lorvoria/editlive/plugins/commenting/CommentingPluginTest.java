/*
 * Starts an editor with the commenting plug-in and a user name, then selects the word beta. It
 * opens the comment panel from the Comments menu and adds a comment through the panel's own text
 * area and button. The body read back through the host must wrap beta in an e-comment element
 * whose data attribute holds the URL-encoded comment text. Swing state is read and changed only
 * inside invokeAndWait.
 */
package com.lorvoria.editlive.plugins.commenting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.windows.EditLiveJava;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.junit.Test;

import pluginhost.PluginHost;

/**
 * The commenting plug-in, named by the applet's PluginText: its menu item opens the comment panel on the
 * selected text, and a comment added there is written into the document.
 */
public class CommentingPluginTest {

    @Test
    @SuppressWarnings("unchecked")
    public void commentAddedInThePanelIsWrittenAroundTheSelection() throws Exception {
        final EditLiveJava applet = new EditLiveJava();
        final PluginHost host = EditorWindow.startApplet(applet, new ByteArrayOutputStream(), "NAME", "ELJ1",
                "pageLoaded", "true", "setUsername", "Ann", "Body", URLEncoder.encode("<p>Alpha beta gamma</p>", "UTF-8"),
                "PluginText", URLEncoder.encode("<plugin><advancedapis class=\"" + CommentingPlugin.class.getName()
                        + "\"/><menu><menuItem name=\"AddComment\"/></menu></plugin>", "UTF-8"));
        final EditorWindow window = new EditorWindow();
        window.frame = (JFrame) SwingUtilities.getWindowAncestor(applet);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    // The offset comes from the document's plain text, so it counts content
                    // characters, not HTML source.
                    final int beta = window.pane().getDocument().getText(0, window.pane().getDocument().getLength()).indexOf("beta");
                    // beta has four characters, so the selection covers exactly the word.
                    window.pane().select(beta, beta + 4);
                } catch (BadLocationException e) {
                    throw new AssertionError(e);
                }
            }
        });
        window.click(window.menuItem("Comments"));
        // Generic arrays cannot be created, so a raw List array carries the result out of the
        // Runnable, hence the unchecked suppression.
        final List<CommentingPanel>[] shown = new List[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                shown[0] = EditorWindow.all(window.pane(), CommentingPanel.class);
            }
        });
        // Exactly one comment panel must be found inside the pane's component tree.
        assertEquals("the comment panel shows", 1, shown[0].size());
        final CommentingPanel panel = shown[0].get(0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel.addCommentTextArea.setText("Check this word");
                panel.addCommentButton.doClick(0);
            }
        });
        final String body = String.valueOf(host.call("getBody"));
        // (?s) lets .* cross newlines; the space in the comment appears as %20 inside the
        // single-quoted data attribute, and other attributes may follow it.
        assertTrue(body, body.matches("(?s).*<e-comment data='[^']*Check%20this%20word[^']*'[^>]*>beta</e-comment>.*"));
    }
}
