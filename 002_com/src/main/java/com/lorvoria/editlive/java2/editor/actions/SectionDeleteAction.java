/*
 * Task that deletes the section holding the selection or the caret. The tag comes from the event's
 * extra object, with DIV used and a warning logged when that object is not a SectionTag. The task
 * finds the nearest element with that tag from the chosen start element. It broadcasts event 300
 * carrying the section's start and end offsets and then calls SectionActions.removeSection. With
 * no match it only logs a warning and changes nothing.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.caret.CaretState;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.core.Task;
import com.lorvoria.either.Option2;
import com.lorvoria.reflect.TypeCasts;

import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

final class SectionDeleteAction extends Task {
    private TextEvent event;
    private SectionEventListener owner;

    SectionDeleteAction(SectionEventListener owner, TextEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public final void perform() {
        Option2<SectionTag> optionTag = TypeCasts.optionalCast(event.getExtraObject(), SectionTag.class);
        // Warns only when the cast yields none; orValue then falls back to DIV.
        optionTag.ifNone(SectionActions.defaultTagCallback);
        SectionTag tag = optionTag.orValue(SectionTag.DIV);

        EditorPane2.EditorContext context = owner.context;
        EditorCommandHandler handler = owner.handler;
        HTML.Tag htmlTag = tag.tag;

        final EditorPane pane = context.getPane();
        // The refresh happens before the caret state and document are read.
        context.refresh();

        CaretState state = pane.getCaretState();
        final HTMLDocument document = pane.getEditorDocument();

        Element selectionElement = null;
        List<Element> elements = state.getSelectedElements();

        // A single selected element is searched from directly; otherwise the element at the caret.
        Element charElement = elements.size() == 1 ? elements.get(0) : document.getCharacterElement(state.getDot());

        selectionElement = EditLiveUtils.findAncestor(htmlTag, charElement);

        // A null result means no element with the tag was found from charElement.
        if (selectionElement == null) {
            SectionActions.log.warn("Attempt to delete section when not in a " + htmlTag + " tag");
            return ;
        }
        int sectionStart = selectionElement.getStartOffset();
        int sectionEnd = selectionElement.getEndOffset();

        // Broadcast before the removal, with offsets taken before anything changes, for example
        // {12, 40}.
        handler.broadcaster.broadcastEvent(TextEventFactory.newEventWithObject(300, new int[] {sectionStart, sectionEnd}));
        SectionActions.removeSection(selectionElement, htmlTag, context, handler);
    }
}
