/*
 * Answers two questions about the caret each time it is polled: whether it is in a form, and
 * whether it is on a form field. It holds no state, so invalidateState has nothing to reset.
 */
package com.lorvoria.editlive.java2.editor.forms;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Reports whether the caret is inside a form (262, else 263) and on a form field (264, else
 * 265), for the form property and insert actions.
 */
public class FormToggle implements Toggle {

    private static final int IN_FORM = 262;
    private static final int NOT_IN_FORM = 263;
    private static final int ON_FORM_FIELD = 264;
    private static final int NOT_ON_FORM_FIELD = 265;

    /**
     * Always returns exactly two events, the form one first and then the field one, each coded by
     * which constant is chosen.
     */
    public Collection<TextEvent> getUpdateEvent(final HTMLPane hTMLPane) {
        final Collection<TextEvent> events = new ArrayList<TextEvent>(2);
        final boolean inForm = FormsUtils.isForm(hTMLPane, hTMLPane.getLorvoriaDocument());
        final boolean onField = FormsUtils.isFormField(hTMLPane, hTMLPane.getLorvoriaDocument());
        events.add(new TextEvent(this, inForm ? IN_FORM : NOT_IN_FORM, null, -1));
        events.add(new TextEvent(this, onField ? ON_FORM_FIELD : NOT_ON_FORM_FIELD, null, -1));
        return events;
    }

    public void invalidateState() {
    }
}
