/*
 * Adapts the library's Task, Consumer, Function and Action2 callbacks to Runnable and to AWT and
 * Swing listener interfaces, so UI events can trigger them. Adapters built from a Task or an
 * Action2 ignore the event object; the Consumer and Function forms receive it.
 */
package com.lorvoria.functional;

import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.core.Task;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class SwingListeners {

  /**
   * Each run calls task.perform once, so a Task can be passed wherever a Runnable is required.
   */
  public static Runnable toRunnable(final Task task) {
    return new Runnable() { public void run() {
      task.perform();
    }};
  }

  public static ActionListener actionListener(final Consumer<ActionEvent> consumer) {
    return new ActionListener(){ public void actionPerformed(ActionEvent actionEvent) {
      // The ActionEvent is passed unchanged to the consumer.
      consumer.perform(actionEvent);
    }};
  }

  public static ActionListener actionListenerFrom(final Task task) {
    return new ActionListener() { public void actionPerformed(ActionEvent actionEvent) {
      task.perform();
    }};
  }

  /**
   * The event is ignored, and the action runs for every action event, as actionListenerFrom does
   * for a Task.
   */
  public static ActionListener actionListener(final Action2 action) {
    return new ActionListener() { public void actionPerformed(ActionEvent actionEvent) {
      action.perform();
    }};
  }

  public static ChangeListener changeListener(final Function<ChangeEvent, Unit> consumer) {
    return new ChangeListener() { public void stateChanged(ChangeEvent e) {
      // The Unit result is discarded.
      consumer.apply(e);
    }};
  }

  /**
   * f runs for insertions, removals and attribute changes alike, so any edit to the document fires
   * it, without details of what changed.
   */
  public static DocumentListener documentListener(final Task f) {
    return new DocumentListener() {
      public void insertUpdate(DocumentEvent e) { f.perform(); }
      public void removeUpdate(DocumentEvent e) { f.perform(); }
      public void changedUpdate(DocumentEvent e) { f.perform(); }
    };
  }

}
