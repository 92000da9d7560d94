/*
 * A plain menu item that routes action setup, property configuration and painting through a
 * LorvoriaMenuItemDelegate.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.util.core.SunHack;

import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class LorvoriaMenuItem extends JMenuItem implements LorvoriaCommonMenuItem {

  LorvoriaMenuItemDelegate _delegate;

  /**
   * Leaves _delegate null.
   */
  LorvoriaMenuItem() { }

  public LorvoriaMenuItem(LorvoriaAction a){
    // Created before setAction, because super.setAction calls configurePropertiesFromAction, which
    // reads _delegate.
    _delegate = new LorvoriaMenuItemDelegate(this);
    setAction(a);
  }

  public void configurePropertiesFromAction(Action a) {
    super.configurePropertiesFromAction(a);
    _delegate.configurePropertiesFromAction((LorvoriaAction) a);
  }

  public KeyStroke getAccelerator() {
    KeyStroke accelerator = super.getAccelerator();
    return SunHack.tweakAcceleratorForRTL(accelerator,this);
  }

  public void setAction(Action a) {
    super.setAction(a);
    _delegate.setAction((LorvoriaAction) a);
  }

  public void paint(Graphics g) {
    super.paint(g);
    // Draws the delegate's colour fill on top of the normal item painting.
    _delegate.paint(g);
  }
}
