/*
 * Map whose values are held only through weak references, so a mapping does not keep its value
 * alive. Values are stored in a TreeMap as KeyedWeakReferences that share one queue. Once the
 * collector clears a value, its reference lands on that queue. checkEntries runs at the start of
 * put, get, values, containsValue, remove and clear, drains the queue and drops the matching keys.
 * values() returns a proxy that unwraps references as they are read, and entrySet and putAll throw
 * UnsupportedOperationException.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class WeakRefValueMap<K, V> implements Map<K, V> {
    private static final Log log = LogFactory.getLog(WeakRefValueMap.class);

    /**
     * TreeMap with natural ordering: keys must be mutually Comparable, and a null key throws
     * NullPointerException.
     */
    Map<K, WeakReference<V>> delegate = new TreeMap<K, WeakReference<V>>();
    /**
     * Receives each reference after its value is collected; checkEntries reads the key back from
     * it.
     */
    private final ReferenceQueue<V> _refQueue = new ReferenceQueue<V>();

    public V put(K key, V value) {
        checkEntries();

        // The old reference is cleared after its value is read, so it is never enqueued and cannot
        // later make checkEntries remove the new mapping for the same key.
        WeakReference<V> oldRef = delegate.put(key, new KeyedWeakReference<K, V>(key, value, _refQueue));
        V oldValue = valueOrNull(oldRef);
        if (oldRef != null) {
            oldRef.clear();
        }
        return oldValue;
    }

    public V get(Object key) {
        checkEntries();

        WeakReference<V> ref = delegate.get(key);
        // Null means either there is no mapping or the value was collected before it could be
        // purged.
        return valueOrNull(ref);
    }

    private V valueOrNull(WeakReference<V> ref) {
        return ref == null? null : ref.get();
    }

    public Collection<V> values() {
        checkEntries();

        // The proxy is backed by the delegate's live values, and its iterators dereference each
        // element, yielding null for values collected since the purge.
        return (Collection<V>) WeakRefUnwrapper.wrap(delegate.values());
    }

    public java.util.Set<K> keySet() {
        // Returns the delegate's own key set without purging, so it may hold keys of collected
        // values.
        return delegate.keySet();
    }

    WeakReference<V> getRef(K key) {
        return delegate.get(key);
    }

    private synchronized void checkEntries() {
        Reference<? extends V> ref = _refQueue.poll();
        while (ref != null) {
            // Every reference on this queue was created in put, so the cast holds.
            delegate.remove(((KeyedWeakReference) ref).getKey());
            ref = _refQueue.poll();
        }
    }

    public Set<Entry<K, V>> entrySet() {
        throw new UnsupportedOperationException("EntrySet is not supported here");
    }

    private static class WeakRefUnwrapper implements InvocationHandler {

        private final Object _object;

        private WeakRefUnwrapper(Object object) {
            _object = object;
        }

        public static Object wrap(Object obj) {
            List<Class> interfaces = new ArrayList<Class>();
            Class clazz = obj.getClass();
            while (clazz != null) {
                for (int i = 0; i < clazz.getInterfaces().length; i++) {
                    interfaces.add(clazz.getInterfaces()[i]);
                }
                clazz = clazz.getSuperclass();
            }
            Class[] implemented = interfaces.toArray(new Class[interfaces.size()]);
            return Proxy.newProxyInstance(obj.getClass().getClassLoader(), implemented, new WeakRefUnwrapper(obj));
        }

        /**
         * Reference results are dereferenced and Iterator results are wrapped again, so
         * values().iterator().next() returns the value itself; other results, such as size(), pass
         * through unchanged.
         */
        public Object invoke(Object proxy, Method method, Object[] args) {
            try {
                if (method.getReturnType().equals(Void.TYPE)) {
                    return invoke(method, args);
                } else {
                    Object value = invoke(method, args);
                    return value instanceof Reference
                            ? ((Reference) value).get()
                            : (value instanceof Iterator
                                    ? WeakRefUnwrapper.wrap(value)
                                    : value);
                }
            } catch (InvocationTargetException e) {
                log.error("Failed to invoke method.", e);
                throw new RuntimeException("Failed to invoke method.");
            } catch (IllegalAccessException e) {
                log.error("Failed to invoke method.", e);

                throw new RuntimeException("Failed to invoke method.");
            }
        }

        private Object invoke(Method method, Object[] args) throws InvocationTargetException, IllegalAccessException {
            return method.invoke(_object, args);
        }
    }

    public boolean containsKey(Object key) {
        return delegate.containsKey(key);
    }

    /**
     * Counts without purging, so keys of collected but unpurged values are included.
     */
    public int size() {
        return delegate.size();
    }

    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    public boolean containsValue(Object value) {
        checkEntries();

        for (Iterator<V> vIterator = values().iterator(); vIterator.hasNext();) {
            Object next = vIterator.next();
            if (next != null && next.equals(value)) {
                return true;
            }

            // Identity also lets a null argument match an entry whose value was collected after
            // the purge above.
            if (next == value) {
                return true;
            }
        }
        return false;
    }

    public V remove(Object key) {
        checkEntries();

        V removedValue = null;
        WeakReference<V> removedWeakReference = delegate.remove(key);
        if (removedWeakReference != null) {
            removedValue = removedWeakReference.get();

            // clear the weak reference so we dont get the corner case where the
            // object is remove and then the dead reference returns to the queue
            removedWeakReference.clear();
        }
        return removedValue;
    }

    public void putAll(Map<? extends K, ? extends V> m) {
        throw new UnsupportedOperationException("Cannot put all here");
    }

    public void clear() {
        checkEntries();
        // Each reference is cleared before the map is emptied, so none reaches the queue
        // afterwards.
        for (WeakReference<V> ref : delegate.values()) {
            ref.clear();
        }
        delegate.clear();
    }

    /**
     * Carries its key so that a dequeued reference tells checkEntries which mapping to remove.
     */
    protected static class KeyedWeakReference<X, Y> extends WeakReference<Y> {
        private final X _key;

        public KeyedWeakReference(X key,Y ref, ReferenceQueue<Y> queue) {
            super(ref, queue);
            _key = key;
        }

        public X getKey() {
            return _key;
        }
    }
}
