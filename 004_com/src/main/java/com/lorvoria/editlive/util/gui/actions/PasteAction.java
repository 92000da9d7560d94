/*
 * Swing action that pastes clipboard text into a text component, enabled only when the clipboard
 * currently offers data readable as a plain string. It extends TextAction directly rather than the
 * selection-based base, since pasting needs no selection.
 */
package com.lorvoria.editlive.util.gui.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

public class PasteAction extends TextAction {
	private static final Log log = LogFactory.getLog(PasteAction.class);
	
    private final JTextComponent parent;
    /**
     * Clipboard consulted only by isEnabled and injectable through the three-argument constructor;
     * the paste itself goes through the component's own paste().
     */
    private final Clipboard sysClipBoard;
    private static final long serialVersionUID = 6226490406559897174L;

    public PasteAction(String defaultText, JTextComponent parent, Clipboard sysClipBoard) {
        super(defaultText);
        this.parent = parent;
        this.sysClipBoard = sysClipBoard;
    }

    public PasteAction(String defaultText, JTextComponent parent) {
        this(defaultText, parent, getSystemClipboard());
    }
    
    private static Clipboard getSystemClipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }
    
    public void actionPerformed(ActionEvent e) {
        parent.paste();
    }
    
    public boolean isEnabled() {
        Transferable clipData;
        try {
	        // An empty clipboard yields null here, which disables the action.
	        clipData = sysClipBoard.getContents(null);
	        if(clipData == null) {
	            return false;
	        } else {
	            return clipData.isDataFlavorSupported(DataFlavor.stringFlavor);
	        }
        } catch(ClassFormatError e) {
        	log.debug("ClassFormatError attempting to read clipboard data for context menu, paste is disabled");
        	return false;
        }
    }
}
