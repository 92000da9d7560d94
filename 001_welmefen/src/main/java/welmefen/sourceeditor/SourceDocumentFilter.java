/*
 * Passes every insert and replace straight to the default DocumentFilter handling, so the document
 * receives each edit unchanged; these two overrides are where edit checks would be placed.
 */
package welmefen.sourceeditor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class SourceDocumentFilter extends DocumentFilter
{
	public void insertString(DocumentFilter.FilterBypass fb, int offset, String text, AttributeSet attr) 
		throws BadLocationException
	{
		super.insertString(fb, offset, text, attr);
	}

	public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
		throws BadLocationException
	{
		super.replace(fb, offset, length, text, attrs);
	}


}
