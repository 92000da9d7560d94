/*
 * Combines several enabled filters with a logical OR, computed fresh on each isEnabled call rather
 * than cached. Listeners are not held here but registered on every child, so they receive each
 * child's own change events, whose source is the child and which can arrive while the combined
 * result stays the same.
 */
package com.lorvoria.editlive.ephoxaction.filter;

import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;
import com.lorvoria.fn.Predicates;
import com.lorvoria.functional.function.Function;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * An <code>OrEnabledFilter</code> is an enabled filter that is enabled when one or more of the filters passed in to its
 * constructor are enabled.
 */
public final class OrEnabledFilter implements EnabledFilter {

  private final List<EnabledFilter> filters;

  private static final Function<EnabledFilter, Boolean> isEnabledFunction = new Function<EnabledFilter, Boolean>() {
    public Boolean apply(EnabledFilter filter) {
      return filter.isEnabled();
    }
  };

  public OrEnabledFilter(final EnabledFilter filter1, final EnabledFilter filter2) {
    // Arrays.asList gives a fixed-size list backed by the two arguments.
    this.filters = Arrays.asList(filter1, filter2);
  }

  public OrEnabledFilter(final Collection<? extends EnabledFilter> filters) {
    // Copied so later changes to the caller's collection do not alter this filter.
    this.filters = new ArrayList<EnabledFilter>(filters);
  }

  public EnabledFilter getFirstFilter() {
    return filters.isEmpty() ? null : filters.get(0);
  }

  public EnabledFilter getSecondFilter() {
    return filters.size() < 2 ? null : filters.get(1);
  }

  public boolean isEnabled() {
    return Predicates.anyMatch(isEnabledFunction, filters);
  }

  public void addPropertyChangeListener(final PropertyChangeListener propertyChangeListener) {
    for (final EnabledFilter filt : filters) {
      filt.addPropertyChangeListener(propertyChangeListener);
    }
  }
}
