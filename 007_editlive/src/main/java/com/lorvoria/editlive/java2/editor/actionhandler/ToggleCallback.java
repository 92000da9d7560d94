package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.common.EditorEvent;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

/**
 * An interface that defines the callbacks a resource type must respond to
 * in order to be state aware.
 */
public interface ToggleCallback extends EnableCallback
{  
  /**
   * Selects a Toggle GUI component.
   * 
   * @param event The event that describes the editor state
   * @param options The set of options for the event
   * @param customComponent The GUI component to select or deselect
   * @param ah The ActionHandler
   */
  public void select(
    final EditorEvent event, 
    Hashtable options, 
    Object customComponent,
    ActionHandler ah);  
  
  /**
   * Deselects a Toggle GUI component.
   * 
   * @param event The event that describes the editor state
   * @param options The set of options for the event
   * @param customComponent The GUI component to select or deselect
   * @param ah The ActionHandler
   */
  public void deselect(
    final EditorEvent event, 
    Hashtable options, 
    Object customComponent,
    ActionHandler ah);  
  
  /**
   * Handles the action associated with this toggle
   * 
   * @param e The ActionEvent associated with this toggle
   * @param handler The ActionHandler for this toggle
   * @param iValue The value of the toggle.
   */
  public Object handleAction(
    final ActionEvent e, 
    final ActionHandler handler, 
    final int[] iValue);
}
