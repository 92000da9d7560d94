package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.impl.view.ViewAttributeSet;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Abstract class used to perform common style changes.
 */
public abstract class BasicFormattingUtils implements Toggle {
    private static final Log log = LogFactory.getLog(BasicFormattingUtils.class);

    /**
     * Set by performAction and by isApplied(HTMLPane). getDocument depends on it, so subclasses
     * that read the style sheet in apply need it set first.
     */
    protected HTMLPane _htmlPane;

    protected static final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    protected LorvoriaHTMLDocument getDocument() {
        return (LorvoriaHTMLDocument)_htmlPane.getDocument();
    }

    /**
     * Toggles the style on the selection. Without a selection, the word at the
     * caret is selected first unless the caret is on whitespace.
     */
    public void performAction(DocumentModifier modifier, HTMLPane htmlPane, LorvoriaEditorKit htmlKit) {
        _htmlPane = htmlPane;
        ECaret caret = (ECaret) htmlPane.getCaret();

        if (caret.isTableCellMode()) {
            handleTableCellMode(modifier, htmlPane, caret);
            return;
        }

        // Saved before a word may be selected automatically, and restored once the formatting is
        // done.
        ECaret.CaretState caretState = caret.getCaretState();
        boolean isSpace = false;
        try {
            // The position is clamped to the length. At the very end, reading one character throws
            // and is caught. isSpace then stays false, so word selection is still tried.
            int position = htmlPane.getCaretPosition();
            if (position > htmlPane.getDocument().getLength()) {
                position = htmlPane.getDocument().getLength();
            }
            isSpace = Character.isWhitespace(htmlPane.getText(position, 1).charAt(0));
         } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a collapsed selection on a non-whitespace character selects the word. On whitespace
        // the style goes to the input attributes for text typed next.
        if (htmlPane.getSelectionStart() == htmlPane.getSelectionEnd() && !isSpace) {
            Action selectWord = new SelectWordAction();
            selectWord.actionPerformed(new ActionEvent(htmlPane, 1, "selectWordAction"));
        }

        // Still no selection after the word selection, so only the input attributes change.
        if (htmlPane.getSelectedText() == null) {
            noSelectionAction(htmlPane);
        } else {
            selectionAction(modifier, htmlPane, htmlKit);
        }

        caret.restoreCaretState(caretState);
    }

    /**
     * This action is called when there is no text selected. It will apply the formatting to any text
     * we type after the caret. When the formatting is removed, any span attribute is removed too.
     */
    private void noSelectionAction(HTMLPane htmlPane) {
        MutableAttributeSet inputAttributes = htmlPane.getInputAttributes();

        // Both checks read the pane's input attributes. The style is switched on only when neither
        // reports it.
        if (!isApplied(htmlPane) && !isApplied(inputAttributes)) {
            apply(inputAttributes);
        } else {
            unapply(inputAttributes);
            removeSpans(inputAttributes);
        }

        htmlPane.requestFocus();
    }

    /**
     * Drops the whole span set, including any other styles it carries.
     */
    private void removeSpans(MutableAttributeSet inputAttributes) {
        //remove the span element too if this example has been applied
        MutableAttributeSet spanAttr = (MutableAttributeSet)inputAttributes.getAttribute(HTML.Tag.SPAN);
        if (spanAttr != null) {
            inputAttributes.removeAttribute(HTML.Tag.SPAN);
        }
    }

    /**
     * Applies or removes the formatting on the selected text.
     */
    private void selectionAction(DocumentModifier modifier, HTMLPane htmlPane, LorvoriaEditorKit htmlKit) {
        // Whether to switch on or off is decided from the input attributes, not from the selected
        // text.
        MutableAttributeSet sas = asf.asla();

        if (isApplied(htmlPane)) {
            unapply(sas);
        } else {
            apply(sas);
        }

        List remove = getRemoveVector();

        int selectionStart = htmlPane.getSelectionStart();
        int selectionEnd = htmlPane.getSelectionEnd();
        // An empty selection leaves the document unchanged, but the input attributes are still
        // updated below.
        if (selectionStart != selectionEnd) {
            try {
                modifier.adjustCharacterAttributes(selectionStart, selectionEnd, sas, remove);
            }
            catch (BadLocationException e) {
                log.error("Failed to apply formatting change.", e);
            }
        }

        htmlKit.updateInputAttributes(htmlPane);
        htmlPane.requestFocus();
    }

    /**
     * Handles applying a style to table cells.
     */
    private void handleTableCellMode(DocumentModifier modifier, HTMLPane htmlPane, ECaret caret) {

        // The first character of the first selected cell decides the state for all cells. Mixed
        // formatting in other cells is set to match. No selected cells makes next() throw.
        MutableAttributeSet applied = asf.ordered();
        List remove = getRemoveVector();

        // the first selected cell decides whether the style is turned on or off
        Element firstTD = caret.getSelectedCells().iterator().next();
        StyledDocument doc = (StyledDocument) htmlPane.getDocument();
        Element characterElement = doc.getCharacterElement(firstTD.getStartOffset());
        if (isApplied(characterElement.getAttributes())) {
            unapply(applied);
        } else {
            apply(applied);
        }

        try {
            modifier.adjustCharacterAttributesForElementSelection(caret.getSelectedCells(), applied, remove);
        } catch (BadLocationException e) {
            log.error("Failed to apply formatting to table selection.", e);
        }
    }

    /**
     * Returns true if the style is applied to the character element at the caret,
     * taking the pane's input attributes and the style sheet into account.
     */
    protected boolean isStyleApplied(HTMLPane htmlPane) {
        // Resolves style sheet rules against a temporary run element that carries the input
        // attributes over the caret element's range. A style coming only from the style sheet is
        // therefore found.
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) htmlPane.getDocument();

        Element elem = getCharacterElementForPosition(htmlPane);

        LorvoriaStyleSheet styleSheet = (LorvoriaStyleSheet) doc.getStyleSheet();

        // The lock is held while the element is built and resolved, and released in finally even
        // if resolution throws.
        doc.lockDocument();

        try {
            Element tempEl = doc.new RunElement(
                    elem.getParentElement(),
                    htmlPane.getInputAttributes(),
                    elem.getStartOffset(), elem.getEndOffset());
            ViewAttributeSet attrs = styleSheet.getStyleAttributesFor(tempEl);
            return isApplied(attrs);

        } finally {
            doc.unlockDocument();
        }
    }

    /**
     * Returns true if the style is applied in the input attributes of htmlPane.
     */
    protected boolean isApplied(HTMLPane htmlPane) {
        // A null pane gives false and leaves _htmlPane unchanged.
        if (htmlPane == null)
            return false;

        _htmlPane = htmlPane;
        return isApplied(htmlPane.getInputAttributes());
    }

    /**
     * Return the characterElement for current position. If input attributes are changed the element is
     * faked and not in the document.
     */
    private Element getCharacterElementForPosition(HTMLPane htmlPane) {
        LorvoriaEditorKit editorKit = (LorvoriaEditorKit) htmlPane.getEditorKit();
        return editorKit.getCharacterElementForPosition(htmlPane.getECaret(), htmlPane.getLorvoriaDocument());
    }

    /**
     * Return true if the given attribute is applied.
     */
    protected abstract boolean isApplied(AttributeSet attr);

    protected abstract void apply(MutableAttributeSet attr);
    protected abstract void unapply(MutableAttributeSet attr);

    /**
     * Passed to the modifier as the remove list alongside the set built by apply or unapply.
     */
    protected abstract List getRemoveVector();

    /**
     * Nothing is cached, so there is nothing to reset.
     */
    public void invalidateState() {

    }


    /**
     * Sets the CSS text decoration on the attributes and on their span attributes.
     * @param attr The mutable attribute set
     * @param cssValue The text decoration value.
     */
    protected void applyCSSTextDecoration(MutableAttributeSet attr, String cssValue) {
        // The old span set is cloned, not edited, so the original object is not changed.
        // Text-decoration is set both in the span and on the outer set.
        MutableAttributeSet oldFontAttrs = (MutableAttributeSet) attr.getAttribute(HTML.Tag.SPAN);
        MutableAttributeSet fontAttrs;
        attr.removeAttribute(HTML.Tag.SPAN);
        if (oldFontAttrs == null) {
            fontAttrs = asf.ordered();
        }
        else {
            fontAttrs = asf.clone(oldFontAttrs);
            fontAttrs.removeAttribute(CSS.Attribute.TEXT_DECORATION);
            attr.removeAttribute(HTML.Tag.SPAN);
        }

        fontAttrs.addAttribute(CSS.Attribute.TEXT_DECORATION, cssValue);

        attr.addAttribute(HTML.Tag.SPAN, fontAttrs);

        attr.addAttribute(CSS.Attribute.TEXT_DECORATION, cssValue);
    }

    /**
     * True when the text-decoration value holds the decoration, alone or among other values, such
     * as "line-through" in "underline line-through".
     */
    protected static boolean hasTextDecoration(Object value, String decoration) {
        return value != null && Arrays.asList(value.toString().trim().split("\\s+")).contains(decoration);
    }
}
