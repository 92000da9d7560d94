/*
 * A toggle-button model with a third state. State 1 counts as selected and also forces isArmed and
 * isPressed to report true. Selection is derived from the state: 1 and 2 select, anything else
 * deselects. Each setState call hands the new value to stateListeners. The model can also follow a
 * SpinnerModel as a ChangeListener.
 */
package com.lorvoria.swing.tooltip;

import com.lorvoria.editlive.events2.ListenerRegistry;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class TriStateButtonModel extends javax.swing.JToggleButton.ToggleButtonModel
  implements ChangeListener {
  // 0 = unselected, 1 = selected and shown armed/pressed, 2 = selected
  private int state;
  public final ListenerRegistry<Function<Integer,Unit>,Integer> stateListeners;

  public TriStateButtonModel() {
    state = 0;
    stateListeners = ListenerRegistry.create();
  }

  /**
   * Returns true when the base model is armed or the state is 1.
   */
  public final boolean isArmed() {
    if(!super.isArmed() && state != 1)
      return false;
    else
      return true;
  }

  public final boolean isPressed() {
    if(!super.isPressed() && state != 1)
      return false;
    else
      return true;
  }

  /**
   * While the state is 1, isPressed stays true, so the action on release is fired here.
   */
  public final void setPressed(boolean pressed) {
    super.setPressed(pressed);
    // After super.setPressed(false) clears the pressed flag, isPressed() is true only through
    // state 1, so this fires only then. In that case DefaultButtonModel sees isPressed() still
    // true and does not fire on its own.
    if(!pressed && isPressed() && isArmed()) {
      int modifiers = 0;
      java.awt.AWTEvent currentEvent;
      // Modifiers come from the event being dispatched if it is an input or action event, and are
      // 0 otherwise.
      if((currentEvent = java.awt.EventQueue.getCurrentEvent()) instanceof java.awt.event.InputEvent)
        modifiers = ((java.awt.event.InputEvent)currentEvent).getModifiers();
      else
      if(currentEvent instanceof java.awt.event.ActionEvent)
        modifiers = ((java.awt.event.ActionEvent)currentEvent).getModifiers();
      fireActionPerformed(new java.awt.event.ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED, getActionCommand(), java.awt.EventQueue.getMostRecentEventTime(), modifiers));
    }
  }

  public final void setSelected(boolean selected) {
    // setState already updates the selection and notifies listeners; super.setSelected then
    // repeats the selection with the given flag.
    setState(selected ? 2 : 0);
    super.setSelected(selected);
  }

  public final void setState(int newState) {
    // Any other value, for example 5, deselects, yet it is stored unchanged, so getState() then
    // returns 5.
    if(newState == 2 || newState == 1)
      super.setSelected(true);
    else
      super.setSelected(false);
    state = newState;
    // The value is fired on every call, even when it equals the previous state.
    stateListeners.fire(newState);
  }

  public final int getState() {
    return state;
  }

  public final void stateChanged(ChangeEvent event) {
    // Only SpinnerModel sources are handled, and their value must be an Integer or the cast
    // throws. A value of 0 sets state 0 and any other value, for example 3, sets state 2.
    if(event.getSource() instanceof javax.swing.SpinnerModel)
      if(((Integer)((javax.swing.SpinnerModel)event.getSource()).getValue()).intValue() == 0)
        setState(0);
      else
        setState(2);
  }
}
