package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorEventBroadcaster;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.ActionEvent;

import javax.swing.text.TextAction;

/**
 * Simple base implementation of an action that fires a text event to the listeners
 */
class EventFiringTextAction extends TextAction
{
  /**
   * All fields are fixed at construction, so one instance always fires identical events.
   */
  private final EditorEventBroadcaster _broadcaster;
  private final int _textEvent;
  private final Object _extraObject;
  private final int _extraInt;

  /**
   * Creates an action with a given name that fires events of a given type.
   *
   * @param name a non-<code>null</code> String defining the name of the action. This is used as the key to fetch the action from the associated <code>Keymap</code>.
   * @param textEvent the text event type
   */
  public EventFiringTextAction(final EditorEventBroadcaster broadcaster, final String name, final int textEvent)
  {
    // Passes null and -1 as the extras when the caller provides none.
    this(broadcaster, name, textEvent, null, -1);
  }

  /**
   * Creates an action with a given name that fires events of a given type.
   * Provides some mechanism for providing additional constructor params to
   * the text event.
   *
   * @param name a non-<code>null</code> String defining the name of the action. This is used as the key to fetch the action from the associated <code>Keymap</code>.
   * @param textEvent the text event type
   * @param extraObject an arbitrary object that is passed to the textEvent constructor
   * @param extraInt an arbitrary integer that is passed to the textEvent constructor
   */
  public EventFiringTextAction(final EditorEventBroadcaster broadcaster, final String name, final int textEvent, final Object extraObject, final int extraInt)
  {
    super(name);
    _broadcaster = broadcaster;
    _textEvent = textEvent;
    _extraObject = extraObject;
    _extraInt = extraInt;
  }

  /**
   * The event source is this action, not the ActionEvent's source. The same type and extras are
   * broadcast on every invocation.
   */
  public void actionPerformed(final ActionEvent e)
  {
    _broadcaster.broadcastEvent( new TextEvent( this, _textEvent, _extraObject, _extraInt ) );
  }

  private static final long serialVersionUID = 1667198238534171878L;
}
