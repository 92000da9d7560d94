/*
 * Tests whether an action's "value" entry equals a given string using case-sensitive
 * String.equals; ValueMapper uses it to find the action to select.
 */
package com.lorvoria.editlive.java2.editor.styles.combo;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.functional.function.Function;

final class ValuePredicate implements Function<LorvoriaAction,Boolean> {
    private String value;

    ValuePredicate(final String value) {
        this.value = value;
    }

    public final Boolean apply(final LorvoriaAction action) {
        return ((String) action.getValue("value")).equals(value);
    }
}
