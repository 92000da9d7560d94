/*
 * Handles the tab selection broadcast by finding the tab that is the event's extra object,
 * compared by identity, and selecting it as a non-user selection; the scan stops at the first
 * missing tab.
 */
package com.lorvoria.editlive.java2.editor.tabs;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.functional.function.Consumer;

final class TabSelectListener extends Consumer {
    private WatermarkTabbedPane pane;

    TabSelectListener(final WatermarkTabbedPane pane) {
        super();
        this.pane = pane;
    }

    public final void perform(final Object value) {
        final TextEvent e = (TextEvent)value;
        for (int i = 0; pane.handler.getTab(i) != null; ++i) {
            if (pane.handler.getTab(i) == e.getExtraObject()) {
                pane.selectTab(i, false);
                return;
            }
        }
    }
}
