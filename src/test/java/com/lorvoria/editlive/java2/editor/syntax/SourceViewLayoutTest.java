/*
 * Sets SyntaxEditorKit on a JEditorPane, shows it in a 600 by 200 frame so it is laid out, and
 * compares the x of the first line's start with the x of the br line. The test is skipped when no
 * display is present.
 */
package com.lorvoria.editlive.java2.editor.syntax;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The source (Code) view: every line of the HTML starts at the left edge, short and long alike.
 */
public class SourceViewLayoutTest {

    @Test
    public void linesStartAtTheLeftEdge() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Filled inside the Swing task and read after invokeAndWait returns, since the runnable
        // cannot assign a local variable.
        final Rectangle[] starts = new Rectangle[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JEditorPane pane = new JEditorPane();
                pane.setEditorKit(new SyntaxEditorKit());
                pane.setText("<p class=\"long\">a long line of text in a paragraph</p>\n<br>\n");
                JFrame frame = new JFrame();
                frame.getContentPane().add(pane);
                frame.setSize(600, 200);
                frame.setVisible(true);
                try {
                    starts[0] = pane.modelToView(0);
                    starts[1] = pane.modelToView(pane.getText().indexOf("<br>"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                } finally {
                    // Disposed in finally so the frame goes away even when modelToView fails.
                    frame.dispose();
                }
            }
        });
        assertEquals(starts[0].x, starts[1].x);
    }
}
