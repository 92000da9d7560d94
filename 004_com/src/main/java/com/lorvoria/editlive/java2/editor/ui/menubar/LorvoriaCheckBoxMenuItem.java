/*
 * A check box menu item that creates a LorvoriaMenuItemDelegate and forwards action setup,
 * property configuration and painting to it.
 */
package com.lorvoria.editlive.java2.editor.ui.menubar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.util.core.SunHack;

import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

/**
 * Check box menu item that shares fill color and selection handling with LorvoriaMenuItem through
 * LorvoriaMenuItemDelegate.
 */
public class LorvoriaCheckBoxMenuItem extends JCheckBoxMenuItem implements LorvoriaCommonMenuItem {

  LorvoriaMenuItemDelegate _delegate;

  /**
   * Leaves _delegate null.
   */
  LorvoriaCheckBoxMenuItem() {
  }

  public LorvoriaCheckBoxMenuItem(LorvoriaAction a) {
    // The delegate must exist before setAction, because super.setAction calls the overridden
    // configurePropertiesFromAction, which uses _delegate.
    _delegate = new LorvoriaMenuItemDelegate(this);
    setAction(a);
  }

  public void configurePropertiesFromAction(Action a) {
    super.configurePropertiesFromAction(a);
    // The cast requires a LorvoriaAction; any other Action throws ClassCastException.
    _delegate.configurePropertiesFromAction((LorvoriaAction) a);
  }

  public void setAction(Action a) {
    super.setAction(a);
    _delegate.setAction((LorvoriaAction) a);
  }

  public void paint(Graphics g) {
    super.paint(g);
    // Runs after the normal painting, so the delegate's fill is drawn over the item.
    _delegate.paint(g);
  }

  public KeyStroke getAccelerator() {
    KeyStroke accelerator = super.getAccelerator();
    // The accelerator is adjusted for this component's orientation.
    return SunHack.tweakAcceleratorForRTL(accelerator,this);
  }
}
