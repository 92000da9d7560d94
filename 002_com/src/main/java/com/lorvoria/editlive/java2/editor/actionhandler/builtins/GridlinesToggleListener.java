/*
 * Keeps a gridlines toggle action in step with broadcast events. On command 98 it sets the
 * action's selected state and label from the event's extra string, and it ignores every other
 * command.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.builtins;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.languages.Languages;

import javax.swing.Action;

final class GridlinesToggleListener implements EventListener
{
    private LorvoriaAction action;

    GridlinesToggleListener(LorvoriaAction action)
    {
        this.action = action;
    }

    @Override
    public final void raiseEvent(TextEvent te)
    {
        switch (te.getActionCommand())
        {
            case 98:
                // The match ignores case, so "TRUE" selects the action, and any other value, null
                // included, unselects it. Label ids 73 and 226 match the ones
                // createGridlinesAction chooses.
                if ("true".equalsIgnoreCase(te.getExtraString()))
                {
                    action.setSelected(true);
                    action.putValue(Action.NAME, Languages.getString(73));
                }
                else
                {
                    action.setSelected(false);
                    action.putValue(Action.NAME, Languages.getString(226));
                }
                break;
            default:
                break;
        }
    }

}
