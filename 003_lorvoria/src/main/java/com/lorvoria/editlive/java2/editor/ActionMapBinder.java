/*
 * Keeps a reference to a text component's Swing ActionMap and registers editor actions in it under
 * string keys, replacing whatever was stored under the same key. Most helpers build an action and
 * route it through putWrappedAction, so the stored entry is a WrappedAction around it with an
 * initial disabled flag. registerActions instead stores BroadcastTextAction objects that carry the
 * shared Broadcaster and an integer code.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.java2.editor.actions.ParameterizedAction;
import com.lorvoria.editlive.java2.editor.actions.ToggleAction;
import com.lorvoria.editlive.java2.editor.actions.WrappedAction;
import com.lorvoria.h.c.a.Pair;

import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.text.JTextComponent;

public final class ActionMapBinder {

  private final ActionMap actionMap;
  private final Broadcaster context;

  public static ActionMapBinder forComponent(final JTextComponent component, final Broadcaster context) {
    return new ActionMapBinder(component.getActionMap(), context);
  }

  private ActionMapBinder(final ActionMap actionMap, final Broadcaster context) {
    this.actionMap = actionMap;
    this.context = context;
  }

  public final void putAction(Object key, Action action) {
    actionMap.put(key, action);
  }
  
  public final Action getAction(String key) {
    return actionMap.get(key);
  }

  /**
   * Looks up each named action and stores it again inside a WrappedAction created as enabled;
   * names with no entry in the map are skipped silently.
   */
  public final void enableActions(String... actionNames) {
    for(String actionName : actionNames) {
      final Action action = getAction(actionName);
      if(action != null) {
        putWrappedAction(actionName, action, false);
      }
    }
  }
  
  /**
   * Same lookup as enableActions, but the replacement WrappedAction starts disabled; names that
   * are not present are ignored.
   */
  public final void disableActions(String... actionNames) {
    for(String actionName : actionNames) {
      final Action action = getAction(actionName);
      if(action != null) {
        putWrappedAction(actionName, action, true);
      }
    }
  }

  /**
   * Each pair maps a command name to an integer code; entry.second is unboxed into an int, so a
   * null code would throw NullPointerException.
   */
  public final void registerActions(List<Pair<String, Integer>> actions) {
    for (Pair<String, Integer> entry : actions) {
      final String commandName = entry.first;
      final int code = entry.second;
      putAction(commandName, new BroadcastTextAction(context, commandName, code));
    }
  }

  public final void putParameterizedAction(String name, int command, boolean enabled) {
    putWrappedAction(name, new ParameterizedAction(name, command, enabled), false);
  }

  public final void putToggleAction(String name, boolean enabledByDefault) {
    putWrappedAction(name, new ToggleAction(name, enabledByDefault), false);
  }
  
  /**
   * Each call creates a new wrapper, so wrapping a key twice nests one WrappedAction inside
   * another.
   */
  public final void putWrappedAction(String name, Action action, boolean initiallyDisabled) {
    putAction(name, new WrappedAction(action, initiallyDisabled));
  }
  
  public final ActionMap getActionMap() {
    return actionMap;
  }
}
