package com.lorvoria.editlive.java2.editor.actionhandler;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Filters made from other filters. Each listener added to a made filter is added to the filters
 * it is made from, so it hears when any of their answers changes.
 */
public final class EnabledFilters {

    private EnabledFilters() {
    }

    public static EnabledFilter not(final EnabledFilter filter) {
        return new EnabledFilter() {
            public boolean isEnabled() {
                return !filter.isEnabled();
            }

            public void addPropertyChangeListener(final PropertyChangeListener listener) {
                filter.addPropertyChangeListener(listener);
            }
        };
    }

    /**
     * Enabled when any filter is enabled; an empty collection is never enabled.
     */
    public static EnabledFilter anyOf(final Collection<? extends EnabledFilter> filters) {
        final List<EnabledFilter> all = new ArrayList<EnabledFilter>(filters);
        return new EnabledFilter() {
            public boolean isEnabled() {
                for(final EnabledFilter filter : all) {
                    if(filter.isEnabled()) {
                        return true;
                    }
                }
                return false;
            }

            public void addPropertyChangeListener(final PropertyChangeListener listener) {
                addToAll(all, listener);
            }
        };
    }

    public static EnabledFilter allOf(final EnabledFilter... filters) {
        return combine(Arrays.asList(filters));
    }

    /**
     * Enabled when every filter is enabled; an empty list is always enabled.
     */
    public static EnabledFilter combine(final Collection<? extends EnabledFilter> filters) {
        final List<EnabledFilter> all = new ArrayList<EnabledFilter>(filters);
        return new EnabledFilter() {
            public boolean isEnabled() {
                for(final EnabledFilter filter : all) {
                    if(!filter.isEnabled()) {
                        return false;
                    }
                }
                return true;
            }

            public void addPropertyChangeListener(final PropertyChangeListener listener) {
                addToAll(all, listener);
            }
        };
    }

    private static void addToAll(final List<EnabledFilter> filters, final PropertyChangeListener listener) {
        for(final EnabledFilter filter : filters) {
            filter.addPropertyChangeListener(listener);
        }
    }

}
