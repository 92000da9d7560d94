/*
 * Moves keyboard focus to the tab pane's shared component; TabSelectTask posts it after a
 * selection the user did not make.
 */
package com.lorvoria.editlive.java2.editor.tabs;

import com.lorvoria.functional.core.Task;

final class FocusTask extends Task {
    private TabSelectTask selectTask;

    FocusTask(final TabSelectTask selectTask) {
        super();
        this.selectTask = selectTask;
    }

    public final void perform() {
        selectTask.pane.component.requestFocus();
    }
}
