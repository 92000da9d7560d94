/*
 * Supplies two text events for an editor pane, one chosen by FormActions.isInForm and one by
 * FormActions.isFormField, each a fixed code picked by a true or false test.
 */
package com.lorvoria.editlive.java2.editor.dialog2;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events.EventFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.alignment.TextEventSource;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.util.Arrays;
import java.util.Collection;

/**
 * Provides events telling whether the caret is in a form and in a form field.
 */
public final class ParagraphEventProvider
    implements TextEventSource {

    @Override
    public final Collection<TextEvent> getTextEvents(EditorPane pane) {
        final EditorDocument doc = pane.getEditorDocument();
        // Each test picks one of two codes: isInForm gives 262 when true and 263 when false, and
        // isFormField gives 264 or 265.
        final int
            isInForm = FormActions.isInForm(pane, doc) ? 262 : 263,
            isInField = FormActions.isFormField(pane, doc) ? 264 : 265;
        return Arrays.asList(
            EventFactory.createEvent(isInForm),
            EventFactory.createEvent(isInField));
    }

    @Override
    public final void release() {
    }
}
