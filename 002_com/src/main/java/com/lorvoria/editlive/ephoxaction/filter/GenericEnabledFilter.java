package com.lorvoria.editlive.ephoxaction.filter;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.editlive.util.core.NullSafeEquals;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows enable and disable events and notifies listeners of "enabled" changes. With a single
 * event type, the extra string picks the direction.
 */
public class GenericEnabledFilter implements EventListener, EnabledFilter {
  
  private boolean enabled;

  private final List<PropertyChangeListener> listeners=new ArrayList<PropertyChangeListener>(1);

  public final int _enableEvent, _disableEvent;

  private String enableValue, disableValue;
  
  /**
   * Returns a <code>GenericEnabledFilter</code> that is enabled or disabled based on the two given events.
   * @param enableEvent The event that causes this filter to make itself enabled.
   * @param disableEvent The event that causes this filter to make itself disabled.
   * @param initialEnabled <code>true</code> if this filter should make itself enabled initially.
   */
  public GenericEnabledFilter(int enableEvent, int disableEvent, boolean initialEnabled){    
    this.enabled = initialEnabled;
    this._enableEvent = enableEvent;
    this._disableEvent = disableEvent;
  }

  /**
   * Returns a <code>GenericEnabledFilter</code> based on the given event, which compares the event's
   * extra string (lower-cased) with the given values before enabling or disabling itself. A match with
   * <code>enableValue</code> enables the filter; otherwise a match with <code>disableValue</code> disables it.
   * A <code>null</code> value matches any event.
   * 
   * @param eventType The event the filter should base its enable/disable on.
   * @param enableValue The particular extra string that will cause this filter to become enabled. 
   * @param disableValue The particular extra string that will cause this filter to become disabled. 
   * @param initialEnabled <code>true</code> if the filter should make itself enabled initially.
   */
  public GenericEnabledFilter(int eventType, String enableValue, String disableValue, boolean initialEnabled) {
    // The same event number serves as both trigger, so only the stored values tell enable from
    // disable.
    this(eventType, eventType, initialEnabled);
    this.enableValue = enableValue;
    this.disableValue = disableValue;
  }

  public final boolean isEnabled() {
    return enabled;
  }
  
  /**
   * Manually sets the enabled state of the filter to the given value. This
   * bypasses both the enable and disable triggering events.
   * 
   * @param enabled The value the filter should become.
   */
  public void setEnabled(boolean enabled) {
    // Listeners are called only on a real change, so setting the current value again is silent.
    boolean oldEnabled = this.enabled;
    if (oldEnabled != enabled) {
      this.enabled = enabled;
      for (PropertyChangeListener listener : listeners) {
        listener.propertyChange(
            new PropertyChangeEvent(this, "enabled", oldEnabled, this.enabled));
      }
    }
  }

  public void addPropertyChangeListener(final PropertyChangeListener propertyChangeListener) {
    listeners.add(propertyChangeListener);
  }

  public void raiseEvent(final TextEvent event) {    
    final int ac = event.getActionCommand();
    if (ac==_enableEvent || ac==_disableEvent) {
      String value = event.getExtraString(); 
      
      // The extra string is lower-cased before comparing, so configured values must be lower-case
      // to ever match. A null extra string matches only a null value.
      if(value != null) {
        value = value.toLowerCase();
      }
      
      // Enable is checked first. With one event type and a null enableValue, every such event
      // enables and the disable branch is never reached.
      if(ac==_enableEvent && (enableValue == null || enableValue.equals(value))) {
        setEnabled(true);
        return;
      }
      
      if(ac==_disableEvent && (disableValue == null || disableValue.equals(value))) {
        setEnabled(false);
        return;
      }
    }
  }
  
  /**
   * Only the fixed event numbers are hashed, so the hash stays stable while the values and state
   * used in equals may differ.
   */
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + _disableEvent;
    result = prime * result + _enableEvent;
    return result;
  }

  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    GenericEnabledFilter other = (GenericEnabledFilter) obj;
    if (_disableEvent != other._disableEvent)
      return false;
    if (_enableEvent != other._enableEvent)
      return false;
    if(!NullSafeEquals.equalsNullSafe(enableValue, other.enableValue)) {
      return false;
    }
    if(!NullSafeEquals.equalsNullSafe(disableValue, other.disableValue)) {
      return false;
    }
    // Equality includes the current enabled state, so two filters can stop being equal after an
    // event.
    if (enabled != other.enabled) {
      return false;
    }
    return true;
  }
  
}
