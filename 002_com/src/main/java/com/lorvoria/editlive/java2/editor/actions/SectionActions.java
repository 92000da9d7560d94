/*
 * Holds the shared section log, the fallback-tag warning task and the removal logic behind section
 * deletion. removeSection first climbs to the outermost section that covers exactly the same
 * offsets. It writes that section's range out as cleaned HTML wrapped using its enclosing tags,
 * deletes the range, and inserts the HTML again at the caret. It then turns implied neighbour
 * paragraphs into P elements and refreshes the editor.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.htmlfilter.HtmlCleaner;
import com.lorvoria.editlive.java2.editor.AttributeFormatter;
import com.lorvoria.editlive.java2.editor.DocumentEditor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.h.combinators.Partials;
import com.lorvoria.functional.core.Task;
import com.lorvoria.either.Option2;

import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public final class SectionActions {
    static final Log log = LogFactory.getLog(SectionActions.class);
    /**
     * Task used when an event carries no SectionTag: it runs the warn action with null bound as
     * its argument.
     */
    static final Task defaultTagCallback = Partials.bindFirstConsumer(com.lorvoria.apache.commons.logging.ThrowableLogAction.warnAction(log, "Section API called with no SectionTag instance. Defaulting to div."), null);

    private SectionActions() {}

    public static EventListener createSectionListener(EditorPane2.EditorContext editor, EditorCommandHandler handler) {
        return new SectionEventListener(editor, handler);
    }

    /**
     * elem must have a parent. matchTag only seeds the tag name used for logging and extraction,
     * and the loop replaces that name each time it climbs.
     */
    static void removeSection(Element elem, HTML.Tag matchTag, EditorPane2.EditorContext editor, EditorCommandHandler handler) {
        EditorDocument doc = editor.getPane().getEditorDocument();
        String elemTag = matchTag.toString();
        // Climb through parent sections that span exactly the same range, giving each element its parent's tag.
        while (containsSingleMatchingParent(elem)) {
            Element parent = elem.getParentElement();
            HTML.Tag parentTag = EditLiveUtils.getTag(parent);
            doc.setElementAttributes(elem,
                    AttributeSetFactory.singleAttribute(StyleConstants.NameAttribute, parentTag),
                    Collections.emptyList());
            // Example: an inner element at 10 to 20 inside a section also at 10 to 20 takes the
            // parent's tag, and the check repeats from the parent.
            elem = parent;
            elemTag = parentTag.toString();
        }

        EditorPane pane = editor.getPane();
        DocumentEditor documentEditor = editor.getDocumentEditor();
        EditorDocument doc1 = pane.getEditorDocument();
        int selectionStart = 0, selectionEnd = 0;

        Element parentElement = elem.getParentElement();
        // Parent and index are captured before the document changes; afterwards the siblings at
        // index - 1 and index + 1 are checked.
        int elementIndex = EditLiveUtils.indexInParent(elem);
        // Extraction also renames implied children to P, so it changes the document before
        // anything is removed.
        String elemHtml = extractSectionHtml(elem, elemTag, doc1 , handler);
        if (log.isDebugEnabled()) log.debug("Removing " + elemTag + " with contents: " + elemHtml);
        try {
            // remove the section; if nothing was removed, move the caret to its end
            selectionStart = elem.getStartOffset();
            selectionEnd = elem.getEndOffset();
            boolean removed = documentEditor.remove(selectionStart, selectionEnd);
            if (!removed) pane.setCaretPosition(selectionEnd);

            // The insertion tag comes from the removed element's first child; an implied paragraph
            // is inserted again as P.
            HTML.Tag insertTag = EditLiveUtils.getTag(elem.getElement(0));
            if (insertTag == HTML.Tag.IMPLIED) insertTag = HTML.Tag.P ;            documentEditor.insertHtml(pane.getCaretPosition(), elemHtml, insertTag, elem.getParentElement());
            // Only existing neighbours are touched: index 0 has no previous sibling, and the last
            // index has no next one.
            if (elementIndex > 0) {
                clearImpliedTag(doc1, parentElement.getElement(elementIndex-1));
            }
            if (elementIndex + 1 < parentElement.getElementCount()) {
                clearImpliedTag(doc1, parentElement.getElement(elementIndex+1));
            }
            // Steps the caret back one position from where the insertion left it.
            pane.setCaretPosition(pane.getCaretPosition() - 1);
        }
        catch (BadLocationException badLocation) {
            log.error("Unable to remove " + elemTag, badLocation);
        }
        // The refresh runs even after a BadLocationException has been logged.
        editor.refresh();
    }

    /**
     * Only IMPLIED elements change, and their name becomes P; every other element is left as it
     * is.
     */
    private static void clearImpliedTag(EditorDocument doc1, Element elementToFix) {
        if (EditLiveUtils.getTag(elementToFix) == HTML.Tag.IMPLIED) {
            final MapAttributeSet pAttrs = new MapAttributeSet();
            pAttrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
            doc1.setElementAttributes(elementToFix, pAttrs, null);
        }
    }

    /**
     * @return true if and only if the parent of elem is a section that starts and ends where elem does
     */
    private static boolean containsSingleMatchingParent(Element elem) {
        Element parentElement = elem.getParentElement();
        return SectionTag.isSection(EditLiveUtils.getTag(parentElement))
                && parentElement.getStartOffset() == elem.getStartOffset()
                && parentElement.getEndOffset() == elem.getEndOffset();
    }

    /**
     * Returns "" if writing, cleaning or wrapping throws; the error is logged and removeSection
     * still deletes the range and inserts the result.
     */
    private static String extractSectionHtml(final Element section, final String matchTag, final EditorDocument document,
                                             final EditorCommandHandler handler) {
        final int start = section.getStartOffset();
        final int end = section.getEndOffset();

        // turn implied paragraphs inside the section into real ones before writing it out
        for (int i = 0; i < section.getElementCount(); i++) {
            clearImpliedTag(document, section.getElement(i));
        }

        String sectionHtml = "";
        try {
            final StringWriter sw = new StringWriter();
            // Writes only the section's own range, with length end - start, using the handler's
            // config and no extra option.
            AttributeFormatter
                    .createWriter(
                            sw, document, start, end - start,
                            handler.getConfig(), Option2.none())
                    .write();
            String rawHtml = sw.toString();

            // The HTML is cleaned before any tags are added around it.
            rawHtml = new HtmlCleaner(handler)
                    .formatHtml(rawHtml);

            LinkedList attributes = AttributeFormatter
                    .enclosingTags(section);
            // The raw list of the section's enclosing tags gets matchTag added last, before
            // wrapInTags uses it.
            attributes.add(matchTag);

            sectionHtml = AttributeFormatter.wrapInTags(rawHtml, attributes);
        } catch (Exception e) {
            log.error("Failed to find currently selected text.", e);
        }
        return sectionHtml;
    }
}
