/*
 * Task that logs an error through ListTypeHandler's log when no list type can be determined, and
 * includes the event held by its ListTypeCallback.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.functional.core.Task;

final class ListTypeErrorAction extends Task {
    private ListTypeCallback data;

    ListTypeErrorAction(ListTypeCallback data) {
        this.data = data;
    }
    @Override public final void perform() {
        ListTypeHandler.log.error("Unable to determine list type from LIST_TYPE_ACTION extra object. Event: " + data.event);
    }
}
