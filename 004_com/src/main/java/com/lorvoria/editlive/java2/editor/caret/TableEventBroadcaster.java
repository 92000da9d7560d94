package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.editlive.plugins.EventBroadcaster;

public class TableEventBroadcaster {

    /**
     * Starts at 0, which matches neither event code, so the first call always fires.
     */
    private int lastEvent;
    private final EventBroadcaster eventBroadcaster;

    public TableEventBroadcaster(EventBroadcaster eventBroadcaster) {
        this.eventBroadcaster = eventBroadcaster;
    }

    /**
     * true fires 196 and false fires 195; repeated calls with the same value broadcast only once.
     */
    public void fireTableSelectionEvent(final boolean tableSelection){
        final int event = tableSelection ? 196
                                         : 195;
        fireEvent(event);
    }

    /**
     * Convenience method for firing the events. Only fires an event if it differs from the
     * last one fired, so the same event is not fired twice in a row.
     */
    private void fireEvent(final int event) {
        if (this.lastEvent != event) {
            this.eventBroadcaster.broadcastSimpleEvent(event);
            this.lastEvent = event;
        }
    }

}
