/*
 * Classifies one text event, by its action number, against three fixed event lists: undoable,
 * caret-changing and focus-requesting. The number is fixed at construction. Each query passes it,
 * with one characteristic, to failsToMatch.
 */
package com.lorvoria.editlive.events;

import java.util.Collection;

/**
 *
 * Utility class for deciding what to do with specific events.
 */
public class TextEventBehavior {

    final TextEventCharacteristic undoable;
    final TextEventCharacteristic caretChanger = new TextEventChangesCaret();
    final TextEventCharacteristic focusRequester;

    final int actionNumber;

    public TextEventBehavior(int actionNumber) {
        undoable = new TextEventUndoable();
        focusRequester = new TextEventRequestsFocus();
        this.actionNumber = actionNumber;
    }

    public boolean createsUndoPoint() {
        return failsToMatch(undoable, actionNumber);
    }

    public boolean changesCaretState() {
        return failsToMatch(caretChanger, actionNumber);
    }

    public boolean needsFocusAfterEvent() {
        return failsToMatch(focusRequester, actionNumber);
    }

    /**
     * Reads the characteristic's collection and returns true exactly when the number is absent
     * from it, so an empty collection yields true for every number.
     */
    private boolean failsToMatch(TextEventCharacteristic characteristic, int actionNumber) {
        Collection<Integer> events = characteristic.getEvents();
        return !events.contains(actionNumber);
    }
}
