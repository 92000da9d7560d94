/*
 * Each test loads a body into the fresh editor built by this class's rule, then either reads the
 * written body back and checks its markup, or measures and paints the editor pane and checks
 * positions and pixels. roundTrip sets the body on the event thread and reads the body only after
 * that call has returned. The tests that measure the pane do so in a later runnable on the event
 * thread, so they see the loaded document. marks counts non-white pixels along one row, which is
 * how indents and drawn borders are detected.
 */
package com.lorvoria.editlive.java2.editor.filter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;

/**
 * Documents read into the editor and written out again: markup the editor keeps as it was (unknown
 * tags, server script), tracked changes, and where the text is laid out.
 */
public class EditorRoundTripTest {

    @Rule
    public final EditorWindow window = new EditorWindow("<html><body><p>Start</p></body></html>");

    @Test
    public void anInlineEquationStaysInItsParagraph() throws Exception {
        String math = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><msup><mi>x</mi><mn>2</mn></msup></math>";
        // Runs of whitespace are collapsed to one space before matching, so the writer's line
        // breaks and indenting around the paragraph text don't matter; that is why the expected
        // paragraph has spaces just inside its tags.
        String body = roundTrip("<p>Inline " + math + " end</p>").replaceAll("\\s+", " ");
        assertTrue(body, body.contains("<p> Inline " + math + " end </p>"));
    }

    @Test
    public void unknownTagsAndServerScriptAreWrittenAsRead() throws Exception {
        String body = roundTrip("<p>a <mytag x=\"1\">b</mytag> <?php echo 1 ?> c</p>");
        // The processing instruction is expected back without the space before its closing "?>".
        assertTrue(body, body.contains("<mytag x=\"1\">b</mytag>") && body.contains("<?php echo 1?>"));
    }

    @Test
    public void trackedChangesAreReadBackAndCanBeAccepted() throws Exception {
        String tracked = "<p>Alpha <change id=\"1\" type=\"both\"/><change id=\"0\" type=\"start\"/>BETA"
                + "<change id=\"0\" type=\"end\"/> gamma.</p><div style=\"display: none;\"><trackchanges version=\"1.0\">"
                + "<remove id=\"1\" xml:space=\"preserve\" author=\"ann\" time=\"2026-12-17T03:44:14+0000\" type=\"range\">"
                + "<removedContent><p>beta</p></removedContent></remove>"
                + "<insert id=\"0\" xml:space=\"preserve\" author=\"ann\" time=\"2026-12-17T03:44:14+0000\"/></trackchanges></div>";
        String body = roundTrip(tracked);
        // Before anything is accepted, the written body still holds the change markers and the
        // removed paragraph inside removedContent.
        assertTrue(body, body.contains("<change id=") && body.contains("<removedContent><p>beta</p>"));

        // After accepting, the inserted BETA stays as plain text, and both the removed "beta" and
        // every change element are gone.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.bean.raiseEvent(new TextEvent(this, 313, null, -1)); // accept all changes
            }
        });
        body = window.body();
        assertTrue(body, body.replaceAll("\\s+", " ").contains("Alpha BETA gamma.") && !body.contains("change")
                && !body.contains("beta"));
    }

    @Test
    public void anEmptyChangeIdIsDroppedWhenTheDocumentIsRead() throws Exception {
        // Set as the page does, from a thread of its own, so that a load that never ends is seen.
        Thread load = new Thread() {
            public void run() {
                window.bean.setBody("<p changeid=\"\">plain</p>");
            }
        };
        // As a daemon the loading thread cannot keep the JVM running if setBody never returns;
        // join waits at most 30 seconds, and isAlive then tells a hung load from a finished one.
        load.setDaemon(true);
        load.start();
        load.join(30000);
        assertFalse("the document is still being read", load.isAlive());
        String body = window.body();
        assertTrue(body, body.contains("plain") && !body.contains("changeid"));
    }

    @Test
    public void aShortDocumentStartsAtTheTopOfTheEditor() throws Exception {
        final Rectangle[] caret = new Rectangle[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JEditorPane pane = window.bean.getHTMLPane();
                try {
                    // The offset just before the document's end lies in the last line, so a box
                    // bottom under 60 pixels in a pane over 200 tall puts the short text at the
                    // top.
                    caret[0] = pane.modelToView(pane.getDocument().getLength() - 1);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                assertTrue(caret[0] + " in " + pane.getHeight(), pane.getHeight() > 200 && caret[0].y + caret[0].height < 60);
            }
        });
    }

    @Test
    public void listItemsAreIndentedAndTableBordersDrawn() throws Exception {
        roundTrip("<p>para</p><ul><li>item</li></ul><table border=\"1\"><tr><td>cell</td></tr></table>");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JEditorPane pane = window.bean.getHTMLPane();
                try {
                    String text = pane.getDocument().getText(0, pane.getDocument().getLength());
                    // The +9 and +5 move the sampled row down from the top of each line's box into
                    // the line, so that row crosses the bullet and text, or the cell's border.
                    int itemRow = pane.modelToView(text.indexOf("item")).y + 9;
                    int cellRow = pane.modelToView(text.indexOf("cell")).y + 5;
                    BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
                    // Painting into an off-screen RGB image lets the test read pixel colours
                    // without relying on the screen.
                    pane.paint(image.getGraphics());
                    // At the item's row, columns 0 to 19 must be blank and 20 to 119 marked, which
                    // shows the indent; at the cell's row, columns 0 to 9 must hold the border.
                    assertTrue("nothing at the left edge of the list item", marks(image, itemRow, 0, 20) == 0);
                    assertTrue("the indented bullet and text", marks(image, itemRow, 20, 120) > 0);
                    assertTrue("the table's left border", marks(image, cellRow, 0, 10) > 0);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    @Test
    public void aRuleWhoseSizeHasAUnitIsLaidOut() throws Exception {
        roundTrip("<p>above</p><hr size=\"3px\"><p>below</p>");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JEditorPane pane = window.bean.getHTMLPane();
                try {
                    String text = pane.getDocument().getText(0, pane.getDocument().getLength());
                    Rectangle above = pane.modelToView(text.indexOf("above"));
                    Rectangle below = pane.modelToView(text.indexOf("below"));
                    // Passes only when the line of "below" starts under the bottom of the line of
                    // "above".
                    assertTrue(above + " then " + below, below.y > above.y + above.height);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    /**
     * Counts the pixels in x from fromX up to but not including toX on row y whose RGB is not pure
     * white; the alpha byte is masked off. For example, a one-pixel black border at x=0 gives 1
     * for the range 0 to 10.
     */
    private static int marks(BufferedImage image, int y, int fromX, int toX) {
        int marks = 0;
        for (int x = fromX; x < toX; x++) {
            if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) {
                marks++;
            }
        }
        return marks;
    }

    /**
     * invokeAndWait blocks until setBody has returned on the event thread, so window.body() reads
     * the newly loaded document.
     */
    private String roundTrip(final String html) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                window.bean.setBody(html);
            }
        });
        return window.body();
    }
}
