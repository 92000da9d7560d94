package com.lorvoria.editlive.java2.editor.ui.menubar;

import java.awt.Graphics;

import javax.swing.Action;

/**
 * Methods shared by LorvoriaMenuItem and LorvoriaCheckBoxMenuItem, both of which forward to
 * LorvoriaMenuItemDelegate.
 */
public interface LorvoriaCommonMenuItem {

  public void setAction(Action a);
  public void paint(Graphics g);

  Action getAction();

  void configurePropertiesFromAction(Action a);
}
