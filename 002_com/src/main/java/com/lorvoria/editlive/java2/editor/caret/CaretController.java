package com.lorvoria.editlive.java2.editor.caret;

import javax.swing.text.Element;

/**
 * Delegates every call to the CaretState it was built with.
 */
public final class CaretController {
   private CaretState state;

   /**
    * Stops the movement of the dot.
    */
   public final void stopDotMovement() {
      state.setDotMoving(false);
   }

   /**
    * Returns whether the depth is set.
    */
   public final boolean isDepthSet() {
      return state.isDepthSet();
   }

   /**
    * Moves the dot without changing the mark
    *
    * @param dot The new dot.
    */
   public final void moveDot(int dot) {
      state.moveDot(dot);
   }

   /**
    * Returns whether the caret state accepts the element.
    */
   public final boolean acceptsElement(Element element) {
      boolean accepted = state.acceptsElement(element);
      return accepted;
   }

   /**
    * Package-private, so only classes in the caret package can create a controller.
    */
   CaretController(CaretState state) {
      this.state = state;
   }
}
