package com.lorvoria.swing.tooltip;

import javax.swing.Action;
import javax.swing.JRadioButton;
import javax.swing.JToolTip;

/**
 * Radio button with the TooltipButton hooks; the class and its overrides are final.
 */
public final class TooltipRadioButton extends JRadioButton {
  public TooltipRadioButton() {
    com.lorvoria.ui.ComponentSupport.register(this);
  }
  
  /**
   * The text reaches ComponentSupport before Swing stores it.
   */
  public final void setText(String text) {
    com.lorvoria.ui.ComponentSupport.textChanged(this, text);
    super.setText(text);
  }
  
  /**
   * Reported before the superclass applies the changed Action property.
   */
  protected final void actionPropertyChanged(Action action, String propertyName) {
    com.lorvoria.ui.ComponentSupport.actionPropertyChanged(this, action, propertyName);
    super.actionPropertyChanged(action, propertyName);
  }
  
  protected final void configurePropertiesFromAction(Action action) {
    com.lorvoria.ui.ComponentSupport.configureFromAction(this, action);
    super.configurePropertiesFromAction(action);
  }
  
  public final JToolTip createToolTip() {
    return new CustomToolTip();
  }
}
