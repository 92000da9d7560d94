/*
 * A JToolTip that registers itself with ComponentSupport and reports each new tip text before
 * storing it.
 */
package com.lorvoria.swing.tooltip;

import javax.swing.JToolTip;

public final class CustomToolTip extends JToolTip {
  public CustomToolTip() {
    com.lorvoria.gui.ComponentSupport.register(this);
  }

  public final void setTipText(String text) {
    com.lorvoria.gui.ComponentSupport.textChanged(this, text);
    super.setTipText(text);
  }
}
