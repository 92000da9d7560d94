package com.lorvoria.uitoolkit;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;

import javax.swing.JToggleButton;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Support for a checkbox with 3 states rather than 2.
 * <br>A model for a tristate checkbox. The model has 3 states:
 * <br>UNCHECKED - the checkbox is not checked
 * <br>PARTIAL - the checkbox is partially checked
 * <br>CHECKED - the checkbox is checked
 *
 */
public class TristateModel extends JToggleButton.ToggleButtonModel implements ChangeListener {

    public static final int UNCHECKED = 0;      // this checkbox is not checked
    public static final int PARTIAL = 1;        // this checkbox is partially checked
    public static final int CHECKED = 2;        // this checkbox is checked

    /**
     * Only this field tells PARTIAL from CHECKED, because the inherited selected flag is true for
     * both.
     */
    int _state = UNCHECKED;

    /**
     * While PARTIAL, the model reports armed and pressed, so the button stays in its pressed look.
     */
    public boolean isArmed() {
        return super.isArmed() || _state == PARTIAL;
    }

    public boolean isPressed() {
        return super.isPressed() || _state == PARTIAL;
    }

    public void setPressed(boolean b) {
        // While PARTIAL the inherited model would take any release, such as the one sent when the
        // box loses focus, for the end of a click. The press is kept, and only a release after a
        // press goes on.
        if (_state == PARTIAL && b) stateMask |= PRESSED;
        if (_state == PARTIAL && !b && !super.isPressed()) return;
        super.setPressed(b);

        // The inherited model fires the action on release. While PARTIAL, isPressed and isArmed
        // are always true, so it never does and the action fires here, on the press. Modifiers are
        // copied from the event being dispatched.
        if (_state == PARTIAL) {
            int modifiers = 0;
            AWTEvent currentEvent = EventQueue.getCurrentEvent();
            if (currentEvent instanceof InputEvent) {
                modifiers = ((InputEvent)currentEvent).getModifiers();
            } else if (currentEvent instanceof ActionEvent) {
                modifiers = ((ActionEvent)currentEvent).getModifiers();
            }
            fireActionPerformed(
                new ActionEvent(this, ActionEvent.ACTION_FIRST,
                getActionCommand(),
                EventQueue.getMostRecentEventTime(),
                modifiers));
        }
    }

    // The selected argument doesnt record the partial state of the checkbox..
    public void setSelected(boolean b) {
        // A plain boolean selection clears PARTIAL.
        _state = b ? CHECKED : UNCHECKED;
        super.setSelected(b);
    }

    public void setState(int state) {
        // Any value other than CHECKED or PARTIAL deselects the box but is still stored as given.
        // For example, setState(5) leaves it unselected with getState returning 5.
        // The state is stored before super.setSelected notifies listeners, so they see the new one.
        boolean selected = isSelected();
        this._state = state;
        if (state == CHECKED || state == PARTIAL) {
            super.setSelected(true);
        } else {
            super.setSelected(false);
        }
        // super.setSelected notifies only when the selected flag changes, which it does not
        // between CHECKED and PARTIAL.
        if (selected == isSelected()) {
            fireStateChanged();
        }
    }

    public int getState() {
        return _state;
    }

    public void stateChanged(ChangeEvent e) {
        // Reacts only to SpinnerModel sources, whose value must be an Integer. Zero maps to
        // UNCHECKED and any other value to CHECKED, never PARTIAL.
        if(e.getSource() instanceof SpinnerModel) {
            SpinnerModel model = (SpinnerModel)e.getSource();
            boolean v = ((Integer)model.getValue()).intValue() == 0 ? false : true;
            if (v == false) {
                setState(UNCHECKED);
            } else {
                setState(CHECKED);
            }
        }
    }

    private static final long serialVersionUID = -399570134947173701L;
}
