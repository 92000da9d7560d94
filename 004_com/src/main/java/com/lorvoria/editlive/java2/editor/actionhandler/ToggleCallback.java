/*
 * Contract for on/off views: onEvent and offEvent set the view's state, getEventValue reads a
 * value from a user action, and isOn reports selection.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

public interface ToggleCallback extends ViewCallback {
  
  public void onEvent(TextEvent e, Hashtable def, Object view, ActionHandler handler);
  public void offEvent(TextEvent e, Hashtable def, Object view, ActionHandler handler);
  public Object getEventValue(ActionEvent e, ActionHandler handler, int[] intValue);
  public boolean isOn(Hashtable def, Object view, ActionHandler handler);
  
}
