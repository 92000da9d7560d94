/*
 * Inserts a typed character into an editable, enabled text component, ignoring control characters
 * and key presses with Ctrl or the platform's Alt/Meta modifier. Before inserting, it checks the
 * element an ECaret has selected. A selected LI, OL or UL is first removed through the list
 * backspace handling. A selected non-content block gets an empty P created beside the nearest
 * ancestor that requires a synthetic P, before or after according to the caret bias, with the
 * caret moved into it. replaceSelection then inserts the character.
 */
package com.lorvoria.editlive.java2.editor.editorActions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.util.core.VersionUtils;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.TextAction;
import javax.swing.text.html.HTML;

public class EDefaultKeyTypedAction extends TextAction {

    private static final Log log = LogFactory.getLog(EDefaultKeyTypedAction.class);
    private static final long serialVersionUID = 1842360024451239171L;

    /**
     * Creates this object with the appropriate identifier.
     */
    public EDefaultKeyTypedAction() {
        super("default-typed");
    }

    /**
     * The operation to perform when this action is triggered.
     *
     * @param e See TextAction#actionPerformed
     */
    public void actionPerformed(final ActionEvent e) {
        final JTextComponent comp = getTextComponent(e);
        if (comp != null && comp.isEditable() && comp.isEnabled()) {
            final int mod = e.getModifiers();
            String actionCommand = e.getActionCommand();

            int altMask = ActionEvent.ALT_MASK;
            if (VersionUtils.IS_MAC) {
                // On the Mac, the Meta key blocks typing instead of Alt
                altMask = ActionEvent.META_MASK;
            }
            // All four conditions must hold: a non-empty command, a printable first character, and
            // neither Ctrl nor the Alt/Meta mask set. Otherwise nothing is typed.
            if (actionCommand != null && actionCommand.length() > 0 && isValidCharacter(actionCommand.charAt(0)) && (mod & (altMask | ActionEvent.CTRL_MASK)) == 0) {
                handleElementSelection(comp);
                comp.replaceSelection(e.getActionCommand());
            }
        }
    }

    private boolean isValidCharacter(final char c) {
        // Rejects characters below space and DEL (0x7F), so Tab, Enter and other control
        // characters never reach replaceSelection.
        return (c >= 0x20 && c != 0x7f);
    }


    private void handleElementSelection(final JTextComponent comp) {
        final Caret c = comp.getCaret();
        if (c instanceof ECaret) {
            final ECaret caret = (ECaret)c;
            // The dot is checked before its element is read, so the tag tests below work on the
            // element the caret is legally on.
            caret.checkDotIsLegal();
            final Element dotEl = caret.getDotElement();
            if (dotEl != null) {
                final HTML.Tag tag = (HTML.Tag)dotEl.getAttributes().getAttribute(AttributeSet.NameAttribute);
                if (tag == HTML.Tag.LI || tag == HTML.Tag.OL || tag == HTML.Tag.UL) {
                    // After the list handling runs, the typed character is inserted by the
                    // caller's replaceSelection.
                    removeSelectedListElement(comp);
                } else if (tag != HTML.Tag.CONTENT && tag.isBlock()) {
                    handleKeyTypedWithBlockTagSelection(comp, caret, dotEl);
                }
            }
        }
    }

    private void handleKeyTypedWithBlockTagSelection(final JTextComponent comp, final ECaret caret, final Element dotEl) {
        Element el = dotEl;
        // Climbs from the selected block to the nearest ancestor, itself included, that ECaret
        // says requires a synthetic P. If none exists, nothing is inserted.
        while (el != null && !ECaret.requiresSynthP(el)) {
            el = el.getParentElement();
        }

        if (el != null) {
            final LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)comp.getDocument();
            try {
                // Forward bias places the new P before the block. The block's start then shifts
                // past the P, so one offset before that start lands inside it.
                if (caret.getDotBias() == Position.Bias.Forward) {
                    doc.insertBeforeStart(el, "<p></p>");
                    comp.setCaretPosition(el.getStartOffset() - 1);
                } else {
                    // A block whose end lies beyond the document length is the last one. It is
                    // rewritten with the P appended instead of using insertAfterEnd, and the caret
                    // moves into that P at the document end.
                    if (doc.getLength() < el.getEndOffset()) {
                        String html = LorvoriaHTMLWriter.getOuterHTML(doc, el);
                        html += "<p></p>";
                        doc.setOuterHTML(el, html);
                        comp.setCaretPosition(doc.getLength());
                    } else {
                        doc.insertAfterEnd(el, "<p></p>");
                        // For a block that is not last, the old end offset is used as the caret
                        // target for the P just inserted after it.
                        comp.setCaretPosition(el.getEndOffset());
                    }
                }
            } catch (final Exception ex) {
                log.error("Failed to insert p.", ex);
            }
        }
    }

    private void removeSelectedListElement(final JTextComponent comp) {
        try {
            // The cast assumes the component is an HTMLPane. The two exception kinds are logged
            // separately and typing still proceeds.
            ListActions.backspacePressed((HTMLPane)comp);
        } catch (final BadLocationException ex) {
            log.error("Failed to handle typing in list.", ex);
        } catch (final IOException ex) {
            log.error("IOException while serializing list for insert.", ex);
        }
    }
}
