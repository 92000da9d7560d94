package com.lorvoria.swing.tooltip;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JToolTip;

/**
 * Menu item whose text, including text taken from an Action, reaches ComponentSupport before Swing
 * applies it.
 */
public class TooltipMenuItem extends JMenuItem {
  public TooltipMenuItem() {
    com.lorvoria.gui.ComponentSupport.register(this);
  }

  public void setText(String string) {
    com.lorvoria.gui.ComponentSupport.textChanged(this, string);
    super.setText(string);
  }

  protected void actionPropertyChanged(Action action, String string) {
    com.lorvoria.gui.ComponentSupport.actionPropertyChanged(this, action, string);
    super.actionPropertyChanged(action, string);
  }

  protected void configurePropertiesFromAction(Action action) {
    com.lorvoria.gui.ComponentSupport.configureFromAction(this, action);
    super.configurePropertiesFromAction(action);
  }

  /**
   * Gives this item's tooltips the CustomToolTip behaviour.
   */
  public JToolTip createToolTip() {
    return new CustomToolTip();
  }
}
