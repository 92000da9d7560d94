/*
 * Wraps another LorvoriaAction so that values put on the wrapper shadow the wrapped action's
 * values, while unset keys fall through to it. Selection, sub-items and keys come straight from
 * the wrapped action, and the wrapper counts as enabled only when both it and the wrapped action
 * are. A listener on the wrapped action forwards its property changes to the wrapper's listeners
 * unless the wrapper overrides that key. Enabled events are rewritten to carry the wrapper's
 * combined value. A single action listener set on the wrapper replaces the wrapped action's
 * behaviour in actionPerformed.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps an LorvoriaAction, allowing its values and action listener to be overridden.
 */
public class DelegatingAction extends LorvoriaAction {

    private final LorvoriaAction _action;

    /**
     * Holds at most one listener; while it is null, actionPerformed falls back to the wrapped
     * action.
     */
    ActionListener _actionListener;

    /**
     * Mirrors the listeners registered through this wrapper; used both to forward the wrapped
     * action's events and to answer getPropertyChangeListeners.
     */
    private final List _propertyChangeListeners = new ArrayList();

    /**
     * Local overrides; a key present here, even with a null value, hides the wrapped action's
     * value for that key, because getValue tests containsKey.
     */
    private final Map _values = new HashMap();

    private static final long serialVersionUID = 745840778852154184L;

    public DelegatingAction(final LorvoriaAction action) {
        this._action = action;
        this._action.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent evt) {
                PropertyChangeEvent e = evt;
                if (e.getPropertyName().equals("enabled")) {
                    // Replaces the new value with the wrapper's combined state; for example, if
                    // the wrapped action becomes enabled while the wrapper itself is disabled,
                    // listeners receive false.
                    e = new PropertyChangeEvent(e.getSource(), e.getPropertyName(), e.getOldValue(), DelegatingAction.this.isEnabled());
                }
                // Changes to overridden keys are not forwarded, since they do not change what
                // getValue returns on this wrapper.
                if (!_values.containsKey(e.getPropertyName())) {
                    for (Object _propertyChangeListener : _propertyChangeListeners) {
                        final PropertyChangeListener propertyChangeListener = (PropertyChangeListener) _propertyChangeListener;
                        propertyChangeListener.propertyChange(e);
                    }
                }
            }
        });
    }

    public void putValue(final String key, final Object newValue) {
        // Reads the old value before the put, so on a key's first override it comes from the
        // wrapped action.
        final Object _oldValue = getValue(key);
        this._values.put(key, newValue);
        firePropertyChange(key, _oldValue, newValue);
    }

    public Object getValue(final String key) {
        return _values.containsKey(key) ? _values.get(key) : _action.getValue(key);
    }

    /**
     * Selection lives only in the wrapped action, so selecting either object selects both; the
     * resulting SELECTED event reaches this wrapper's listeners through the forwarding listener.
     */
    public void setSelected(final boolean selected) {
        _action.setSelected(selected);
    }

    public boolean isSelected() {
        return _action.isSelected();
    }

    public boolean isEnabled() {
        // super.isEnabled also applies any enabled filters added to the wrapper itself.
        return super.isEnabled() && _action.isEnabled();
    }

    public void actionPerformed(final ActionEvent e) {
        if (_actionListener != null) {
            _actionListener.actionPerformed(e);
        } else {
            _action.actionPerformed(e);
        }
    }

    public java.util.List getSubItems() {
        return _action.getSubItems();
    }

    public void addEnabledFilter(final EnabledFilter filter) {
        super.addEnabledFilter(filter);
    }

    public synchronized void addPropertyChangeListener(final PropertyChangeListener listener) {
        // Registers the listener in two places: with the superclass support, for changes the
        // wrapper fires itself through putValue, and in the local list, for changes forwarded from
        // the wrapped action.
        super.addPropertyChangeListener(listener);
        _propertyChangeListeners.add(listener);
    }

    /**
     * Returns the wrapped action's keys only; keys set only on the wrapper are not included.
     */
    public Object[] getKeys() {
        return _action.getKeys();
    }

    public synchronized PropertyChangeListener[] getPropertyChangeListeners() {
        return (PropertyChangeListener[]) _propertyChangeListeners.toArray(new PropertyChangeListener[_propertyChangeListeners.size()]);
    }

    /**
     * Gives access to the superclass's own listener list, which getPropertyChangeListeners here
     * replaces with the local list.
     */
    PropertyChangeListener[] getSuperPropertyChangeListeners() {
        return super.getPropertyChangeListeners();
    }

    public synchronized void removePropertyChangeListener(final PropertyChangeListener listener) {
        super.removePropertyChangeListener(listener);
        _propertyChangeListeners.remove(listener);
    }

    public void addActionListener(final ActionListener listener) {
        // Replaces any listener set earlier rather than adding another.
        _actionListener = listener;
    }           

    public java.util.List getActionListeners() {
        // Returns a one-element list even when no listener is set, in which case that element is
        // null.
        return Collections.singletonList(_actionListener);
    }
}
