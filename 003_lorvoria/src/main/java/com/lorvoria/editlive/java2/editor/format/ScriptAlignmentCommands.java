/*
 * Toggles subscript and superscript formatting in the editor and reports the current state as text
 * events. Each toggle takes one of three paths. With table cells selected, it makes one uniform
 * change to every cell, decided by the first cell. With no selection and the caret outside a word,
 * it changes only the pane's input attributes for the text typed next. Otherwise it selects the
 * word at the caret if needed and adjusts the character attributes over the selection through
 * DocumentModifier. In every path the opposite tag is removed along with the tag being added or
 * cleared. An instance, fixed as subscript or not, is used only by getTextEvents.
 */
package com.lorvoria.editlive.java2.editor.format;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.util.CollectionsUtil;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events.EventFactory;
import com.lorvoria.editlive.java2.editor.CustomHtmlEditorKit;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.actions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.alignment.TextEventSource;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.html.style.ViewAttributeSet;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.DocumentText;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class ScriptAlignmentCommands implements TextEventSource {

    private static final Log log = LogFactory.getLog(ScriptAlignmentCommands.class);

    /**
     * True for a subscript instance; only getTextEvents reads it.
     */
    private final boolean subscript;

    public ScriptAlignmentCommands(boolean subscript) {
        this.subscript = subscript;
    }

    /**
     * The direction of the toggle comes from existing state: the first selected cell's character
     * attributes in cell mode, and the pane's input attributes otherwise.
     */
    public static void toggleSubscript(DocumentModifier modifier, EditorPane editor) {
        EditorCaret pane = (EditorCaret)editor.getCaret();
        if (pane.isCellSelecting()) {
            List attributes = CollectionsUtil.listOf(CSS.Attribute.VERTICAL_ALIGN, HTML.Tag.SUB, HTML.Tag.SUP);
            MutableAttributeSet set = AttributeCopier.create();

            // Expects at least one selected cell. Only the first cell's first character decides,
            // so a mix of subscript and plain cells all end up the same way.
            Element next = pane.getSelectedCells().iterator().next();
            StyledDocument doc = (StyledDocument)editor.getDocument();
            boolean alreadyHasSubscript = hasSubscript(doc.getCharacterElement(next.getStartOffset()).getAttributes());
            // only add the sub tag when the first selected cell is not already subscript
            if (!alreadyHasSubscript) {
                set.addAttribute(HTML.Tag.SUB, new AttributeSetImpl());
            }
            // Every cell range gets the same set and the same removal list of vertical-align, SUB
            // and SUP; when the set is empty, the call only removes.
            applyToCaretRanges(modifier, pane, set, attributes);

        } else {
            EditorDocument doc = (EditorDocument) editor.getDocument();
            Element paragraphElement = doc.getParagraphElement(editor.getCaretPosition());

            // A paragraph whose stylesheet attributes already carry vertical-align sub ends the
            // command with no change.
            if (hasVerticalAlign("sub", ((EditorStyleSheet) doc.getStyleSheet()).attributesFor(paragraphElement))) {
                return;
            }

            // Recorded before selectWordAtCaret can change the selection, so it can be restored
            // when no word gets selected.
            int currentCaretPosition = editor.getCaretPosition();

            selectWordAtCaret(editor);
            // Null means the caret was not inside a word, so only the input attributes for the
            // next typed text change.
            if (editor.getSelectedText() == null) {
                if (hasSubscript(editor.getInputAttributes())) {
                    MutableAttributeSet docAttributeSet = editor.getInputAttributes();
                    docAttributeSet.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
                    docAttributeSet.removeAttribute(HTML.Tag.SUB);
                    docAttributeSet.removeAttribute(HTML.Tag.SUP);
                    // might have a span attribute with vertical-align style in it so remove that and keep other style attributes
                    MutableAttributeSet spanAttributeSet = (MutableAttributeSet)docAttributeSet.getAttribute(HTML.Tag.SPAN);
                    // Example: a span holding only vertical-align sub is dropped entirely, while a
                    // span that also has a color keeps the color without the alignment.
                    if (spanAttributeSet != null) {
                        spanAttributeSet = AttributeCopier.copy(spanAttributeSet);
                        spanAttributeSet.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
                        if (spanAttributeSet.getAttributeCount() == 0) {
                            docAttributeSet.removeAttribute(HTML.Tag.SPAN);
                        } else {
                            docAttributeSet.addAttribute(HTML.Tag.SPAN, spanAttributeSet);
                        }
                    }
                } else {
                    // Adds SUB after dropping SUP, so text typed next switches from superscript to
                    // subscript instead of carrying both.
                    MutableAttributeSet as = AttributeCopier.create();
                    as.addAttribute(HTML.Tag.SUB, new AttributeSetImpl());
                    MutableAttributeSet docAttributeSet = editor.getInputAttributes();
                    docAttributeSet.removeAttribute(HTML.Tag.SUP);
                    docAttributeSet.addAttributes(as);
                }
                editor.setCaretPosition(currentCaretPosition);
                editor.requestFocus();
            } else {
                // The direction comes from the input attributes at the caret, not from the
                // selected text's own character attributes.
                boolean addTag = !hasSubscript(editor.getInputAttributes());
                List attrList = CollectionsUtil.listOf(HTML.Tag.SUB, HTML.Tag.SUP, CSS.Attribute.VERTICAL_ALIGN);

                final MutableAttributeSet mutableAttributeSet = AttributeCopier.create();
                if (addTag) {
                  mutableAttributeSet.addAttribute(HTML.Tag.SUB, new AttributeSetImpl());
                } // else just remove the tag specified in the attributes by the attr list
                // The word chosen by selectWordAtCaret stays selected after this call.
                applyAttributes(modifier, mutableAttributeSet, attrList, editor.getSelectionStart(), editor.getSelectionEnd());
                ((CustomHtmlEditorKit) editor.getEditorKit()).updateCaretAttributes(editor);
            }
            editor.requestFocus();
        }
    }

    /**
     * Applies the set and the removal list to each selected cell's start-to-end range, in
     * iteration order; applyAttributes skips empty cells.
     */
    private static void applyToCaretRanges(DocumentModifier modifier, EditorCaret pane,
                                           MutableAttributeSet set, List<?> removeAttrList) {
        Iterator<Element> selectionSpans = pane.getSelectedCells().iterator();
        while (selectionSpans.hasNext()) {
            Element element = selectionSpans.next();
            applyAttributes(modifier, set, removeAttrList, element.getStartOffset(), element.getEndOffset());
        }
    }

    /**
     * Mirrors toggleSubscript with SUP. Here, though, the paragraph check runs before the cell
     * branch, so it also blocks changes to a cell selection.
     */
    public static void toggleSuperscript(DocumentModifier modifier, EditorPane editor) {
        final EditorDocument doc = (EditorDocument) editor.getDocument();
        final Element paragraphElement = doc.getParagraphElement(editor.getCaretPosition());
        final EditorStyleSheet styleSheet = (EditorStyleSheet) doc.getStyleSheet();
        final ViewAttributeSet attrs = styleSheet.attributesFor(paragraphElement);
        // Both spellings count: a paragraph with vertical-align super or sup leaves everything
        // unchanged.
        if (hasVerticalAlign("super", attrs) || hasVerticalAlign("sup", attrs)) {
            return;
        }
        final EditorCaret pane = (EditorCaret)editor.getCaret();
        if (pane.isCellSelecting()) {
            // install sup, remove sub
            List attributes = CollectionsUtil.listOf(CSS.Attribute.VERTICAL_ALIGN, HTML.Tag.SUP, HTML.Tag.SUB);
            MutableAttributeSet set = new AttributeSetImpl();

            Element next = pane.getSelectedCells().iterator().next();
            StyledDocument odoc = (StyledDocument)editor.getDocument();
            boolean alreadyHasSuperscript = hasSuperscript(odoc.getCharacterElement(next.getStartOffset()).getAttributes());
            // only add the sup tag when the first selected cell is not already superscript
            if (!alreadyHasSuperscript) {
                set.addAttribute(HTML.Tag.SUP, new AttributeSetImpl());
            }
            applyToCaretRanges(modifier, pane, set, attributes);
        } else {
            final int currentCaretPosition = editor.getCaretPosition();
            selectWordAtCaret(editor);
            if (editor.getSelectedText() == null) {
                // Here the span clean-up runs before the direct attributes are removed, unlike in
                // toggleSubscript. The result is the same, because the two steps touch different
                // keys.
                if (hasSuperscript(editor.getInputAttributes())) {
                    MutableAttributeSet currentAttributes = editor.getInputAttributes();
                    // might have a span attribute with vertical-align style in it so remove that and keep other style attributes
                    MutableAttributeSet spanAttributeSet = (MutableAttributeSet)currentAttributes.getAttribute(HTML.Tag.SPAN);
                    if (spanAttributeSet != null) {
                        spanAttributeSet = AttributeCopier.copy(spanAttributeSet);
                        spanAttributeSet.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
                        if (spanAttributeSet.getAttributeCount() == 0) {
                            currentAttributes.removeAttribute(HTML.Tag.SPAN);
                        } else {
                            currentAttributes.addAttribute(HTML.Tag.SPAN, spanAttributeSet);
                        }
                    }
                    currentAttributes.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
                    currentAttributes.removeAttribute(HTML.Tag.SUP);
                    currentAttributes.removeAttribute(HTML.Tag.SUB);
                } else {
                    MutableAttributeSet as = new AttributeSetImpl();
                    as.addAttribute(HTML.Tag.SUP, new AttributeSetImpl());
                    MutableAttributeSet docAttributeSet = editor.getInputAttributes();
                    docAttributeSet.removeAttribute(HTML.Tag.SUB);
                    docAttributeSet.addAttributes(as);
                }
                editor.setCaretPosition(currentCaretPosition);
            } else {
                boolean addTag = !hasSuperscript(editor.getInputAttributes());
                List<Object> attrList = new ArrayList<Object>();
                attrList.add(HTML.Tag.SUP);
                attrList.add(HTML.Tag.SUB);
                attrList.add(CSS.Attribute.VERTICAL_ALIGN);
                final MutableAttributeSet mutableAttributeSet = new AttributeSetImpl();
                if (addTag) {
                    mutableAttributeSet.addAttribute(HTML.Tag.SUP, new AttributeSetImpl());
                } // else just remove the tag specified in the attributes by the attr list

                applyAttributes(modifier, mutableAttributeSet, attrList, editor.getSelectionStart(), editor.getSelectionEnd());
                ((CustomHtmlEditorKit) editor.getEditorKit()).updateCaretAttributes(editor);
            }
            editor.requestFocus();
        }
    }

    /**
     * Runs the word action only when the selection is empty and DocumentText.isInWord is true for
     * the caret position.
     */
    private static void selectWordAtCaret(EditorPane editor) {

        // A non-empty selection is left as it is, so an existing selection is never widened to a
        // whole word.
        if (editor.getSelectionStart() == editor.getSelectionEnd()) {
            if (DocumentText.isInWord(editor, editor.getCaretPosition())) {
                SelectWordAction selectWordAction = new SelectWordAction();
                ActionEvent actionEvent = new ActionEvent(editor, 1, "selectWordAction");
                selectWordAction.actionPerformed(actionEvent);
            }
        }
    }

    /**
     * Returns at once for an empty range. A BadLocationException is logged and swallowed, so the
     * toggle call itself does not throw it.
     */
    private static void applyAttributes(DocumentModifier modifier, AttributeSet set, Collection<?> removeAttr, final int start, final int end) {
        if (start != end) {
            try {
                modifier.adjustCharacterAttributes(start, end, set, removeAttr);
            } catch (BadLocationException e) {
                log.error("Failed to apply sub.", e);
            }
        }
    }

    /**
     * True for a SUP tag, or for a vertical-align containing the token sup or super, for example
     * "super" or "Sup 50%".
     */
    private static boolean hasSuperscript(AttributeSet inputAttributes) {
        return inputAttributes.getAttribute(HTML.Tag.SUP) != null
            || hasVerticalAlign("sup", inputAttributes)
            || hasVerticalAlign("super", inputAttributes);
    }

    /**
     * Only the token sub counts alongside a SUB tag, so a vertical-align of "text-bottom" or
     * "-2px" is not subscript.
     */
    private static boolean hasSubscript(AttributeSet inputAttributes) {
        return inputAttributes.getAttribute(HTML.Tag.SUB) != null
            || hasVerticalAlign("sub", inputAttributes);
    }

    /**
     * Splits the attribute's string form on whitespace and compares each token ignoring case. For
     * example, "baseline SUB" gives the tokens baseline and SUB, and SUB matches sub. A missing
     * attribute gives false.
     */
    private static boolean hasVerticalAlign(String value, AttributeSet inputAttributes) {
        Object va = inputAttributes.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
        if (va != null) {
            final StringTokenizer tokenizer = new StringTokenizer(String.valueOf(va));
            while (tokenizer.hasMoreElements()) {
                if (tokenizer.nextToken().equalsIgnoreCase(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final Collection<TextEvent> getTextEvents(EditorPane editor) {
        int event;

        // A subscript instance reports 102 when superscript is present and 101 otherwise; any
        // other instance reports 103 when subscript is present and 285 otherwise.
        if (subscript) {
            event = (hasSuperscript(editor.getInputAttributes())) ? 102 : 101;
        } else {
            event = (hasSubscript(editor.getInputAttributes())) ? 103 : 285;
        }

        // Exactly one event per call, returned in an immutable singleton collection.
        return Collections.singleton(EventFactory.createEvent(event));
    }

    @Override
    public final void release() {
    }
}
