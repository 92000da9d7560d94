/*
 * Reads text from Swing documents: one helper tests for whitespace at an offset, the other
 * extracts the body text and passes it to OperationManager to drop removed words.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class DocumentUtils {
	private static final Log log = LogFactory.getLog(DocumentUtils.class);

    private DocumentUtils() {}

    public static boolean checkWhiteSpaceAt(final JTextComponent htmlPane, final int position) {
        try {
            // Reads a single character; an offset outside the document raises
            // BadLocationException, which is printed and yields false.
            char c = htmlPane.getDocument().getText(position, 1).charAt(0);

            // The no-break space U+00A0 is not whitespace to Character.isWhitespace, so it is
            // tested separately.
            return Character.isWhitespace(c) || c == '\u00A0';
        }
        catch(BadLocationException ble) { ble.printStackTrace(); }
        return false;
    }

    /**
        Get the HTMLText from within the body of the document's root elements
     */
    public static String getDocumentText(Document htmlDoc, OperationManager operationManager) {
        // These defaults cover the whole document and are used when no html root or body element
        // is found.
        int startPos = 0;
        int endPos = htmlDoc.getLength();

        Element[] roots = htmlDoc.getRootElements();
        for (Element root : roots) {
            if (root.getName().equalsIgnoreCase("html")) {
                // we want what's inside the body element...
                for (int j = 0; j < root.getElementCount(); j++) {
                    Element body = root.getElement(j);
                    if (body.getName().equalsIgnoreCase("body")) {
                        startPos = body.getStartOffset();
                        endPos = body.getEndOffset();
                        break;
                    }
                }
                // Only the first body under the first html root is used.
                break;
            }
        }

        try {
            // endPos - startPos is the body length, and startPos is passed along because the text
            // does not begin at offset 0.
            String text = htmlDoc.getText(startPos, endPos - startPos);
            return operationManager.excludeRemovedWords(startPos, text);
        } catch (Exception exp) {
            // Any failure, including one from excludeRemovedWords, is logged and gives an empty
            // string.
            log.error("Exception while attempting to retrieve HTMLDocument text.", exp);
            return "";
        }
    }

}
