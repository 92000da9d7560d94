package com.lorvoria.editlive.events;

import java.util.Arrays;
import java.util.Collection;

/**
 * Unlike the other characteristics, each instance holds its own non-static list.
 */
public class TextEventRequestsFocus implements TextEventCharacteristic {
    // action numbers of the events that request focus
    private Collection<Integer> actionList =
            Arrays.asList(0,
                    12);

    public Collection<Integer> getEvents() {
        return actionList;
    }
}
