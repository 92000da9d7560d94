package com.lorvoria.swing.tooltip;

import com.lorvoria.editlive.events2.ListenerRegistry;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Can also follow a SpinnerModel through stateChanged.
 */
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
   * State 1 forces armed, regardless of the mouse.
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
  public final void setPressed(boolean flag) {
    super.setPressed(flag);
    if(!flag && isPressed() && isArmed()) {
      int i = 0;
      java.awt.AWTEvent awtevent;
      // Modifier keys of the current event are copied; 0 when there is no such event.
      if((awtevent = java.awt.EventQueue.getCurrentEvent()) instanceof java.awt.event.InputEvent)
        i = ((java.awt.event.InputEvent)awtevent).getModifiers();
      else
      if(awtevent instanceof java.awt.event.ActionEvent)
        i = ((java.awt.event.ActionEvent)awtevent).getModifiers();
      fireActionPerformed(new java.awt.event.ActionEvent(this, java.awt.event.ActionEvent.ACTION_PERFORMED, getActionCommand(), java.awt.EventQueue.getMostRecentEventTime(), i));
    }
  }

  /**
   * Listeners fire with the new state before the final super.setSelected call.
   */
  public final void setSelected(boolean flag) {
    setState(flag ? 2 : 0);
    super.setSelected(flag);
  }

  /**
   * Any value other than 1 or 2 deselects, but the raw value is still stored and returned; 5 gives
   * an unselected box reporting 5. Listeners fire even when the state is unchanged.
   */
  public final void setState(int i) {
    if(i == 2 || i == 1)
      super.setSelected(true);
    else
      super.setSelected(false);
    state = i;
    stateListeners.fire(i);
  }

  public final int getState() {
    return state;
  }

  public final void stateChanged(ChangeEvent changeevent) {
    // A spinner value of 0 gives state 0 and any other number gives 2, never 1; a non-Integer
    // value throws ClassCastException. Other sources are ignored.
    if(changeevent.getSource() instanceof javax.swing.SpinnerModel)
      if(((Integer)((javax.swing.SpinnerModel)changeevent.getSource()).getValue()).intValue() == 0)
        setState(0);
      else
        setState(2);
  }
}
