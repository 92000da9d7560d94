/*
 * Finishes a selection started by WatermarkTabbedPane.selectTab: it announces user selections,
 * moves the shared component into the selected tab's container, restores the normal cursor and,
 * for non-user selections, posts a FocusTask.
 */
package com.lorvoria.editlive.java2.editor.tabs;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.functional.core.Task;

import java.awt.Cursor;

import javax.swing.JComponent;

final class TabSelectTask extends Task {
    private boolean select;
    private int index;
	final WatermarkTabbedPane pane;

    TabSelectTask(final WatermarkTabbedPane pane, final boolean select, final int index) {
        super();
		
    	this.pane = pane;
        this.select = select;
        this.index = index;
    }

    public final void perform() {
        // No announcement while the first tab is being added; the flag is cleared either way, so
        // later selections are announced.
        if (!pane.adding && select) {
            pane.handler.broadcaster.broadcastEvent(new TextEvent(this, 95, String.valueOf(index), index));
        }
        pane.adding = false;
        if (index >= 0 && pane.getTabCount() > 0) {
            final JComponent tabContainer = (JComponent)pane.getComponentAt(index);
            tabContainer.removeAll();
            // Adding the component here takes it out of whichever tab container held it before.
            tabContainer.add(pane.component);
            tabContainer.revalidate();
            tabContainer.repaint();
        }
        pane.setCursor(Cursor.getDefaultCursor());
        if (!select) {
            EditorDispatch.postTask(new FocusTask(this));
        }
    }
}
