package com.lorvoria.editlive.java2.editor.hyperlink;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* Forwards browse button actions to the parent dialog.
*/
final class BrowseActionForwarder implements ActionListener {
    /**
     * Create the forwarder
     */
    BrowseActionForwarder(HyperlinkDialog p) {
        owner = p;
    }

    /**
     * Handle an action.
     */
    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        // Passes the event through unchanged. The dialog's browse method decides what its source
        // and command mean.
        owner.browse(actionEvent);
    }

    /**
     * The dialog we're forwarding for
     */
    private HyperlinkDialog owner;
}
