/*
 * Keeps a LorvoriaAction's selected state in step with text events. An event whose command equals
 * the on-event has one of two effects. If off-events are configured, it selects the action
 * outright. Otherwise it selects the action only when the event's extra object equals the stored
 * on-value, and deselects it if not. An event matching one of the off-events deselects it, and any
 * other event leaves the selection as it was.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

public class ActionToggler implements EventListener {

    private final LorvoriaAction action;
    
    private final int onEvent;

    /**
     * Wraps the single off-event in a one-element array, so this toggler works in on/off mode.
     */
    public ActionToggler(LorvoriaAction action, int onEvent, int offEvent) {
        this(action, onEvent,
                new int[] { offEvent });
    }

    /**
     * Value mode with the string "true" as the on-value: each on-event selects the action only
     * when its extra object equals "true".
     */
    public ActionToggler(LorvoriaAction action, int onEvent) {
        this.action = action;
        this.onEvent = onEvent;
        this.offEvents = null;
        this.onValue = "true";
    }

    /**
     * On/off mode; onValue is left null, which raiseEvent never reads because it only uses onValue
     * when offEvents is null.
     */
    public ActionToggler(LorvoriaAction action, int onEvent, int[] offEvents) {
        this.action = action;
        this.onEvent = onEvent;
        this.offEvents = offEvents;
    }

    /**
     * Value mode with a caller-chosen value; for example, with onValue "Arial" an on-event
     * carrying "Arial" selects the action and one carrying "Times" deselects it.
     */
    public ActionToggler(LorvoriaAction action, int triggerEvent, Object onValue) {
        this.action = action;
        this.onEvent = triggerEvent;
        this.offEvents = null;
        this.onValue = onValue;
    }

    private final int offEvents[];

    private Object onValue;

    public void raiseEvent(TextEvent e) {
        
        if (e.getActionCommand() == onEvent) {
            
            if (offEvents != null) {
                action.setSelected(true);
            } else {
                // onValue.equals is called on the stored value, so a null extra object simply
                // yields false.
                action.setSelected(onValue.equals(e.getExtraObject()));
            }
            
        } else if (offEvents != null) {
            
            // Stops at the first matching off-event, so duplicates in the array have no further
            // effect.
            for (int i = 0; i < offEvents.length; i++) {
                if (offEvents[i] == e.getActionCommand()) {
                    action.setSelected(false);
                    break;
                }
            }
        }
    }
}
