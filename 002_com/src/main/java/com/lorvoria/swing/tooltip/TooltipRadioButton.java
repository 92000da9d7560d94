/*
 * A JRadioButton that registers with ComponentSupport and reports text and Action-driven changes
 * to it before the radio button applies them. Tooltips are CustomToolTip instances.
 */
package com.lorvoria.swing.tooltip;

import javax.swing.Action;
import javax.swing.JRadioButton;
import javax.swing.JToolTip;

public final class TooltipRadioButton extends JRadioButton {
  public TooltipRadioButton() {
    com.lorvoria.gui.ComponentSupport.register(this);
  }
  
  public final void setText(String text) {
    com.lorvoria.gui.ComponentSupport.textChanged(this, text);
    // The notification precedes super.setText, so the button still shows its old label while
    // ComponentSupport handles the new one.
    super.setText(text);
  }
  
  protected final void actionPropertyChanged(Action action, String propertyName) {
    com.lorvoria.gui.ComponentSupport.actionPropertyChanged(this, action, propertyName);
    super.actionPropertyChanged(action, propertyName);
  }
  
  protected final void configurePropertiesFromAction(Action action) {
    com.lorvoria.gui.ComponentSupport.configureFromAction(this, action);
    super.configurePropertiesFromAction(action);
  }
  
  public final JToolTip createToolTip() {
    return new CustomToolTip();
  }
}
