/*
 * Keeps an action's selected state in step with editor events. An event carrying the watched
 * command selects the action: always when a list of clearing commands exists, otherwise only when
 * the event's extra object equals the expected value. An event whose command is in that list
 * deselects it, and other events leave the state alone.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.listeners;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

public final class ActionSelectionListener implements EventListener {
    private final LorvoriaAction action;
    private final int command;
    private final int[] commands;
    /**
     * Stays null with the int[] constructor, where raiseEvent never reads it because a non-null
     * commands list short-circuits the check.
     */
    private Object expectedValue;

    public ActionSelectionListener(LorvoriaAction action, int command, int commandValue) {
        this(action, command, new int[]{commandValue});
    }

    public ActionSelectionListener(LorvoriaAction action, int command) {
        this.action = action;
        this.command = command;
        commands = null;
        expectedValue = "true";
    }

    public ActionSelectionListener(LorvoriaAction action, int command, int[] commands) {
        this.action = action;
        this.command = command;
        this.commands = commands;
    }

    public ActionSelectionListener(LorvoriaAction action, Object expectedValue) {
        this.action = action;
        command = 350;
        commands = null;
        this.expectedValue = expectedValue;
    }

    @Override
    public final void raiseEvent(TextEvent event) {
        if (event.getActionCommand() == command) {
            // The watched command is tested first, so if it also appears in commands the action is
            // selected, not cleared. With commands null, an extra object equal to expectedValue
            // (the string "true" from the two-argument constructor) selects, and anything else
            // deselects.
            action.setSelected(this.commands != null || expectedValue.equals(event.getExtraObject()));
            return;
        }
        if (this.commands != null) {
            int[] commands;
            int length = (commands = this.commands).length;
            for (int i = 0; i < length; i++) {
                if (commands[i] == event.getActionCommand()) {
                    action.setSelected(false);
                    return;
                }
            }
        }

    }
}
