/*
 * Contract for list-like views such as menus: turning a selection event into a value and a
 * definition, and showing a given value in the view.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

public interface ListCallback extends ViewCallback {
  
  public String getEventValue(ActionEvent e, ActionHandler handler, int[] intValue);
  public void setValue(Object oValue, int iValue, ActionHandler handler, Object view, Hashtable def);
  public Hashtable getEventDefinition(ActionEvent e, ActionHandler handler);

}
