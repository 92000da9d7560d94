package com.lorvoria.editlive.java2.editor.hyperlink;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* Forward clear button actions to the parent.
*/
final class ClearActionForwarder implements ActionListener {
    /**
     * Construct the forwarder
     */
    ClearActionForwarder(HyperlinkDialog p) {
        owner = p;
    }

    /**
     * Forward the action
     */
    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        // The event itself is dropped. clear takes no arguments, so the event's source and
        // modifiers never reach the dialog.
        owner.clear();
    }

    /**
     * The parent we're forwarding to.
     */
    private HyperlinkDialog owner;
}
