package com.lorvoria.capability;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Fetches next/previous word boundaries for positions in text.
 */
public interface WordBoundaryFinder extends Availability {

    /**
     * Finds a word boundary within the specified paragraph.
     *
     * @param textPane The component where the word boundary will be found.
     * @param paragraphElement The paragraph in which to find the word boundary.
     * @param fromPosition The offset within the component to search from.
     * @return Returns the offset of the word boundary, otherwise the specified value.
     */
    Integer findBoundary(JTextComponent textPane, Element paragraphElement, int fromPosition);
}
