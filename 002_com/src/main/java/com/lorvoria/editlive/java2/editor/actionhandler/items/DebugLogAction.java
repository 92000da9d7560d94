/*
 * Offers a checkmark menu item that switches debug logging on and off at run time. isSelected
 * reads the current debug state from the shared logger, so the checkmark follows the log level
 * rather than a stored flag. actionPerformed flips that state, sets the log level and a
 * debug_level registry property, and then notifies listeners.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.items;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.events.TextEventBroadcaster;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.registry.Registry;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class DebugLogAction extends LorvoriaAction
{
    private static Log log = LogFactory.getLog(DebugLogAction.class);

    private final TextEventBroadcaster editor;

    public DebugLogAction(TextEventBroadcaster editor)
    {
        this.editor = editor;
        putValue(NAME, Languages.getString(1531));
        putValue("showcheckmark", Boolean.TRUE);
    }

    @Override
    public boolean isSelected()
    {
        return log.isDebugEnabled();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The new state is the inverse of the logger's debug setting, read before anything is
        // changed.
        boolean newState = !log.isDebugEnabled();

        try
        {
            Registry reg = EditorCommandHandler.getRegistry();
            if (newState)
            {
                new ErrorReporter().showMessage((Component)e.getSource(), 
                                    Languages.getString(1532));
                LogFactory.setLevel("http");
                log.warn("Debugging enabled by user.");
                reg.addProperty("debug_level", "http");
            }
            else
            {
                log.warn("Debugging disabled by user.");
                LogFactory.setLevel("error");
                reg.removeProperty("debug_level");
            }
        }
        catch (Exception ex)
        {
            // A failure is only logged; the broadcast and property change below still run with the
            // intended newState.
            log.error("Failed to set debug level.", ex);
        }

        if (newState)
        {
            // Event 323 is broadcast only when debugging is being turned on.
            editor.broadcastSimpleEvent(323);
        }

        firePropertyChange("selected", !newState, newState);
    }
}
