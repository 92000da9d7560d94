/*
 * Forwards focus changes to the shared CaretState: deactivate clears its focus, and activate
 * stores a target that CaretState derives from the component.
 */
package com.lorvoria.editlive.java2.editor.caret;

import java.awt.Component;

public final class CaretFocusHandler {
   private CaretState state;

   public final void deactivate() {
      state.clearFocus();
   }

   public final void activate(Component target) {
      state.setFocusTarget(CaretState.access$1700(state, target));
   }

   CaretFocusHandler(CaretState state) {
      this.state = state;
   }
}
