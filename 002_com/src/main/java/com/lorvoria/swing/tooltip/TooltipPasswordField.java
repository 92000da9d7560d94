/*
 * A JPasswordField that registers with ComponentSupport and shows CustomToolTip tooltips.
 */
package com.lorvoria.swing.tooltip;

import javax.swing.JPasswordField;
import javax.swing.JToolTip;

public final class TooltipPasswordField extends JPasswordField {
  public TooltipPasswordField() {
    com.lorvoria.gui.ComponentSupport.register(this);
  }
  
  public TooltipPasswordField(byte byte0) {
    // A null document and text give the field its default document, no initial text and a width of
    // 12 columns.
    super(null, null, 12);
    com.lorvoria.gui.ComponentSupport.register(this);
  }
  
  public final JToolTip createToolTip() {
    return new CustomToolTip();
  }
}
