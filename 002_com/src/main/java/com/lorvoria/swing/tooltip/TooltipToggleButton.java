/*
 * A JToggleButton that registers with ComponentSupport and reports text and Action-driven changes
 * to it before the toggle button acts on them. Tooltips are CustomToolTip instances.
 */
package com.lorvoria.swing.tooltip;

import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;

public class TooltipToggleButton extends JToggleButton {
  public TooltipToggleButton() {
    com.lorvoria.gui.ComponentSupport.register(this);
  }

  public void setText(String s) {
    com.lorvoria.gui.ComponentSupport.textChanged(this, s);
    // The text is handed to ComponentSupport while the old label is still in place.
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
