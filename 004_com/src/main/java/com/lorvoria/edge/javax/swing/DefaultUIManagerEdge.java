/*
 * Applies a Swing look and feel through UIManager, either the platform's system default or a named
 * class, and rethrows any failure as an unchecked exception.
 */
package com.lorvoria.edge.javax.swing;

import javax.swing.UIManager;

public class DefaultUIManagerEdge implements UIManagerEdge {
  
  public void setSystemLookAndFeel() {
    String laf = UIManager.getSystemLookAndFeelClassName();
    setLookAndFeel(laf);
  }

  public void setLookAndFeel(String laf) {
    try {
      UIManager.setLookAndFeel(laf);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
  
}
