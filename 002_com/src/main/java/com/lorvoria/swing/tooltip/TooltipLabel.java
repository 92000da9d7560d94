/*
 * A JLabel that registers with ComponentSupport, reports each new text before storing it, and
 * shows CustomToolTip tooltips.
 */
package com.lorvoria.swing.tooltip;

import javax.swing.JLabel;
import javax.swing.JToolTip;

public class TooltipLabel extends JLabel {
  public TooltipLabel() {
    com.lorvoria.gui.ComponentSupport.register(this);
  }
  public void setText(String string) {
    com.lorvoria.gui.ComponentSupport.textChanged(this, string);
    super.setText(string);
  }

  public JToolTip createToolTip() {
    return new CustomToolTip();
  }
}
