/*
 * Holds the fixed list of action numbers counted as undoable events, which TextEventBehavior reads
 * for its undo-point check.
 */
package com.lorvoria.editlive.events;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TextEventUndoable implements TextEventCharacteristic {
    // action numbers of the undoable events
    private static final List<Integer> actionList =
            Arrays.asList(11,
                    19,
                    0,
                    4,
                    9,
                    13,
                    3,
                    15,

                    5,
                    8,
                    14,
                    16,
                    20,

                    21,
                    22,
                    23,
                    24,
                    12,

                    26);

    /**
     * Returns the one static list shared by all instances; contains scans it linearly.
     */
    public Collection<Integer> getEvents() {
        return actionList;
    }
}
