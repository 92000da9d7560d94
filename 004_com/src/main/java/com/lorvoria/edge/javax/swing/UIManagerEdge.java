/*
 * Contract for switching the Swing look and feel, either to the system default or by class name.
 */
package com.lorvoria.edge.javax.swing;

public interface UIManagerEdge {
  
  public void setSystemLookAndFeel();

  public void setLookAndFeel(String laf);
}
