/*
 * A toggle action whose displayed name is recomputed from a language pattern and the type of the
 * current selection, and which sends a fixed event to its registered listeners when performed.
 * raiseEvent receives selection updates, picks a language key for the selection's type and fires a
 * NAME property change. getValue(NAME) formats the name on each call rather than storing it. The
 * primary flag decides the pattern key, the mnemonic and which event actionPerformed sends.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.core.Core;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.operation.ChangeListIndentOperation;
import com.lorvoria.editlive.java2.editor.operation.ContentOperation;
import com.lorvoria.editlive.java2.editor.operation.SetListTypeOperation;
import com.lorvoria.editlive.java2.editor.operation.SetPropertiesOperation;
import com.lorvoria.editlive.java2.editor.operation.SpanOperation;
import com.lorvoria.editlive.languages.Languages;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Action;

/**
 * A Toggle button which changes its name based on the type of item in the listener's current selection. 
 */
public final class ToggleNameAction extends LorvoriaAction implements EventListener
{
  
  // language key of the name pattern
  private final int nameKey;

  // language key of the name of the current selection's type
  private int currentNameKey = 1523;

  /**
   * Notified in insertion order each time the action is performed; adding the same listener twice
   * makes it receive the event twice.
   */
  private final Collection<EventListener> listeners = new ArrayList<EventListener>();

  private final boolean primary;

  public ToggleNameAction(final boolean primary)
  {
    super();
    this.primary = primary;
    // The primary toggle gets mnemonic A, the other gets R.
    if(this.primary){
      nameKey = 1512;
      putValue(MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_A));
    }
    else{
      nameKey = 1513;
      putValue(MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_R));
    }
  }

  /**
   * NAME is computed on every read, so any stored NAME value is never returned; all other keys go
   * to the superclass.
   */
  @Override
  public final Object getValue(final String key)
  {
    if(Action.NAME.equals(key)){
      return currentName();
    }
    else{
      return super.getValue(key);
    }
  }

  public final void addListener(final EventListener listener)
  {
    listeners.add(listener);
  }

  @Override
  public final void actionPerformed(final ActionEvent e)
  {
    // The same event object goes to every listener before the superclass handling runs.
    final TextEvent event = Core.getEvent(primary ? 300 : 301);
    for (final Iterator<EventListener> iterator = listeners.iterator(); iterator.hasNext();)
    {
      final EventListener listener = iterator.next();
      listener.raiseEvent(event);
    }
    super.actionPerformed(e);
  }

  @Override
  public final void raiseEvent(final TextEvent event)
  {
    // Only commands 298 and 299 update the name; all other events are ignored.
    if(event.getActionCommand() == 298 || event.getActionCommand() == 299){
      final String prevName = currentName();
      if(event.getExtraObject() instanceof Collection){
        final Collection selection = (Collection) event.getExtraObject();
        // An empty selection, a selection of several items, a single item of an unrecognised type
        // and a non-Collection extra object each map to a fixed key, e.g. a list of two operations
        // gives 1514.
        if(selection.isEmpty()){
          currentNameKey = 1523;
        }
        else if(selection.size() > 1){
          currentNameKey = 1514;
        }
        else{
          final Object selectionObj = selection.iterator().next();
          // Types are tested in this order and the first match wins, which decides the result if
          // one operation type extends another.
          if(selectionObj instanceof SpanOperation){
            currentNameKey = 1485;
          }
          else if(selectionObj instanceof ContentOperation){
            currentNameKey = 1484;
          }
          else if(selectionObj instanceof SetPropertiesOperation){
            currentNameKey = 1501;
          }
          else if(selectionObj instanceof ChangeListIndentOperation){
            currentNameKey = 1522;
          }
          else if(selectionObj instanceof SetListTypeOperation){
            currentNameKey = 1521;
          }
          else{
            currentNameKey = 1523;
          }
        }
      }
      else{
        currentNameKey = 1523;
      }
      // prevName was captured before the key changed, so property listeners receive both the old
      // and the new text.
      firePropertyChange(Action.NAME, prevName, currentName());
    }
  }

  private String currentName()
  {
    // Looks up the name of the selection's type, then passes it as the argument of the pattern
    // string for nameKey.
    final String currentName = Languages.getString(currentNameKey);
    return Languages.getString(nameKey, currentName);
  }

}
