/*
 * A JCheckBoxMenuItem that registers with ComponentSupport and passes text changes and Action
 * updates to it before the menu item applies them. Its tooltips are CustomToolTip instances.
 */
package com.lorvoria.swing.tooltip;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToolTip;

public class TooltipCheckBoxMenuItem extends JCheckBoxMenuItem {
  public TooltipCheckBoxMenuItem() {
    com.lorvoria.gui.ComponentSupport.register(this);
  }
  
  public void setText(String s) {
    com.lorvoria.gui.ComponentSupport.textChanged(this, s);
    // The text is stored only after ComponentSupport has seen it, so the item keeps its old label
    // during the call.
    super.setText(s);
  }
  
  protected void actionPropertyChanged(Action action, String s) {
    com.lorvoria.gui.ComponentSupport.actionPropertyChanged(this, action, s);
    super.actionPropertyChanged(action, s);
  }
  
  protected void configurePropertiesFromAction(Action action) {
    com.lorvoria.gui.ComponentSupport.configureFromAction(this, action);
    super.configurePropertiesFromAction(action);
  }
  
  public JToolTip createToolTip() {
    return new CustomToolTip();
  }
}
