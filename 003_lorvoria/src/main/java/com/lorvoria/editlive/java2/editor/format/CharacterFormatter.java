/*
 * Sets or clears one kind of character formatting on an editor pane. Subclasses supply four hooks:
 * matches tests for the formatting, apply2 adds it, unapply removes it, and getAttributeKeys names
 * the keys it touches. apply has three paths. For a table cell selection, the first cell's
 * character attributes decide whether to apply or remove. For an empty selection, the pane's input
 * attributes are changed for text typed next. For selected text, a replacement set is built and
 * passed to the DocumentModifier with the keys. The editor field is set by apply and isFormatted
 * and read by getDocument, so hooks that call getDocument need one of those to have run first.
 */
package com.lorvoria.editlive.java2.editor.format;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.CustomHtmlEditorKit;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.OperationStyleSheet;
import com.lorvoria.editlive.java2.editor.actions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.alignment.TextEventSource;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.html.style.ViewAttributeSet;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Supplier;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public abstract class CharacterFormatter implements TextEventSource
{
    private static final Log LOG = LogFactory.getLog(CharacterFormatter.class);

    /**
     * Pane last passed to apply or isFormatted. getDocument casts this pane's document, so the
     * field is null until one of those runs.
     */
    protected EditorPane editor;

    protected final EditorDocument getDocument() {
        return (EditorDocument)editor.getDocument();
    }

    /**
     * The text paths take a caret snapshot and restore it at the end, so any word selection made
     * here is undone after formatting. The cell path returns before any snapshot is taken.
     */
    public final void apply(DocumentModifier modifier, EditorPane e, Callback<JTextComponent> doAfterImageCopy) {
        this.editor = e;

        EditorCaret caret = (EditorCaret)e.getCaret();

        if (caret.isCellSelecting()) {
            final AttributeSetImpl cellAttributes = new AttributeSetImpl();
            List<?> keys = getAttributeKeys();
            Iterator<Element> cellsSelectedIter = caret.getSelectedCells().iterator();
            // Only the first selected cell decides the direction. The iterator's next() needs at
            // least one selected cell.
            Element oneCell = cellsSelectedIter.next();

            StyledDocument styledDoc = (StyledDocument)e.getDocument();

            // Note: Specifically not checking against input attributes.
            AttributeSet characterAttributes = styledDoc.getCharacterElement(oneCell.getStartOffset()).getAttributes();
            // cellAttributes starts empty, so it holds only the change. That change goes to the
            // modifier with the keys for every selected cell.
            boolean spanIsAttribute = matches(characterAttributes);
            if (spanIsAttribute) {
                unapply(cellAttributes);
            } else {
                apply2(cellAttributes);
            }

            try {
                modifier.adjustCharacterAttributesForElementSelection(caret.getSelectedCells(), cellAttributes, keys);
            } catch (BadLocationException e1) {
                LOG.error("Failed to apply formatting to table selection.", e1);
            }

            return;
        }

        // Save the selection
        EditorCaret.CaretState cs = caret.snapshot();
        // automatically select the current word if nothing is selected
        boolean cur_c_whitesapce = false;

        try {
            // The caret offset is clamped to the document length before one character is read. Any
            // exception is logged and leaves the whitespace flag false, so the word-selection step
            // below can still run.
            int selectionStart = e.getCaretPosition();
            if (selectionStart > e.getDocument().getLength()) {
                selectionStart = e.getDocument().getLength();
            }

            char cur_c = e.getText(selectionStart, 1).charAt(0);
            cur_c_whitesapce = Character.isWhitespace(cur_c);
        } catch (Exception e1) {
            LOG.error("Unable to apply formatting", e1);
        }

        // When nothing is selected and the caret is not on whitespace, SelectWordAction is fired
        // on the pane. If that produces a selection, the selected-text path below runs instead of
        // changing the input attributes.
        if (e.getSelectionStart() == e.getSelectionEnd() && !cur_c_whitesapce) {
            Action a = new SelectWordAction();
            a.actionPerformed(new ActionEvent(e, 1, "selectWordAction"));
        }

        if (e.getSelectedText() == null) {
            MutableAttributeSet inputAttrs = e.getInputAttributes();
            // The text counts as formatted if either the pane's current attributes or the pending
            // input attributes match. A toggle just made on the input attributes is therefore seen
            // on the next call.
            boolean currentlyFormatted = this.isFormatted(e) || this.matches(inputAttrs);
            
            if (currentlyFormatted) {
                this.unapply(inputAttrs);

                // If the span attribute has no attributes, remove it.
                MutableAttributeSet span = (MutableAttributeSet) inputAttrs.getAttribute(HTML.Tag.SPAN);
                if (span != null && span.getAttributeCount() == 0) {
                    inputAttrs.removeAttribute(HTML.Tag.SPAN);
                }
            } else {
                this.apply2(inputAttrs);
            }

            e.requestFocus();
        } else {

            // The replacement starts from createInputAttributes, which subclasses may override,
            // and carries only the change.
            MutableAttributeSet replacement = this.createInputAttributes(e);

            boolean currentlyFormatted = this.isFormatted(e);

            if (currentlyFormatted) {
                this.unapply(replacement);
            } else {
                this.apply2(replacement);
            }

            List<?> keys = this.getAttributeKeys();

            int start = e.getSelectionStart();
            int end = e.getSelectionEnd();
            // The word selection may have found nothing, so an empty range skips the modifier
            // call.
            if (start != end) {
                try {
                    modifier.adjustCharacterAttributes(start, end, replacement, keys);
                } catch (BadLocationException e1) {
                    LOG.error("Failed to apply formatting change.", e1);
                }
            }

            // doAfterImageCopy runs only on the selected-text path, after the document change.
            doAfterImageCopy.perform(e);

            e.requestFocus();
        }

        // Reset Selection
        caret.restore(cs);
    }

    protected MutableAttributeSet createInputAttributes(EditorPane e) {
        return AttributeCopier.create();
    }

    /**
     * Unlike isFormatted, this tests the caret element's range as if it carried the input
     * attributes. A temporary RunElement is built over the element's offsets while the document
     * lock is held. It is resolved through the style sheet as a ViewAttributeSet, so a subclass
     * that reads inherited values, as the font size formatter does, sees them.
     */
    protected boolean isFormattedAt(final EditorPane e) {
        EditorDocument document = (EditorDocument)e.getDocument();

        final EditorCaret editorCaret = e.getEditorCaret();
        final Element element = ((CustomHtmlEditorKit)e.getEditorKit()).findCaretElement(editorCaret, e.getEditorDocument());

        final OperationStyleSheet styleSheet = (OperationStyleSheet)document.getStyleSheet();
        // Checks a run element built from the input attributes at the caret element's position
        Boolean isFormatted = document.runLocked(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                MutableAttributeSet clone = AttributeUtils.copy(e.getInputAttributes());
                HTMLDocument.RunElement newElement = document. new RunElement(element.getParentElement(), clone, element.getStartOffset(), element.getEndOffset());
                return matches(ViewAttributeSet.create(styleSheet, newElement));
            }
        });
        return isFormatted.booleanValue();
    }

    /**
     * A null pane gives false. Otherwise the pane is recorded in editor and its current attributes
     * are tested.
     */
    protected boolean isFormatted(EditorPane e) {
        if (e == null) {
            return false;
        }

        this.editor = e;

        AttributeSet attributeSet = e.getCurrentAttributes();
        boolean matches = matches(attributeSet);
        return matches;
    }

    /**
     * Tests whether set already carries this formatting. apply uses the answer to choose between
     * unapply and apply2. Some subclasses use the call to record a value and always return false.
     */
    protected abstract boolean matches(AttributeSet set);

    /**
     * Adds this formatting to set in place. set may be the input attributes, a replacement set or
     * the shared cell attribute set.
     */
    protected abstract void apply2(MutableAttributeSet set);

    /**
     * Removes this formatting from set in place. The font family and font size formatters throw
     * here. apply never reaches those throws because their matches always returns false.
     */
    protected abstract void unapply(MutableAttributeSet set);

    /**
     * Keys passed to the modifier with each change.
     */
    protected abstract List<?> getAttributeKeys();

    @Override
    public final void dispose() {

    }
}
