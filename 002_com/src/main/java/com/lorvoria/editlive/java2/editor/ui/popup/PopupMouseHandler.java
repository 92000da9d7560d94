/*
 * Shows a popup menu below its invoker on mouse press or on an action, and supports
 * press-drag-release selection. Drags are forwarded to the popup, and a release after a drag runs
 * the action of the button under the pointer. Hiding the popup deselects the action and clears the
 * drag flag.
 */
package com.lorvoria.editlive.java2.editor.ui.popup;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.reflect.TypeCasts;
import com.lorvoria.swing.PopupMenuListenerAdapter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;

public final class PopupMouseHandler extends MouseAdapter implements ActionListener {
   private final JPopupMenu popupMenu;
   private final Action action;
   private final Component invoker;
   private boolean dragged;

  public PopupMouseHandler(final LorvoriaAction action, final JPopupMenu popupMenu, final Component invoker) {
    this.popupMenu = popupMenu;
    this.action = action;
    this.invoker = invoker;
    popupMenu.addPopupMenuListener(new PopupMenuListenerAdapter() {
      public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
        action.setSelected(false);
        dragged = false;
      }
    });

  }

  public void mousePressed(final MouseEvent e) {
    showPopup();
  }

  public void mouseReleased(final MouseEvent e) {
    // Without a prior drag a release does nothing, so a plain click leaves the popup open.
    if (action.isEnabled() && dragged) {
      final MouseEvent ne = SwingUtilities.convertMouseEvent(invoker, e, popupMenu);
      for (AbstractButton button : TypeCasts.optionalCast(popupMenu.getComponentAt(ne.getX(), ne.getY()), AbstractButton.class)) {
        button.getAction().actionPerformed(new ActionEvent(PopupMouseHandler.this, ActionEvent.ACTION_FIRST, null));
      }
      popupMenu.dispatchEvent(ne);
    }
  }

  public void mouseDragged(final MouseEvent e) {
    // Coordinates are converted from the invoker into the popup, so the popup receives positions
    // in its own space.
    final MouseEvent ne = SwingUtilities.convertMouseEvent(invoker, e, popupMenu);
    popupMenu.dispatchEvent(ne);
    dragged = true;
  }

  public void actionPerformed(final ActionEvent e) {
    showPopup();
  }

  private void showPopup() {
    if (action.isEnabled()) {
      // The menu sits just below the invoker. Right-to-left menus are shifted so their right edge
      // meets the invoker's: an invoker 30 wide with a menu 120 wide gives x = −90.
      popupMenu.show(invoker,
              popupMenu.getComponentOrientation().isLeftToRight() ?
                      0 : (invoker.getWidth() - (int) popupMenu.getPreferredSize().getWidth()),
              invoker.getHeight());
    }
  }
}
