/*
 * Contract for a fixed set of action numbers that share one behaviour.
 */
package com.lorvoria.editlive.events;

import java.util.Collection;

public interface TextEventCharacteristic {
    Collection<Integer> getEvents();
}
