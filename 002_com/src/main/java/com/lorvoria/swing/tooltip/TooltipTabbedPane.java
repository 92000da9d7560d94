/*
 * A JTabbedPane that registers with ComponentSupport and reports each tab title, both when a tab
 * is inserted and when a title is replaced.
 */
package com.lorvoria.swing.tooltip;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.JToolTip;

public class TooltipTabbedPane extends JTabbedPane {

  public TooltipTabbedPane() {
    com.lorvoria.gui.ComponentSupport.register(this);
  }

  /**
   * JTabbedPane routes its addTab and add variants through insertTab, so titles added those ways
   * are reported here too.
   */
  public void insertTab(String title, Icon icon, Component component, String s, int i) {
    com.lorvoria.gui.ComponentSupport.textChanged(this, title);
    super.insertTab(title, icon, component, s, i);
  }

  public void setTitleAt(int i, String title) {
    com.lorvoria.gui.ComponentSupport.textChanged(this, title);
    super.setTitleAt(i, title);
  }

  public JToolTip createToolTip() {
    return new CustomToolTip();
  }
}
