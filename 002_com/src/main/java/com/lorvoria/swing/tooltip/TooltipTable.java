/*
 * A JTable that registers with ComponentSupport and shows CustomToolTip tooltips.
 */
package com.lorvoria.swing.tooltip;

import javax.swing.JTable;
import javax.swing.JToolTip;

public class TooltipTable extends JTable {
  public TooltipTable() {
    com.lorvoria.gui.ComponentSupport.register(this);
  }

  public JToolTip createToolTip() {
    return new CustomToolTip();
  }
}
