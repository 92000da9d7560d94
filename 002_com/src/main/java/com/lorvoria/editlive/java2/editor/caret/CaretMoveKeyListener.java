package com.lorvoria.editlive.java2.editor.caret;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.BitSet;

/**
 * A key listener that stops dot movement when the user presses a key that is not ignored.
 */
public final class CaretMoveKeyListener extends KeyAdapter {

   /**
    * Set of keys that the caret will ignore (i.e. the caret won't stop moving).  We only want to stop the caret if we
    * are moving it.  Some of these keys are modifiyers, and some need to move the caret so we let the view
    * deal with that.
    */
   private final static BitSet ignoredKeys;

   static {
      ignoredKeys = new BitSet();
      ignoredKeys.set(KeyEvent.VK_BACK_SPACE);
      ignoredKeys.set(KeyEvent.VK_DELETE);
      ignoredKeys.set(KeyEvent.VK_RIGHT);
      ignoredKeys.set(KeyEvent.VK_LEFT);
      ignoredKeys.set(KeyEvent.VK_UP);
      ignoredKeys.set(KeyEvent.VK_DOWN);
      ignoredKeys.set(KeyEvent.VK_SHIFT);
      ignoredKeys.set(KeyEvent.VK_CONTROL);
      ignoredKeys.set(KeyEvent.VK_META);
      ignoredKeys.set(KeyEvent.VK_ALT);
   }

   /**
    * Receives stopDotMovement for every key that passes the check in keyPressed.
    */
   private final CaretController controller;

   public CaretMoveKeyListener(CaretController controller) {
      this.controller = controller;
   }

   @Override
   public final void keyPressed(KeyEvent pE) {
      boolean pressControl = pE.isControlDown();
      // A press with control down never stops dot movement, whatever the key.
      if (!pressControl && !ignoredKeys.get(pE.getKeyCode())) {
         // Any other key, such as a typed letter, stops the dot moving.
         controller.stopDotMovement();
      }
   }
}
