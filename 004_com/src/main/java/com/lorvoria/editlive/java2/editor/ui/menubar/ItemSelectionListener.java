/*
 * Keeps a menu item's button selection equal to its LorvoriaAction's isSelected after any item
 * state change. This stops a click from leaving the item out of step with the action. It registers
 * itself in the constructor unless UIUtils.testingMode is set.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JMenuItem;

public class ItemSelectionListener implements ItemListener {
  final JMenuItem _menu;

  public ItemSelectionListener(JMenuItem menu) {
    _menu = menu;
    if (!UIUtils.testingMode) {
      _menu.addItemListener(this);
    }
  }

  public void itemStateChanged(ItemEvent e) {
    Action action = _menu.getAction();
    if (action instanceof LorvoriaAction) {
      LorvoriaAction lorvoriaAction = (LorvoriaAction) action;
      ButtonModel model = _menu.getModel();
      boolean actionSelected = lorvoriaAction.isSelected();
      // Setting only on a mismatch stops the item event that setSelected fires from looping.
      if (actionSelected != model.isSelected()) {
        model.setSelected(actionSelected);
      }
    }
  }
}
