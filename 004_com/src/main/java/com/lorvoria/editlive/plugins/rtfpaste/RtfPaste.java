/*
 * Plugin that acts once the editor is initialized on a Mac where /usr/bin/textutil exists. It
 * wraps the editor pane's current transfer handler in an RtfTransferHandler so that RTF is pasted
 * as converted text.
 */
package com.lorvoria.editlive.plugins.rtfpaste;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.plugins.Plugin;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;

import java.io.File;

import javax.swing.JTextPane;
import javax.swing.TransferHandler;

public class RtfPaste extends SafeLoadingPlugin implements Plugin {

    public RtfPaste(ELJBean bean) {
        super(bean, "7.2", "rtfPaste");
    }

    protected void editorInitialized() {
        if (getBean().getVersionManager().isMac()) {
            if (textUtilBinaryExists()) {
                updateTransferHandler();
            }
        }
    }

    protected void updateTransferHandler() {
        JTextPane editorPane = getEditorPane();
        TransferHandler existingTransferHandler = editorPane.getTransferHandler();
        // The existing handler is kept as the delegate, which still handles non-RTF imports and
        // all exports.
        TransferHandler rtfTransferHandler = new RtfTransferHandler(existingTransferHandler);
        editorPane.setTransferHandler(rtfTransferHandler);
        // Turns on automatic drag handling, which now goes through the new handler.
        editorPane.setDragEnabled(true);
    }

    /**
     * Checks for the existence of /usr/bin/textutil.
     *
     * @return true if file exists, else false
     */
    protected boolean textUtilBinaryExists() {
        return new File("/usr/bin/textutil").exists();
    }

}
