package com.lorvoria.editlive.java2.editor.hyperlink;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* Refresh the parent dialog when a refresh action is received.
*/
final class RefreshActionForwarder implements ActionListener {
    /**
     * Create the forwarder
     */
    RefreshActionForwarder(HyperlinkDialog p) {
        owner = p;
    }

    /**
     * handle the event
     */
    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        // The event is dropped. refresh takes no arguments, so every refresh action behaves the
        // same way.
        owner.refresh();
    }

    /**
     * The parent dialog
     */
    private HyperlinkDialog owner;
}
