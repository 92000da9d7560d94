/*
 * Menu action with a check mark that turns debug logging on and off. Its selected state is read
 * live from whether debug logging is on for this class's log, not from a stored flag. Each
 * invocation flips that state. Turning debugging on shows a message, sets the logging level to
 * "http" and records it in the registry. Turning it off sets the level to "error" and removes the
 * registry property. Enabling also broadcasts a text event, and a SELECTED change is fired every
 * time so the check mark follows the new state.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.plugins.ErrorReporter;
import com.lorvoria.editlive.util.core.LoggingManager;
import com.lorvoria.registry.Registry;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class EnableDebugAction extends LorvoriaAction {

    /**
     * This log's debug-enabled state doubles as the action's selected state, so changing the level
     * elsewhere also changes what isSelected reports.
     */
    static Log log = LogFactory.getLog(EnableDebugAction.class);

    private final EditorEventBroadcaster _broadcaster;

    private static final long serialVersionUID = 5551268082611146561L;

    public EnableDebugAction(final EditorEventBroadcaster broadcaster) {
        this._broadcaster = broadcaster;
        this.putValue(NAME, Languages.getString(1531));
        this.putValue(SHOW_CHECKMARK, Boolean.TRUE);
    }

    public boolean isSelected() {
        return log.isDebugEnabled();
    }

    public void actionPerformed(final ActionEvent e) {

        // Computed once, before the level changes, so the rest of the method acts on the intended
        // state even though the log's state changes partway through.
        final boolean enableDebugging = !log.isDebugEnabled();

        // adjust debugging level
        try {
            final Registry registry = EditorCommandHandler.getRegistry();

            if (enableDebugging) {
                // The event source is cast to Component to parent the message; if that cast fails,
                // the catch below runs and the level is left unchanged.
                new ErrorReporter().showMessage((Component) e.getSource(), Languages.getString(1532));
                LoggingManager.setDebugLevel("http");
                // Logged at warn level, so it still appears once the level has been set.
                log.warn("Debugging enabled by user.");
                registry.addProperty("debug_level", "http");
            } else {
                // Logged before the level drops to "error", so the warning is still written.
                log.warn("Debugging disabled by user.");
                LoggingManager.setDebugLevel("error");
                registry.removeProperty("debug_level");
            }
        } catch (Exception ex) {
            // Failures are only logged; the broadcast and the property change below still run with
            // the intended state.
            log.error("Failed to set debug level.", ex);
        }

        // The user enabled debugging, so notify listeners straight away.
        if (enableDebugging) {
            // Sent only when enabling, as command 323 with no extra object and an extra int of -1.
            _broadcaster.broadcastEvent(new TextEvent(this, 323, null, -1));
        }

        // updates the state of the checkmark
        firePropertyChange(LorvoriaAction.SELECTED, !enableDebugging, enableDebugging);
    }
}
