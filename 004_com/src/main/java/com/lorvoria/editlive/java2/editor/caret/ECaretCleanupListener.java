/*
 * When an event with action command 6 arrives, removes every FocusOwnerChangeListener registered
 * with the current keyboard focus manager, logging each removal at debug level. Property change
 * listeners of any other type are left registered.
 */
package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeListener;

public final class ECaretCleanupListener implements EventListener {
    /**
     * The component type of the array class is ECaretCleanupListener itself, so the log category
     * is this class.
     */
    private static final Log log = LogFactory.getLog(ECaretCleanupListener[].class.getComponentType());

    public void raiseEvent(TextEvent event) {
        if (event.getActionCommand() == 6) {
            cleanup();
        }
    }

    public void cleanup() {
        // Removes every FocusOwnerChangeListener registered on the keyboard focus manager
        KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Every property change listener on the manager is fetched, and the instanceof test below
        // picks out only FocusOwnerChangeListener instances for removal.
        PropertyChangeListener[] changeListeners = keyboardFocusManager.getPropertyChangeListeners();
        for (PropertyChangeListener changeListener : changeListeners) {
            if (changeListener instanceof FocusOwnerChangeListener) {
                log.debug("removing keyboard focus listener");
                keyboardFocusManager.removePropertyChangeListener(changeListener);
            }
        }
    }

}
