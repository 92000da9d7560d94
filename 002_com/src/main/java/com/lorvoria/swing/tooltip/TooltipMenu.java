package com.lorvoria.swing.tooltip;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JToolTip;

/**
 * Menu with the TooltipButton hooks, so titles set directly or taken from an Action are reported.
 */
public class TooltipMenu extends JMenu {
  public TooltipMenu() {
    com.lorvoria.gui.ComponentSupport.register(this);
  }
  
  public void setText(String text) {
    com.lorvoria.gui.ComponentSupport.textChanged(this, text);
    super.setText(text);
  }
  
  /**
   * Reported before the superclass applies the changed property.
   */
  protected void actionPropertyChanged(Action action, String propertyName) {
    com.lorvoria.gui.ComponentSupport.actionPropertyChanged(this, action, propertyName);
    super.actionPropertyChanged(action, propertyName);
  }
  
  protected void configurePropertiesFromAction(Action action) {
    com.lorvoria.gui.ComponentSupport.configureFromAction(this, action);
    super.configurePropertiesFromAction(action);
  }
  
  public JToolTip createToolTip() {
    return new CustomToolTip();
  }
}
