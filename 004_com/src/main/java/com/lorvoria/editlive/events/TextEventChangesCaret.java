/*
 * Supplies the fixed list of action numbers counted as caret-changing events, read through the
 * characteristic interface.
 */
package com.lorvoria.editlive.events;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TextEventChangesCaret implements TextEventCharacteristic {
    // action numbers of the events that change the caret
    private static final List<Integer> actionList =
            Arrays.asList(2,
                    6,
                    7,
                    21,
                    1,
                    22,
                    23,
                    12);

    /**
     * Returns the same static list on every call, shared by all instances.
     */
    public Collection<Integer> getEvents() {
        return actionList;
    }
}
