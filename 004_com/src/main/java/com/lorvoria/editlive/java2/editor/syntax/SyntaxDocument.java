/*
 * Plain text document whose content is a SyntaxContent bound to the given kit, so every edit
 * reparses highlighting; getModeAt forwards to that content.
 */
package com.lorvoria.editlive.java2.editor.syntax;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class SyntaxDocument extends PlainDocument {
    
	private static final long serialVersionUID = 6412642083092938940L;

	public SyntaxDocument(SyntaxEditorKit kit) {
        super(new SyntaxContent(kit));
    }

    public short getModeAt(int pos) throws BadLocationException {
        return ((SyntaxContent)getContent()).getModeAt(pos);
    }

}
