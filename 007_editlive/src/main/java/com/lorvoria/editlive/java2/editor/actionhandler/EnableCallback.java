package com.lorvoria.editlive.java2.editor.actionhandler;

import java.util.Hashtable;

/**
 * An interface for callbacks that enable or disable a GUI item
 * handled by the action handler.
 */
public interface EnableCallback
{
  /**
   * A callback to enable the item.
   * 
   * @param enable True to enable the item, false otherwise
   * @param object The Object to enable
   * @param resolvedAction The action associated with this item 
   * @param actionHandler The action handler.
   */
  public void setEnabled2(
    boolean enable, 
    Object object, 
    Hashtable resolvedAction,
    ActionHandler actionHandler);
}
