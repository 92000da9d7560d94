package com.lorvoria.editlive.java2.editor.hyperlink;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
* Refreshes the section if the list selection changes.
*/
final class ListSelectionRefresher implements ListSelectionListener {
    /**
     * Creates a listener
     */
    ListSelectionRefresher(HyperlinkDialog.TextSection s) {
        section = s;
    }

    /**
     * Handle a value change event refreshing the section.
     */
    @Override
    public final void valueChanged(ListSelectionEvent e) {
        // This refreshes on every event, including those where getValueIsAdjusting() is true, so a
        // drag across the list may refresh several times.
        section.refresh();
    }

    /**
     * The section to refresh
     */
    private HyperlinkDialog.TextSection section;
}
