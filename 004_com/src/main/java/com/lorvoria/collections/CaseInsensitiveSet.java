/*
 * Stores strings so that membership ignores letter case. Every add, contains and remove
 * lower-cases its argument with String.toLowerCase() before it reaches the backing set, so "ABC",
 * "Abc" and "abc" share one entry. The bulk removeAll and retainAll first build a lowered copy of
 * their argument. Iteration, size and toArray expose the lowered values held by the backing set.
 */
package com.lorvoria.collections;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CaseInsensitiveSet extends AbstractSet
{

    final Set<String> delegate;


    public CaseInsensitiveSet() {
        this(new HashSet());
    }

    /**
     * The given set becomes the backing set as it is, without a copy, so entries it already holds
     * keep whatever case they had.
     */
    CaseInsensitiveSet(final Set<String> strings) {
        super();
        delegate = strings;
    }

    public CaseInsensitiveSet(final Collection<String> strings) {
        this();
        // AbstractCollection.addAll calls add(Object) for each element, so every entry is lowered
        // on the way in.
        addAll(strings);
    }

    public boolean add(final String s) {
        // Returns false for a case variant that is already present, e.g. add("Abc") after
        // add("ABC").
        return delegate.add(s.toLowerCase());
    }

    public boolean contains(final Object s) {
        return contains(s.toString());
    }

    public boolean contains(final String s) {
        return delegate.contains(s.toLowerCase());
    }

    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    public void clear() {
        delegate.clear();
    }

    public Iterator<String> iterator() {
        return delegate.iterator();
    }

    public boolean remove(final Object o) {
        return delegate.remove(o == null ? null : o.toString().toLowerCase());
    }

    public boolean removeAll(Collection items) {
        return delegate.removeAll(lowered(items));
    }

    public boolean retainAll(Collection items) {
        return delegate.retainAll(lowered(items));
    }

    /**
     * Null items are dropped, so a null in the argument never matches a stored entry.
     */
    private static Set<String> lowered(Collection items) {
        Set<String> result = new HashSet<String>();
        for (Object item : items) {
            if (item != null) {
                result.add(item.toString().toLowerCase());
            }
        }
        return result;
    }

    public int size() {
        return delegate.size();
    }

    public String[] toArray() {
        return delegate.toArray(new String[delegate.size()]);
    }

    public String toString() {
        return new StringBuffer().append("Case insensitive set: ").append(delegate.toString()).toString();
    }

    /**
     * Casts the item to String, so a non-String item throws ClassCastException instead of being
     * stored.
     */
    public boolean add(final Object item) {
        return add((String) item);
    }
}
