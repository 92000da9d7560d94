/*
 * Combines two filters so the result is enabled when at least one of them is; it holds no state of
 * its own.
 */
package com.lorvoria.editlive.ephoxaction.filter;

import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;

import java.beans.PropertyChangeListener;

public class OrEnabledFilter implements EnabledFilter
{
    private final EnabledFilter _firstFilter;
    private final EnabledFilter _secondFilter;

    public OrEnabledFilter(EnabledFilter firstFilter, EnabledFilter secondFilter)
    {
        _firstFilter = firstFilter;
        _secondFilter = secondFilter;
    }

    public EnabledFilter getFirstFilter()
    {
        return _firstFilter;
    }

    public EnabledFilter getSecondFilter()
    {
        return _secondFilter;
    }

    public boolean isEnabled()
    {
        return _firstFilter.isEnabled() || _secondFilter.isEnabled();
    }

    /**
     * Registers the listener on both inner filters, so it gets each filter's own events, whose
     * source and values describe that filter rather than the combined result.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        _firstFilter.addPropertyChangeListener(listener);
        _secondFilter.addPropertyChangeListener(listener);
    }
}
