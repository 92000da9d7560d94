package com.lorvoria.editlive.common;

import java.util.EventObject;

/**
 * An editor event: a numeric action command with an optional extra object (often a string) and
 * an extra integer. Listeners mark an event handled to tell the sender that it was acted upon.
 * <p>
 * Action command 82 with extra int 0 is a custom "raise event" action whose name is the extra
 * string.
 */
public class TextEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final int actionCommand;
    private Object extraObject;
    private final int extraInt;
    private boolean handled;

    public TextEvent(Object source, int actionCommand, Object extraObject, int extraInt) {
        super(source);
        this.actionCommand = actionCommand;
        this.extraObject = extraObject;
        this.extraInt = extraInt;
    }

    public int getActionCommand() {
        return actionCommand;
    }

    public Object getExtraObject() {
        return extraObject;
    }

    /**
     * The extra object as a string: null when there is none, its toString() when it is no string.
     */
    public String getExtraString() {
        return extraObject == null ? null : extraObject.toString();
    }

    /**
     * A listener may answer the sender by replacing the extra string.
     */
    public void setExtraString(String extraString) {
        this.extraObject = extraString;
    }

    public int getExtraInt() {
        return extraInt;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    /**
     * True for the custom action that raises the event named actionName.
     */
    public boolean isRaiseEventAction(String actionName) {
        return actionCommand == 82 && extraInt == 0 && actionName != null && actionName.equals(extraObject);
    }

    public String toString() {
        return "TextEvent[" + actionCommand + ", " + extraObject + ", " + extraInt + "]";
    }
}
