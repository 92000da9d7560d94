package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.h.c.a.Maybe;

/**
 * Whether an action may run while text is selected: AUTO leaves it to the action, TEXT allows
 * it, NO_TEXT does not.
 */
public enum FilterConstants {
    AUTO, TEXT, NO_TEXT;

    /**
     * The "allowtext" value the action carries; AUTO carries none.
     */
    public Maybe<Boolean> allowedValues() {
        return this == AUTO ? Maybe.<Boolean>nothing() : Maybe.just(this == TEXT);
    }
}
