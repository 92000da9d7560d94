/*
 * Turns the list type that ListActions reports for an HTMLPane into one or two TextEvent objects
 * with fixed command numbers. A new collection is built on each call, so the toggle holds no state
 * of its own.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.trackers.Toggle;

import java.util.Collection;
import java.util.LinkedList;

public class ListToggle implements Toggle
{
    private final ListActions _listActions;

    public ListToggle(final ListActions listActions)
    {
        this._listActions = listActions;
    }

    /**
     * {@inheritDoc}
     */
    public Collection getUpdateEvent(final HTMLPane htmlPane)
    {
        final Collection events = new LinkedList();
        final int listType = this._listActions.getListType(htmlPane);

        // Type 0 yields commands 14 and 106, type 1 yields 15 and 106, and any other value yields
        // 13 alone.
        switch (listType)
        {
            case 0:
                addTextEvent(events, 14);
                addTextEvent(events, 106);
                break;
            case 1:
                addTextEvent(events, 15);
                addTextEvent(events, 106);
                break;
            default:
                addTextEvent(events, 13);
                break;
        }
        return events;
    }

    private void addTextEvent(final Collection events, final int actionCommand)
    {
        // Each event has this toggle as its source, null as its third argument and -1 as its last.
        events.add(new TextEvent(ListToggle.this, actionCommand, null, -1));
    }

    /**
     * {@inheritDoc}
     */
    public void invalidateState()
    {
    }
}
