/*
 * Listens for property changes on the item's action. "selected" sets the item's selection, "color"
 * stores a fill, and NAME updates the action's mnemonic. paint draws that fill inside a margin.
 * configurePropertiesFromAction copies selection and colour when an action is first attached.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Keeps a menu item in step with its LorvoriaAction for selection, fill color and mnemonic.
 */
public class LorvoriaMenuItemDelegate implements PropertyChangeListener {

  /**
   * Margin in pixels. For example, a 100x20 item is filled from (3,3) with size 94x14.
   */
  final static int INSET = 3;

  final JMenuItem _menu;
  final ItemSelectionListener _itemStateListener;

  Color _fillColor;

  public LorvoriaMenuItemDelegate(JMenuItem menu) {
    _menu = menu;
    // The listener registers itself on the item and keeps the selection matched to the action.
    _itemStateListener = new ItemSelectionListener(menu);
  }

  public void setAction(LorvoriaAction action) {
    Action oldAction = _menu.getAction();
    if (oldAction != null) {
      oldAction.removePropertyChangeListener(this);
    }
    action.addPropertyChangeListener(this);
  }

  public void propertyChange(PropertyChangeEvent evt) {
    String propertyName = evt.getPropertyName();
    if (propertyName.equals("selected")){
      // A null or non-Boolean value deselects the item.
      _menu.setSelected(Boolean.TRUE.equals(evt.getNewValue()));
    } else if (propertyName.equals("color")) {
      // A null value clears the fill, so paint then draws nothing.
      _fillColor = (Color) evt.getNewValue();
    } else if (propertyName.equals(Action.NAME)){
      // Update the action's mnemonic from the new menu name
      LorvoriaAction action = (LorvoriaAction) _menu.getAction();
      action.setMnemonicFromString((String) evt.getNewValue());
    }
  }

  public void paint(Graphics graphics) {
    if (_fillColor != null) {
      graphics.setColor(_fillColor);
      graphics.fillRect(INSET, INSET, _menu.getWidth() - 2 * INSET, _menu.getHeight() - 2 * INSET);
    }
  }

  public void configurePropertiesFromAction(LorvoriaAction action) {
    _menu.setSelected(action.isSelected());
    Object actionColor = action.getValue("color");
    // Unlike propertyChange, a null colour here keeps any existing fill.
    if (actionColor != null) {
      _fillColor = (Color) actionColor;
    }
  }
}
