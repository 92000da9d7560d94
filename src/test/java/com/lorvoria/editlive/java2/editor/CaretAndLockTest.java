/*
 * Checks caret movement and lock handling. The word actions are tried on a plain JTextArea. The
 * element-wise depth moves run on an HTML pane opened in the window rule with the sample
 * configuration. The system selection is read after a selection, only where the platform has one.
 * The last test gives ScopedRunner a DocumentLock that only logs its calls, to see the read lock
 * released when the guarded supplier throws.
 */
package com.lorvoria.editlive.java2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeNotNull;

import com.lorvoria.editlive.EditorWindow;
import com.lorvoria.editlive.java2.editor.actions.CaretBeginWordAction;
import com.lorvoria.editlive.java2.editor.actions.CaretEndWordAction;
import com.lorvoria.editlive.java2.editor.base.DocumentLock;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.functional.function.Supplier;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.Position;

import org.junit.Rule;
import org.junit.Test;

/**
 * Word-wise and element-wise caret moves, and document locks that are given back whatever the
 * guarded code does.
 */
public class CaretAndLockTest {

    /**
     * Built without a body; the HTML tests load theirs with window.open.
     */
    @Rule
    public final EditorWindow window = new EditorWindow();

    @Test
    public void wordActionsMoveToWordEdgesAndExtendTheSelectionWhenAsked() {
        JTextArea text = new JTextArea("hello brave world");
        // In "hello brave world", brave spans offsets 6 to 10, so offset 8 lies inside it and the
        // begin-word action goes back to 6.
        text.setCaretPosition(8);
        new CaretBeginWordAction().actionPerformed(new ActionEvent(text, 0, null));
        assertEquals(6, text.getCaretPosition());

        // With true, the end-word action extends the selection from 6 to the end of brave at 11
        // instead of only moving the caret.
        new CaretEndWordAction(true).actionPerformed(new ActionEvent(text, 0, null));
        assertEquals(6, text.getSelectionStart());
        assertEquals(11, text.getSelectionEnd());

        // At offset 0 there is no earlier word, so the caret stays at 0.
        text.setCaretPosition(0);
        new CaretBeginWordAction().actionPerformed(new ActionEvent(text, 0, null));
        assertEquals(0, text.getCaretPosition());
    }

    /** The caret's offset and bias after each move of the action, such as "12B" for 12 backward. */
    private static String moves(JEditorPane pane, int caret, String action) {
        // Runs the named action from the pane's action map four times, starting from caret, and
        // records dot and bias after each run. A move that only flips the bias shows as the same
        // offset with a new letter.
        pane.setCaretPosition(caret);
        StringBuilder places = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            pane.getActionMap().get(action).actionPerformed(new ActionEvent(pane, 0, action));
            ECaret c = (ECaret) pane.getCaret();
            places.append(' ').append(c.getDot()).append(c.getDotBias() == Position.Bias.Forward ? 'F' : 'B');
        }
        return places.toString();
    }

    @Test
    public void elementMovesStopAtEachEdgeOfTheRunAndThenCrossIt() throws Exception {
        window.open("<html><body><p>abc <b>bold</b> def</p></body></html>", new File("samples/config.xml"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JEditorPane pane = window.bean.getHTMLPane();
                try {
                    int b = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("bold"), e = b + 4;
                    // Starting two before "bold", the forward moves reach its start first with
                    // backward bias and then forward bias, then do the same at its end, so each
                    // edge of the bold run takes two moves.
                    assertEquals(" " + b + "B " + b + "F " + e + "B " + e + "F", moves(pane, b - 2, "forward-depth"));
                    // backward-depth mirrors this from two past the end, reaching each edge with
                    // forward bias first.
                    assertEquals(" " + e + "F " + e + "B " + b + "F " + b + "B", moves(pane, e + 2, "backward-depth"));
                } catch (Exception ex) {
                    throw new AssertionError(ex);
                }
            }
        });
    }

    @Test
    public void selectedTextGoesToTheSystemSelectionOnThisJava() throws Exception {
        window.open("<html><body><p>abc def</p></body></html>", new File("samples/config.xml"));
        final Clipboard selection = Toolkit.getDefaultToolkit().getSystemSelection();
        // Platforms without a system selection return null, and the test is skipped rather than
        // failed.
        assumeNotNull(selection);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JEditorPane pane = window.bean.getHTMLPane();
                try {
                    int b = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("def");
                    pane.setCaretPosition(b);
                    pane.moveCaretPosition(b + 3);
                    // Selecting by moving the caret, with no copy command, must already have put
                    // "def" in the system selection.
                    assertEquals("def", selection.getData(DataFlavor.stringFlavor));
                } catch (Exception ex) {
                    throw new AssertionError(ex);
                }
            }
        });
    }

    @Test
    public void theReadLockIsReleasedWhenTheGuardedCodeThrows() {
        final List<String> calls = new ArrayList<String>();
        // Each lock method only records its name, so the list shows which locks were taken and
        // released, in order.
        ScopedRunner runner = new ScopedRunner(new DocumentLock() {
            public void acquireReadLock() { calls.add("read"); }
            public void releaseReadLock() { calls.add("unread"); }
            public void acquireWriteLock() { calls.add("write"); }
            public void releaseWriteLock() { calls.add("unwrite"); }
        });
        try {
            runner.getLocked(new Supplier<Object>() {
                public Object get() {
                    throw new IllegalStateException("boom");
                }
            });
            fail("the supplier's exception should pass through");
        } catch (IllegalStateException expected) {
            // the lock must still have been released
        }
        // Only the read lock was taken, and it was released once after the supplier threw.
        assertEquals("[read, unread]", calls.toString());
    }
}
