/*
 * Checks that showing the inline toolbar twice and then hiding it, all in one event-thread task,
 * leaves it hidden and no longer listening to the editor's vertical scroll bar. The toolbar is
 * positioned against the first table element in the document before it is shown.
 */
package com.lorvoria.editlive.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lorvoria.editlive.EditorWindow;

import java.util.Arrays;
import java.util.Collections;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import org.junit.Rule;
import org.junit.Test;

/**
 * The inline toolbar the table and image plug-ins show beside the element at the caret.
 */
public class DefaultInlineToolbarTest {

    /**
     * Opens the editor on a document with a single bordered one-cell table before each test.
     */
    @Rule
    public final EditorWindow window = new EditorWindow("<html><body><table border=\"1\"><tr><td>cell</td></tr></table></body></html>");

    @Test
    public void aToolbarHiddenRightAfterItIsShownStaysHiddenAndStopsFollowingTheScroll() throws Exception {
        // The one-element array carries the toolbar out of the runnable to the assertions on the
        // test thread.
        final DefaultInlineToolbar[] toolbar = new DefaultInlineToolbar[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                toolbar[0] = (DefaultInlineToolbar) window.bean.getToolbarFactory().createInlineToolbar(null, true);
                toolbar[0].updateBounds(table(window.bean.getEditorPane().getDocument().getDefaultRootElement()));
                toolbar[0].showToolbar();
                // The toolbar is shown a second time in a row, and the hide follows in the same
                // task, before any work these calls queue can run.
                toolbar[0].showToolbar();
                toolbar[0].hideToolbar();
            }
        });
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // after the posted show and hide
            }
        });
        assertFalse(toolbar[0].isVisible());
        DefaultBoundedRangeModel scroll = (DefaultBoundedRangeModel) window.bean.getScrollPane().getVerticalScrollBar().getModel();
        // Counts how often the toolbar appears among the scroll model's change listeners; zero
        // means it stopped tracking scrolling, even after two shows.
        assertEquals(0, Collections.frequency(Arrays.asList(scroll.getChangeListeners()), toolbar[0]));
    }

    /**
     * Depth-first search returning the first element named TABLE, compared by identity with the
     * shared HTML.Tag constant, or null when none exists.
     */
    private static Element table(Element e) {
        if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.TABLE) {
            return e;
        }
        for (int i = 0; i < e.getElementCount(); i++) {
            Element found = table(e.getElement(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
