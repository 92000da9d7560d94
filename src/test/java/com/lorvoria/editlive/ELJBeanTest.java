/*
 * Builds the editor bean inside a shown JFrame on the event thread and polls from the test thread
 * until its start-up finishes. The first test then drives the bean through its public methods,
 * with a real Tab key press from java.awt.Robot, so it needs a display. The second test checks
 * that a toolbar and menu bar marked not embedded before init stay outside the bean's component
 * tree.
 */
package com.lorvoria.editlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The editor bean as a Swing application uses it: content in and out, editing at the cursor (Tab too),
 * counts, dirty state, undo history, read-only, and its events reaching a listener.
 */
public class ELJBeanTest {

    @Test
    public void contentEditingCountsAndEventsGoThroughTheBean() throws Exception {
        // The one-element array carries the bean out of the event-thread runnable to the test
        // thread.
        final ELJBean[] holder = new ELJBean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                holder[0] = new ELJBean("<html><body><p>one two three</p></body></html>", "p { color: red }",
                        600, 400, new File("samples/config.xml"));
                final JFrame frame = new JFrame();
                frame.getContentPane().add(holder[0]);
                frame.pack();
                frame.setVisible(true);
            }
        });
        final ELJBean bean = holder[0];
        // Polls every 100 ms for at most 600 rounds, which is about 60 seconds, before the
        // assertion below reports a start-up that never finished.
        for (int i = 0; i < 600 && !bean.isInitFinished(); i++) {
            Thread.sleep(100);
        }
        assertTrue(bean.isInitFinished());
        // the rest of the start (init-complete event, focus listeners) runs on the event thread
        SwingUtilities.invokeAndWait(new Runnable() {
            // The empty body is intended: invokeAndWait returns only after the events queued ahead
            // of it have run.
            public void run() {
            }
        });
        final List<Integer> events = new ArrayList<Integer>();
        // The listener is added after start-up, so the final check that events is not empty covers
        // only the edits below.
        bean.addEditorEventListener(new EventListener() {
            public void raiseEvent(TextEvent event) {
                events.add(event.getActionCommand());
            }
        });

        assertTrue(bean.getBody().contains("one two three"));
        assertEquals(3, bean.getWordCount());
        // "one two three" has 3 + 1 + 3 + 1 + 5 = 13 characters, so the count includes the spaces.
        assertEquals(13, bean.getCharacterCount());
        assertTrue(bean.getStyles().contains("color"));
        assertFalse(bean.isDirty());

        bean.setBody("<p>alpha beta</p>");
        assertTrue(bean.getDocument().contains("alpha beta"));
        final javax.swing.text.Document document = bean.getHTMLPane().getDocument();
        // The offset is taken in the document's plain text, the same coordinates that select and
        // setCaretPosition use.
        final int alpha = document.getText(0, document.getLength()).indexOf("alpha");
        bean.getHTMLPane().select(alpha, alpha + 5);
        assertEquals("alpha", bean.getSelectedText().trim());
        bean.getHTMLPane().setCaretPosition(alpha);
        // The caret sits just before "alpha", so the inserted bold text must come before "alpha"
        // in the body.
        bean.insertHTMLAtCursor("<b>bold</b>");
        final String edited = bean.getBody();
        assertTrue(edited, edited.indexOf("bold") >= 0 && edited.indexOf("bold") < edited.indexOf("alpha"));
        // the Tab key puts four no-break spaces at the cursor, in the same paragraph
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                bean.getHTMLPane().requestFocusInWindow();
                // After "bold" goes in before "alpha", offset alpha + 10 falls right after "alpha
                // " and just before "beta", where the Tab is expected.
                bean.getHTMLPane().setCaretPosition(alpha + "boldalpha ".length());
            }
        });
        final Robot robot = new Robot();
        robot.keyPress(KeyEvent.VK_TAB);
        robot.keyRelease(KeyEvent.VK_TAB);
        robot.waitForIdle();
        final String tabbed = bean.getBody();
        // A single "<p" shows the Tab stayed in the same paragraph rather than splitting it.
        assertTrue(tabbed, tabbed.contains("alpha &#160;&#160;&#160;&#160;beta") && tabbed.indexOf("<p") == tabbed.lastIndexOf("<p"));
        assertTrue(bean.isDirty());
        assertFalse(events.isEmpty());

        bean.clearUndos();
        // clearUndos is called first, and then dirty is cleared by hand, because the edits above
        // set it.
        bean.setDirty(false);
        assertFalse(bean.isDirty());
        bean.setReadOnly(true);
        assertTrue(bean.getReadOnly());

        // setDocument replaces the whole document, so none of the earlier text may remain.
        bean.setDocument("<html><body><p>gamma</p></body></html>");
        assertTrue(bean.getBody().contains("gamma") && !bean.getBody().contains("alpha"));
    }

    @Test
    public void toolbarAndMenuBarSetNotEmbeddedBeforeInitStayOut() throws Exception {
        final ELJBean[] holder = new ELJBean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The test calls init itself after constructing with false, so both embedding
                // setters take effect before init.
                holder[0] = new ELJBean("<p>x</p>", "", 600, 400, new File("samples/config.xml"), false);
                holder[0].setToolBarEmbedded(false);
                holder[0].setMenuEmbedded(false);
                holder[0].init();
            }
        });
        final ELJBean bean = holder[0];
        // the layout of the new editor runs on the event thread
        SwingUtilities.invokeAndWait(new Runnable() {
            // This empty runnable waits until the layout work queued by init has run.
            public void run() {
            }
        });
        assertTrue(bean.getMenuBar().getMenuCount() > 0 && bean.getToolBar() != null);
        // isDescendingFrom being false means the component was placed outside the bean's own
        // hierarchy.
        assertFalse(SwingUtilities.isDescendingFrom(bean.getMenuBar(), bean));
        assertFalse(SwingUtilities.isDescendingFrom(bean.getToolBar(), bean));
    }
}
