/*
 * Reacts only to the focusOwner property, clearing the caret focus and then activating it on the
 * new owner.
 */
package com.lorvoria.editlive.java2.editor.caret;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Action listener which reacts to the change of keyboard focus.
 */
public final class FocusChangeListener implements PropertyChangeListener {
   private final CaretFocusHandler caretFocusHandler;

   public FocusChangeListener(CaretFocusHandler caretFocusHandler) {
      this.caretFocusHandler = caretFocusHandler;
   }

   @Override
   public final void propertyChange(PropertyChangeEvent pPce) {
      Object newValue = pPce.getNewValue();

      if ("focusOwner".equals(pPce.getPropertyName())) {
         // A null new value, as when focus leaves every component, leaves the caret focus as it
         // was.
         if (newValue != null) {
            caretFocusHandler.deactivate();
            caretFocusHandler.activate((Component) newValue);
         }
      }
   }
}
