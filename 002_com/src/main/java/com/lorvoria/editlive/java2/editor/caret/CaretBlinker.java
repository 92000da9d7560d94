package com.lorvoria.editlive.java2.editor.caret;

import com.lorvoria.editlive.events2.WeakListenerRegistry;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Handles the blinking of the cursor.
 */
public final class CaretBlinker {

   private Timer blinkTimer;

   private boolean visible = true;
   private int blinkRate = 800;

   /**
    * Listeners are told the new visibility on every timer tick.
    */
   final WeakListenerRegistry<Function<Boolean, Unit>, Boolean> listeners = WeakListenerRegistry.create();

   private CaretBlinker() {};

   public static CaretBlinker create(Function<Boolean, Unit> visibleListener) {
      CaretBlinker cb = new CaretBlinker();
      cb.listeners.add(visibleListener);
      return cb;
   }

   /**
    * Stop caret blinking.
    */
   public final void stop() {
      stopTimer();
   }

   /**
    * Start caret blinking. Will first stop any previously blinking caret.
    */
   public final void restart() {
      stopTimer();

      // A rate of zero starts no timer, and isCaretVisible then always returns true.
      if (blinkRate != 0) {

         // Focus: If there is a current timer installed,
         // get it out first.
         if (blinkTimer != null) {
            stopTimer();
         }

         // Focus: Create a timer with the user's specified blink rate
         // to change the visibility of the cursor indicator.

         Timer timer = new Timer(blinkRate, new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent pAct) {
               visible = ! visible;
               listeners.fire(visible);
            }
         });

         // Focus: Start the timer
         timer.start();

         // Focus: We are visible, and store the timer.
         visible = true;
         blinkTimer = timer;
      }
   }

   private void stopTimer() {
      if (blinkTimer != null) {
         blinkTimer.stop();
         blinkTimer = null;
      }
   }

   /**
    * Set the blinkrate rate of the cursor. A value of zero means no blink.
    * @param millis
    */
   public final void setBlinkRate(int millis) {
      // Zero is allowed and means no blinking.
      if (millis < 0) {
         throw new IllegalArgumentException("Blink rate must be a positive integer");
      }
      // A running timer keeps its old rate; the new rate applies from the next restart.
      blinkRate = millis;
   }

   /**
    * @return true if the caret should be rendered, false if not
    */
   public final boolean isCaretVisible() {
      return visible || blinkRate == 0;
   }

   /**
    * @return The blink rate of the caret
    */
   public final int getBlinkRate() {
      return blinkRate;
   }
}
