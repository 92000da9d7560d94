package com.lorvoria.editlive.java2.editor.trackers;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.Collection;

/**
 * Implementations with no cached state, such as alignment, selection and direction, leave
 * invalidateState empty.
 */
public interface Toggle {

    /**
     * Returns one or more text events representing the state of JUST THIS feature (toggle).
     *
     * @param hTMLPane The html pane representing the current editor state.
     * @return a non null collection of text events to be processed.
     */
    public Collection<TextEvent> getUpdateEvent(final HTMLPane hTMLPane);

    /**
     * Indicates that this toggle should at some point recalculate its state, and not rely on the cached state.
     */
    public void invalidateState();
}
