/*
 * A JCheckBox that registers with ComponentSupport and reports text changes, Action property
 * updates and Action configuration to it before the JCheckBox handling. Its tooltips are
 * CustomToolTip instances.
 */
package com.lorvoria.swing.tooltip;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JToolTip;

public class TooltipCheckBox extends JCheckBox {
  public TooltipCheckBox() {
    com.lorvoria.gui.ComponentSupport.register(this);
  }
  public void setText(String text) {
    // During this notification getText() still returns the previous label, since super.setText
    // runs afterwards.
    com.lorvoria.gui.ComponentSupport.textChanged(this, text);
    super.setText(text);
  }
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
