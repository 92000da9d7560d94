/*
 * Tracks an enabled flag driven by editor text events and tells property listeners when it flips.
 * Events are matched by action-command number. Either two commands switch it on and off, or one
 * command does both, choosing the direction by comparing the event's lowercased extra string with
 * stored enable and disable values. A null stored value matches any string for its command.
 * Equality and hashing cover the event codes, the values and the current state.
 */
package com.lorvoria.editlive.ephoxaction.filter;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.util.core.ComparisonUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class GenericEnabledFilter implements EnabledFilter, EventListener {
    private final List<PropertyChangeListener> _changeListeners =
          new ArrayList<PropertyChangeListener>();
   public final int _enableEvent;
   private String _enableValue;
   public final int _disableEvent;
   private String _disableValue;
   private boolean _enabled;

    public GenericEnabledFilter(int enableEvent, int disableEvent,
            boolean initialState) {
        _enabled = initialState;
        _enableEvent = enableEvent;
        _disableEvent = disableEvent;
    }

    /**
     * The same command serves as both enable and disable event. Event strings are lowercased
     * before the comparison, so a value that contains upper-case letters can never match.
     */
    public GenericEnabledFilter(int event, String enableValue,
                String disableValue, boolean initialState) {
          this(event, event, initialState);
          _enableValue = enableValue;
          _disableValue = disableValue;
    }

    public final boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean isEnabled) {
        boolean oldValue = isEnabled();
        // Returns early when nothing changes, so listeners only hear real transitions.
        if (oldValue == isEnabled) {
            return;
        }
        _enabled = isEnabled;
        for (PropertyChangeListener pcl : _changeListeners) {
            pcl.propertyChange(new PropertyChangeEvent(this, "enabled", oldValue, isEnabled()));
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeListeners.add(listener);
    }

    public void raiseEvent(TextEvent e) {
        int action = e.getActionCommand();
        if (action == _enableEvent || action == _disableEvent) {
            String value = e.getExtraString();
            if (value != null) {
                  value = value.toLowerCase();
            }
            // The enable test runs first. With one shared command and values "on"/"off", an extra
            // string "OFF" becomes "off", fails the enable test and passes the disable test, which
            // sets the flag to false. If both values are null, every matching event enables.
            if (action == _enableEvent
                        && (_enableValue == null || _enableValue.equals(value))) {
                  setEnabled(true);
            } else if (action == _disableEvent
                        && (_disableValue == null || _disableValue.equals(value))) {
                  setEnabled(false);
            }
        }
    }
    
     @Override
     public int hashCode() {
           final int prime = 31;
           int result = 1;
           result = prime * result + _disableEvent;
           result =
                 prime * result
                       + (_disableValue == null ? 0 : _disableValue.hashCode());
           result = prime * result + _enableEvent;
           result =
                 prime * result
                       + (_enableValue == null ? 0 : _enableValue.hashCode());
           // 1231 and 1237 are the constants Boolean.hashCode uses. Because the state is included,
           // the hash changes whenever setEnabled flips it.
           result = prime * result + (_enabled ? 1231 : 1237);
           return result;
     }

      @Override
     public boolean equals(Object obj) {
           if (this == obj)
                 return true;
           if (obj == null)
                 return false;
           if (getClass() != obj.getClass())
                 return false;
           GenericEnabledFilter other = (GenericEnabledFilter) obj;
           return _disableEvent == other._disableEvent
                 && _enableEvent== other._enableEvent
                 && assertValuesEqual(_enableValue, other._enableValue)
                 && assertValuesEqual(_disableValue, other._disableValue)
                 && _enabled == other._enabled;
     }

    private boolean assertValuesEqual(String string1, String string2) {
        return ComparisonUtils.areEqual(string1, string2);
    }
}
