/*
 * Swing document helpers: testing one character for whitespace, reading the body text through an
 * operation manager, and checking whether a listener is registered. Both text readers log failures
 * and fall back to a neutral answer (false or an empty string) instead of throwing.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.ThrowableLogAction;
import com.lorvoria.collections.util.Exceptions;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.functional.Functions;
import com.lorvoria.functional.function.ThrowingSupplier;

import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public final class DocumentUtils {
    private static final Log LOG = LogFactory.getLog(DocumentUtils.class);
    private static final ThrowableLogAction textErrorLogger = ThrowableLogAction.errorAction(LOG, "Unable to get document text");

    private DocumentUtils() {}

    public static boolean isWhitespaceAt(final JTextComponent component, final int offset) {
        // The result is true only when the lookup produced true; a BadLocationException, such as
        // for an offset past the end, goes to Exceptions.recover with textErrorLogger instead of
        // propagating.
        return Exceptions.recover(BadLocationException.class,
            new ThrowingSupplier<Boolean, BadLocationException>() {
                @Override
                public Boolean get() throws BadLocationException {
                    final Document doc = component.getDocument();
                    final char vv = doc.getText(offset, 1).charAt(0);

                    // Character.isWhitespace does not match the non-breaking space U+00A0, so it
                    // is tested separately.
                    return Character.isWhitespace(vv) || (vv == ((char) 0xA0));
                }
            }, textErrorLogger).exists(Functions.identity());
    }

    public static String getDocumentText(final Document doc, final OperationManager operationManager) {
        try {
            final Element body = EditLiveUtils.getBodyElement(doc);
            int offset = body.getStartOffset();
            // Only the body element's range is read, from its start offset for its length, and
            // that text plus its start offset go to excludeRemovedWords, whose result is returned.
            return operationManager.excludeRemovedWords(offset, doc.getText(offset, body.getEndOffset() - offset));
        } catch (Exception e) {
            // Any exception here, from the body lookup, the range read or the operation manager,
            // ends as a logged error and an empty string.
            LOG.error("Exception while attempting to retrieve HTMLDocument text.", e);
            return "";
        }
    }


    public static boolean hasListener(final AbstractDocument absDoc, final DocumentListener listener) {
        final DocumentListener[] listeners = absDoc.getListeners(DocumentListener.class);
        for (DocumentListener aListener : listeners) {
            // Compares by identity, so only the same listener instance counts, not one that is
            // merely equal.
            if (aListener == listener) {
                return true;
            }
        }
        return false;
    }
}
