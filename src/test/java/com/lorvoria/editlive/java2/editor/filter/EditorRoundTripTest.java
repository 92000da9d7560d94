package com.lorvoria.editlive.java2.editor.filter;

import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Documents read into the editor and written out again: markup the editor keeps as it was (unknown
 * tags, server script), tracked changes, and where the text is laid out.
 */
public class EditorRoundTripTest {

    private JFrame frame;
    private ELJBean bean;

    @Before
    public void open() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        try {
            Class.forName("com.lorvoria.editlive.java2.editor.ui.toolbar.combobox.LorvoriaMotifComboBoxUI");
        } catch (Throwable t) {
            Assume.assumeTrue("run with the editor's JDK flags", false);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean = new ELJBean("<html><body><p>Start</p></body></html>", "", 800, 600, new File("samples/config.xml"));
                frame = new JFrame("round trip");
                frame.getContentPane().add(bean);
                frame.pack();
                frame.setVisible(true);
            }
        });
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }

    @Test
    public void unknownTagsAndServerScriptAreWrittenAsRead() throws Exception {
        String body = roundTrip("<p>a <mytag x=\"1\">b</mytag> <?php echo 1 ?> c</p>");
        assertTrue(body, body.contains("<mytag x=\"1\">b</mytag>") && body.contains("<?php echo 1?>"));
    }

    @Test
    public void anInlineEquationStaysInItsParagraph() throws Exception {
        String math = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><msup><mi>x</mi><mn>2</mn></msup></math>";
        String body = roundTrip("<p>Inline " + math + " end</p>").replaceAll("\\s+", " ");
        assertTrue(body, body.contains("<p> Inline " + math + " end </p>"));
    }

    @Test
    public void trackedChangesAreReadBackAndCanBeAccepted() throws Exception {
        String tracked = "<p>Alpha <change id=\"1\" type=\"both\"/><change id=\"0\" type=\"start\"/>BETA"
                + "<change id=\"0\" type=\"end\"/> gamma.</p><div style=\"display: none;\"><trackchanges version=\"1.0\">"
                + "<remove id=\"1\" xml:space=\"preserve\" author=\"ann\" time=\"2026-12-17T03:44:14+0000\" type=\"range\">"
                + "<removedContent><p>beta</p></removedContent></remove>"
                + "<insert id=\"0\" xml:space=\"preserve\" author=\"ann\" time=\"2026-12-17T03:44:14+0000\"/></trackchanges></div>";
        String body = roundTrip(tracked);
        assertTrue(body, body.contains("<change id=") && body.contains("<removedContent><p>beta</p>"));

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean.raiseEvent(new TextEvent(this, 313, null, -1)); // accept all changes
            }
        });
        body = body();
        assertTrue(body, body.replaceAll("\\s+", " ").contains("Alpha BETA gamma.") && !body.contains("change")
                && !body.contains("beta"));
    }

    @Test
    public void aShortDocumentStartsAtTheTopOfTheEditor() throws Exception {
        final Rectangle[] caret = new Rectangle[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JEditorPane pane = bean.getHTMLPane();
                try {
                    caret[0] = pane.modelToView(pane.getDocument().getLength() - 1);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                assertTrue(caret[0] + " in " + pane.getHeight(), pane.getHeight() > 200 && caret[0].y + caret[0].height < 60);
            }
        });
    }

    private String roundTrip(final String html) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean.setBody(html);
            }
        });
        return body();
    }

    private String body() throws Exception {
        final String[] body = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                body[0] = bean.getBody();
            }
        });
        return body[0];
    }
}
