/*
 * Turns Swing action events into the editor's TextEvents. Each call to actionPerformed builds one
 * TextEvent from the command, extra object and extra int fixed at construction, plus the Swing
 * event's source. It then passes that same event object to every registered listener in
 * registration order. Subclasses can use the protected no-argument constructor and override
 * createEvent to build a different event.
 */
package com.lorvoria.editlive.java2.editor.actionhandler;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class EventFiringActionListener implements ActionListener {

    private int _actionCommand;

    private Object _extraObject;

    private int _extraInt;

    private final List _eventListeners = new ArrayList();

    /**
     * Leaves the command at 0 and the extras at null and 0, so a subclass using this constructor
     * relies on overriding createEvent.
     */
    protected EventFiringActionListener() {}

    public EventFiringActionListener(int actionCommand, Object extraObject, int extraInt) {
        this._actionCommand = actionCommand;
        this._extraObject = extraObject;
        this._extraInt = extraInt;
    }

    public void addEventListener(final EventListener listener) {
        // Null listeners are dropped here, so actionPerformed can call each entry without
        // checking; a listener added twice receives each event twice.
        if (listener != null) {
            _eventListeners.add(listener);
        }
    }

    public void actionPerformed(final ActionEvent e) {
        final TextEvent evt = createEvent(e.getSource());
        for (Object _eventListener : _eventListeners) {
            final EventListener listener = (EventListener) _eventListener;
            listener.raiseEvent(evt);
        }
    }

    protected TextEvent createEvent(final Object source) {
        return new TextEvent(source, _actionCommand, _extraObject, _extraInt);
    }

    public int getActionCommand() {
        return _actionCommand;
    }
}
