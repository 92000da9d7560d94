/*
 * A JButton that registers with ComponentSupport and reports label text and Action-driven property
 * changes to it, always before the JButton logic runs, and whose tooltips are CustomToolTip
 * instances.
 */
package com.lorvoria.swing.tooltip;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolTip;

public class TooltipButton extends JButton {
  public TooltipButton() {
    com.lorvoria.gui.ComponentSupport.register(this);
  }

  public TooltipButton(String string) {
    super(string);
    // Registration here also hands over the label text that super(string) has already applied.
    com.lorvoria.gui.ComponentSupport.registerWithText(this, string);
  }

  public void setText(String string) {
    // Because the notification comes before super.setText, the button still holds its old text
    // while ComponentSupport is being told.
    com.lorvoria.gui.ComponentSupport.textChanged(this, string);
    super.setText(string);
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
