/*
 * Reports whether the editor's caret is inside a table. getUpdateEvent returns one TextEvent with
 * code 12 or 11 and the caret's table-cell-mode flag as "true" or "false"; nothing is cached, so
 * invalidateState has nothing to clear.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.TableSelection;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;

import java.util.Collection;
import java.util.Collections;

public class TableToggle implements Toggle {
    public Collection getUpdateEvent(HTMLPane editor) {
        // 12 = inside a table, 11 = not in a table
        int event = TableAction.isTable(editor)? 12:11;
        // The editor's caret must be a TableSelection, otherwise this cast throws
        // ClassCastException.
        boolean tableSelection = ((TableSelection)editor.getCaret()).isTableCellMode();
        return Collections.singleton(new TextEvent(this, event, String.valueOf(tableSelection), -1));
    }
    public void invalidateState() {}
}
