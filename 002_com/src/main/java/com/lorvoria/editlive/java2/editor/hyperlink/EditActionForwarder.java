package com.lorvoria.editlive.java2.editor.hyperlink;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* Forwards edit button actions to the parent.
*/
final class EditActionForwarder implements ActionListener {
    /**
     * Construct the forwarder
     */
    EditActionForwarder(HyperlinkDialog p) {
        owner = p;
    }

    /**
     * Forward the action
     */
    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        // Passes the event through unchanged. The dialog's edit method interprets its source and
        // command.
        owner.edit(actionEvent);
    }

    /**
     * The parent forwarding for
     */
    private HyperlinkDialog owner;
}
