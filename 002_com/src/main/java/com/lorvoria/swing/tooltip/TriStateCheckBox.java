/*
 * A TooltipCheckBox backed by a TriStateButtonModel, exposing that model's three states and its
 * state listeners.
 */
package com.lorvoria.swing.tooltip;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;

public final class TriStateCheckBox extends TooltipCheckBox {
  public TriStateCheckBox(String text) {
    setText(text);
    // Every other method casts getModel() to TriStateButtonModel, so installing any other model
    // later makes them throw ClassCastException.
    setModel(new TriStateButtonModel());
  }

  public final void setState(int state) {
    ((TriStateButtonModel)getModel()).setState(state);
  }
  public final int getState() {
    return ((TriStateButtonModel)getModel()).getState();
  }
  public final void setSelected(boolean selected) {
    // Going through the model means selecting also sets the state to 2 and deselecting sets it to
    // 0.
    getModel().setSelected(selected);
  }
  public final void addStateListener(Function<Integer,Unit> f) {
    ((TriStateButtonModel)getModel()).stateListeners.add(f);
  }
}
