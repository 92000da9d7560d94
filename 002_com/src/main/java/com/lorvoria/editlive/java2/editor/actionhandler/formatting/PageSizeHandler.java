/*
 * Turns the width and height picked in the table picker into a Dimension. It raises event 241 with
 * that Dimension through the format handler's delegating event listener.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.formatting;

import com.lorvoria.fp.func.BiConsumer;
import com.lorvoria.editlive.events2.TextEventFactory;

import java.awt.Dimension;

final class PageSizeHandler extends BiConsumer<Integer, Integer> {
  private InstaWizardSupplier owner;
  PageSizeHandler(InstaWizardSupplier owner) {
    this.owner = owner;
  }

  public void accept(Integer width, Integer height) {
    // Unboxing a null width or height here would throw NullPointerException.
    final Dimension size = new Dimension(width, height);
    owner.owner._delegatingEventListener.raiseEvent(TextEventFactory.newEventWithObject(241, size));
  }
}
