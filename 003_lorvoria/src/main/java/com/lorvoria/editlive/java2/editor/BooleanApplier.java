/*
 * Maps an EditorState to the result of withEnabled called with the flag fixed at construction; any
 * other input type fails the cast.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.text.pane.EditorState;
import com.lorvoria.functional.function.Function;

final class BooleanApplier implements Function {

    private boolean enabled;

    BooleanApplier(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final Object apply(Object item) {
        return ((EditorState) item).withEnabled(enabled);
    }
}
