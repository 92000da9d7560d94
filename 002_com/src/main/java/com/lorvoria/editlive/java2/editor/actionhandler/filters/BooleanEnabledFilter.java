/*
 * Holds a mutable enabled flag for an enabled filter and notifies property change listeners when
 * the flag changes. Subclasses supply raiseEvent and call setEnabled from it.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.filters;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * A boolean class for {@link com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter}s. It
 * supports {@link java.beans.PropertyChangeEvent}s.
 *
 */
public abstract class BooleanEnabledFilter implements EventListener, EnabledFilter
{

    private final List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>(2);
    private boolean enabled;

    protected BooleanEnabledFilter(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        // Listeners are kept in the order they are added with no duplicate check, so a listener
        // added twice is called twice.
        listeners.add(listener);
    }

    protected final void setEnabled(boolean state)
    {
        boolean oldState = enabled;
        // Setting the same value does nothing, so listeners see only real changes, such as false
        // to true. The old value is captured before the assignment.
        if (oldState != state)
        {
            enabled = state;
            for (PropertyChangeListener listener : listeners)
                listener.propertyChange(new PropertyChangeEvent(this, "enabled", oldState, enabled));
        }
    }
}
