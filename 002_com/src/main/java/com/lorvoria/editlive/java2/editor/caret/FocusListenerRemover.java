/*
 * On event 6, scans the current keyboard focus manager's property change listeners and unregisters
 * each FocusChangeListener, leaving other listeners registered.
 */
package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeListener;

/**
 * Removes the FocusChangeListener instances from the current KeyboardFocusManager when an event with action
 * command 6 is raised.
 */
public final class FocusListenerRemover implements EventListener {

   private static final Log log = LogFactory.getLog(FocusListenerRemover.class);

   @Override
   public final void raiseEvent(TextEvent pEvent) {
      if (pEvent.getActionCommand() == 6) {
         final KeyboardFocusManager keyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
         // The loop walks the array obtained before any removal, so removing listeners inside it
         // does not disturb the iteration.
         for (PropertyChangeListener o : keyboardFocusManager.getPropertyChangeListeners()) {
            if (o instanceof FocusChangeListener) {
               // One debug line is logged per listener removed.
               log.debug("removing keyboard focus listener");
               keyboardFocusManager.removePropertyChangeListener(o);
            }
         }
      }
   }
}
