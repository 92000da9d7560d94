/*
 * Task that only writes a debug entry when the dialog result has no list type.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.functional.core.Task;

final class NoListTypeAction extends Task {
    @Override
    public final void perform() {
        ListActions.log.debug("No list type selected in dialog.");
    }
}
