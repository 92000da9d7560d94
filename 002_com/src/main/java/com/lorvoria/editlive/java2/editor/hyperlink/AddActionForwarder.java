package com.lorvoria.editlive.java2.editor.hyperlink;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* Forwards add button actions to the parent dialog.
*/
final class AddActionForwarder implements ActionListener {
    /**
     * Construct the forwarder
     */
    AddActionForwarder(HyperlinkDialog p) {
        owner = p;
    }

    /**
     * Handle the action
     */
    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        // Passes the event through unchanged. The dialog's add method decides what its source and
        // command mean.
        owner.add(actionEvent);
    }

    /**
     * The dialog we're forwarding for
     */
    private HyperlinkDialog owner;
}
