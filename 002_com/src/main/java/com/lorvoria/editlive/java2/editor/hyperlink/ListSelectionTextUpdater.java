package com.lorvoria.editlive.java2.editor.hyperlink;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
* A listener that updates the text in the textfield to match the current selection.
*/
final class ListSelectionTextUpdater implements ListSelectionListener {
    /**
     * Creates the listener
     */
    ListSelectionTextUpdater(HyperlinkDialog.ListSelectionSection s) {
        section = s;
    }

    /**
     * Update the text field in conjunction with a list selection event.
     */
    @Override
    public final void valueChanged(ListSelectionEvent e) {
        // An empty selection gives -1, for example after the list is cleared. Leave the text field
        // as it is rather than asking for selected text.
        if (section.list.getSelectedIndex() < 0) {
            return;
        }
        section.outer.textField.setText(section.selectedText());
    }

    /**
     * The surrounding dialog section.
     */
    private HyperlinkDialog.ListSelectionSection section;
}
