/*
 * Tracks whether the mouse is over an AWT component and exposes that as a flag that can be
 * queried. trackHover registers a mouse listener that writes each change into a shared cell and
 * passes it to the callback. The returned HoverState reads the same cell, so it reflects the
 * latest event.
 */
package com.lorvoria.editlive.java2.editor.lists.items;

import com.lorvoria.cell.SettableCell;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class HoverState {

  public static final Function<HoverState, Boolean> IS_HOVERED = new Function<HoverState, Boolean>() {@Override public Boolean apply(HoverState state) {return state.isHovered();}};

  public abstract boolean isHovered();

  public static HoverState trackHover(final Component component, final Consumer<Boolean> withHovered) {
    final SettableCell<Boolean> hovered = SettableCell.createWith(false);
    component.addMouseListener(new MouseAdapter() {

      private void setHovered(final boolean value) {
        // The cell is updated before the callback runs, so a callback that queries isHovered
        // already sees the new value.
        hovered.setValue(value);
        withHovered.perform(value);
      }

      public final void mouseEntered(final MouseEvent e) {setHovered(true);}
      public final void mouseExited(final MouseEvent e) {setHovered(false);}
      // Clicks and presses also count as leaving, so the flag turns off as soon as the user
      // interacts, even while the pointer stays over the component.
      public final void mouseClicked(final MouseEvent e) {setHovered(false);}
      public final void mousePressed(final MouseEvent e) {setHovered(false);}
    });
    return new HoverState() {
      public final boolean isHovered() {return hovered.getValue();}
    };
  }
}
