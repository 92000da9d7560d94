package com.lorvoria.editlive.java2.editor.hyperlink;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
* Updates the textfield from the selected text on losing focus from the {@link HyperlinkDialog.TextSection}.
*/
final class FocusTextUpdater extends FocusAdapter {
    /**
     * Creates an updater
     */
    FocusTextUpdater(HyperlinkDialog.TextSection s) {
        section = s;
    }

    /**
     * When focus is lost set the textfield to the selected text.
     */
    @Override
    public final void focusLost(FocusEvent e) {
        // This runs on every focus loss, temporary ones included, so the section's current
        // selection overwrites anything typed into the field.
        section.outer.textField.setText(section.selectedText());
    }

    /**
     * The section we're updating
     */
    private HyperlinkDialog.TextSection section;
}
