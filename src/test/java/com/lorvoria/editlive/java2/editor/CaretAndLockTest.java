package com.lorvoria.editlive.java2.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lorvoria.editlive.java2.editor.actions.CaretBeginWordAction;
import com.lorvoria.editlive.java2.editor.actions.CaretEndWordAction;
import com.lorvoria.editlive.java2.editor.base.DocumentLock;
import com.lorvoria.functional.function.Supplier;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Word-wise caret moves, and document locks that are given back whatever the guarded code does.
 */
public class CaretAndLockTest {

    @Test
    public void wordActionsMoveToWordEdgesAndExtendTheSelectionWhenAsked() {
        JTextArea text = new JTextArea("hello brave world");
        text.setCaretPosition(8);
        new CaretBeginWordAction().actionPerformed(new ActionEvent(text, 0, null));
        assertEquals(6, text.getCaretPosition());

        new CaretEndWordAction(true).actionPerformed(new ActionEvent(text, 0, null));
        assertEquals(6, text.getSelectionStart());
        assertEquals(11, text.getSelectionEnd());

        text.setCaretPosition(0);
        new CaretBeginWordAction().actionPerformed(new ActionEvent(text, 0, null));
        assertEquals(0, text.getCaretPosition());
    }

    @Test
    public void theReadLockIsReleasedWhenTheGuardedCodeThrows() {
        final List<String> calls = new ArrayList<String>();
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
        assertEquals("[read, unread]", calls.toString());
    }
}
