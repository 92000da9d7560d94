/*
 * Task that wraps the selection in a section element, or inserts an empty one at the caret. The
 * tag comes from the event's extra object, with DIV used and a warning logged otherwise. With a
 * selection, it broadcasts event 300 and takes the selected HTML through the handler's filter. It
 * inserts that HTML wrapped in the tag after the selection and then removes the original range.
 * Empty P padding around the new section is dropped unless the container keeps it, and the caret
 * is placed one before the tracked insertion position.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.JEditorPaneUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentEditor;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.selection.SelectionRemover;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.core.Task;
import com.lorvoria.either.Option2;
import com.lorvoria.reflect.TypeCasts;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

final class SectionInsertAction extends Task {
    private TextEvent event;
    private SectionEventListener owner;

    SectionInsertAction(SectionEventListener owner, TextEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public final void perform() {
        Option2<SectionTag> optionTag = TypeCasts.optionalCast(event.getExtraObject(), SectionTag.class);
        optionTag.ifNone(SectionActions.defaultTagCallback);
        SectionTag tag = optionTag.orValue(SectionTag.DIV);

        EditorPane2.EditorContext context = owner.context;
        EditorCommandHandler handler = owner.handler;
        HTML.Tag htmlTag = tag.tag;

        EditorPane pane = context.getPane();
        DocumentEditor editor = context.getDocumentEditor();
        EditorDocument document = pane.getEditorDocument();

        String tagName = htmlTag.toString();
        context.refresh();
        String selectedHtmlAfterBeauty = "";
        if (pane.getSelectionStart() != pane.getSelectionEnd() ) {
            handler.broadcaster.broadcastSimpleEvent(300);
            // The filter function returns true for any argument.
            selectedHtmlAfterBeauty = JEditorPaneUtils.getSelectedTextFiltered(handler, new Function() {
                        @Override
                        public final Object apply(Object doFilter) {
                            return true;
                        }
                    });
		}

        if (SectionActions.log.isDebugEnabled() && !selectedHtmlAfterBeauty.isEmpty()) {
            SectionActions.log.debug("Creating section around HTML: " + selectedHtmlAfterBeauty);
        }

        // Order the selection so that start comes before end.
        int start = pane.getSelectionStart();
        int end = pane.getSelectionEnd();
        final int _start = Math.min(start, end);
        final int _end = Math.max(start, end);
        start = _start;
        end = _end;

        // When the selection lies in one paragraph and ends at its end,
        // the section is inserted one position further on.
        HTMLDocument html = document;
        Element startElement = html.getCharacterElement(start);
        Element endElement = html.getCharacterElement(end);
        // Example: selecting 5 to 9 in a paragraph that spans 0 to 10 gives end 9 = 10 - 1, so
        // insertPosition becomes 10.
        int insertPosition = end;
        if (startElement.getParentElement() == endElement.getParentElement() &&
                 end == endElement.getParentElement().getEndOffset() - 1) {
            insertPosition++;
        }

        // Positions that follow the padding offsets while the document changes.
        try {
            // With insertPosition 10, the positions start at 10 and 9 and shift as text is
            // inserted or removed before them; they are read back as padAfter and padBefore.
            Position afterExclusivePaddingPosition = document.createPosition(insertPosition);
            Position beforeInclusivePaddingPosition = document.createPosition(insertPosition - 1);

            // When the selection ends at a paragraph start, the paragraph before it is used, so
            // the insertion parent comes from the paragraph holding the selected text.
            int i = end;
            if (pane.getCaretState().endsAtParagraphStart()) {
                 i--;
            }
            Element twizzleElement = document.getParagraphElement(i);
            editor.setBatchMode(true);
            pane.setCaretPosition(end);
            editor.setBatchMode(false);

            // Without a selection the wrapper is empty, for example "<div></div>" for DIV.
            String wrappedInDiv = "<" + tagName + '>' +
                               selectedHtmlAfterBeauty +
                               "</" + tagName + '>';
            // The insertion happens at or after end first, so start and end still cover the
            // original text when it is removed next.
            editor.insertHtml(insertPosition, wrappedInDiv, htmlTag, EditLiveUtils.insertionParent(twizzleElement) );

            // start equals end when nothing is selected.
            SelectionRemover.removeRange(editor, document, start, end);

            // Cleanup runs only when the selected HTML contains a tag, so an empty insertion keeps
            // its surroundings.
            if (selectedHtmlAfterBeauty.indexOf('<') != -1) {
                // Remove empty padding paragraphs around the new section.
                int padBefore = beforeInclusivePaddingPosition.getOffset();
                int padAfter = afterExclusivePaddingPosition.getOffset();
                // The grandparent of the paragraph just before padAfter decides whether padding is
                // removed.
                Element afterCheckElement = document.getParagraphElement(padAfter - 1);
                Element containingParentElement = afterCheckElement.getParentElement().getParentElement();
                HTML.Tag parentTag = EditLiveUtils.getTag(containingParentElement);
                boolean isList = parentTag == HTML.Tag.LI;
                boolean isListOrSection = isList || SectionTag.isSection(parentTag);
                boolean isTd = parentTag == HTML.Tag.TD;
                boolean isBody = parentTag == HTML.Tag.BODY;

                // Padding is kept when the grandparent:
                // 1. is an LI,
                // 2. is a section,
                // 3. is a TD,
                // 4. is the BODY and has only this one child.

                if (!(isListOrSection || isTd || (isBody && containingParentElement.getElementCount() == 1))) {
                    Element beforePadding = document.getParagraphElement(padBefore);
                    Element afterPadding = document.getParagraphElement(padAfter);

                    // Each padding paragraph is removed only if it is an empty P, so content
                    // beside the section is kept.
                    if (EditLiveUtils.getTag(beforePadding) == HTML.Tag.P && EditLiveUtils.isEmpty(beforePadding)) {
                        editor.remove(beforePadding);
                    }
                    if (EditLiveUtils.getTag(afterPadding) == HTML.Tag.P && EditLiveUtils.isEmpty(afterPadding)) {
                        editor.remove(afterPadding);
                    }
                }
            }

            // Clamped so that a tracked offset of 0 gives caret 0, not -1.
            int spot = Math.max(0, afterExclusivePaddingPosition.getOffset() - 1);
            pane.setCaretPosition(spot);
        } catch (BadLocationException ble) {
            SectionActions.log.error("Failed to insert " + tagName, ble);
        }
        // The refresh runs after success and also after a logged BadLocationException.
        context.refresh();
    }
}
