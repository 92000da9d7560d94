package com.lorvoria.editlive.java2.editor.caret;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Acts once: on the first non-null focus owner change it unregisters itself through the caret,
 * then updates it.
 */
public class FocusOwnerChangeListener implements PropertyChangeListener {
    private final ECaret caret;

    public FocusOwnerChangeListener(ECaret caret) {
        this.caret = caret;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        Object value = evt.getNewValue();
        // A null new value, seen while focus moves between owners, is ignored and the listener
        // stays registered.
        if (evt.getPropertyName().equals("focusOwner") && value != null) {
                caret.removeKeyboardFocusListener(); //remove the listener first
                //Any further focus change events attempted
                //are from the already captured focusOwner.
                caret.updateShowWhenNotFocussedForTargetComponent((Component) value);
        }
    }
}
