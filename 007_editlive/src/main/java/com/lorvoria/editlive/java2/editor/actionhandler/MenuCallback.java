package com.lorvoria.editlive.java2.editor.actionhandler;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

/**
 * An interface that defines the callbacks a resource type must respond to
 * in order to be handled by an action handler menu.
 */
public interface MenuCallback extends EnableCallback
{
  /**
   * Returns the values for the menu.
   * 
   * @param e The ActionEvent describing the menu invocation.
   * @param handler The ActionHandler for the event.
   * @param iValue The value associated with the menu invocation.
   * @return The value associated with the menu invocation.
   */
  public String getSelectedValue(
    final ActionEvent e, 
    final ActionHandler handler, 
    final int[] iValue);
  
  /**
   * Updates a menu to reflect the current selection.
   * 
   * @param value The value selected
   * @param index The index of the value.
   * @param handler The ActionHandler for the menu update.
   * @param object The menu to update.
   * @param action The action description for this menu.
   */
  public void updateMenu(
    final Object value, 
    final int index, 
    final ActionHandler handler, 
    final Object object, 
    final Hashtable action);
  
  /**
   * Returns the attributes associated with an ActionEvent.
   * 
   * @param e The ActionEvent associated with the menu
   * @param handler The ActionHandler for this menu
   * @return The attributes associated with an ActionEvent.
   */
  public Hashtable getAttributesForEvent(
    final ActionEvent e, 
    final ActionHandler handler);
}
