/*
 * Maps keys to values through weak references, so the garbage collector can reclaim a value even
 * while its key stays in the map. Each value is stored in a KeyedWeakReference that records its
 * key and is registered with one shared reference queue. Most reads and writes first call
 * checkEntries, which drains that queue and deletes the entries whose values were collected.
 * Values handed out through values() pass through a dynamic proxy that unwraps references, so
 * callers see the values themselves (or null once collected) rather than WeakReference objects.
 */
package com.lorvoria.collections.mutable;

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

/**
 * A map that uses weak references to its values to free the garbage collector to
 * clean up values.
 */
public class WeakRefValueMap<K,V> implements Map<K,V> {

    /**
     * Runs during static initialisation. The weakRefValueMapClass field declared further down has
     * no initialiser, so static init does not reset the Class this call caches in it.
     */
    private static final Log log = LogFactory.getLog(weakRefValueMapClass());

  /** Holds the weak references for the values in the map keyed by their keys */
  final Map<K,WeakReference<V>> delegate = new TreeMap<K,WeakReference<V>>();

  /** Reference queue for cleared WeakReference objects */
	private final ReferenceQueue<V> _refQueue = new ReferenceQueue<V>();

    /**
     * The delegate is a TreeMap, so keys must be mutually comparable, and a null key fails there.
     * The return value is the previous value, or null when there was no entry or its value had
     * already been collected.
     */
    public V put(K key, V value) {
		checkEntries();
		return valueOrNull(delegate.put(key, new KeyedWeakReference<K,V>(key, value, _refQueue)));
    }

    public V get(Object key) {
		checkEntries();
		WeakReference<V> ref = delegate.get(key);
		return valueOrNull(ref);
	}

    /**
     * A null result means either that no entry exists or that its referent was collected; callers
     * cannot tell the two apart.
     */
    private V valueOrNull(WeakReference<V> ref) {
        return ref == null ? null : ref.get();
    }

    public Collection<V> values() {
		checkEntries();
		// The TreeMap values view holds WeakReference objects. The proxy unwraps each one, so a
		// collected value shows up as a null element instead of being skipped.
		return (Collection<V>) WeakRefUnwrapper.wrap(delegate.values());
	}

	public Set<Entry<K, V>> entrySet() {
		throw new UnsupportedOperationException("EntrySet is not supported here");
	}

	public int size() {
		return delegate.size();
	}

	public boolean isEmpty() {
		return delegate.isEmpty();
	}

	public boolean containsKey(Object key) {
		return delegate.containsKey(key);
	}

	public boolean containsValue(Object value) {
		checkEntries();
		for (Object next : values()) {
       // The identity test lets a null argument match elements whose values have been collected.
       if ((next != null && next.equals(value)) || (next == value)) {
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
			// After the reference is cleared here, the entry it belonged to is already gone from
			// the delegate, so checkEntries has nothing left to remove for it.
			removedWeakReference.clear();
		}
		return removedValue;
	}

	public void putAll(Map<? extends K, ? extends V> m) {
		throw new UnsupportedOperationException("Cannot put all here");
	}

	public void clear() {
		delegate.clear();
	}

	/**
	 * The set is the TreeMap's own key view, not a copy, so removing keys through it removes
	 * entries from this map.
	 */
	public Set<K> keySet() {
		return delegate.keySet();
	}

    /**
     * Skips the purge and returns the stored WeakReference itself, or null when the key is absent.
     */
    public WeakReference<V> getRef(K key) {
		return delegate.get(key);
	}

	/**
	 * Synchronized so that two threads cannot drain the queue at the same time. The delegate
	 * TreeMap is not guarded by this lock for other operations.
	 */
	private synchronized void checkEntries() {

		Reference<? extends V> ref = _refQueue.poll();
		while (ref != null) {
			K key = ((KeyedWeakReference<K,? extends V>) ref).getKey();
			// Uses an identity comparison so that an entry re-put under the same key after the old
			// value was cleared keeps its newer reference. Only the stale reference's own mapping
			// is removed.
			if (delegate.get(key) == ref) {
				delegate.remove(key);
			}
			ref = _refQueue.poll();
		}
	}

    /**
     * Forwards every call to the wrapped object, replacing Reference results with their referents
     * and wrapping returned iterators so that next() unwraps too.
     */
    private static class WeakRefUnwrapper implements InvocationHandler {
        private final Object _object;

        private WeakRefUnwrapper(Object object) {
            _object = object;
        }

        public static Object wrap(Object obj) {
            List<Class<?>> interfaces = new ArrayList<Class<?>>();

            Class<?> clazz = obj.getClass();
            // Gathers the interfaces declared directly on the class and on each superclass, so the
            // proxy can be cast to any of them, for example Collection for the TreeMap values
            // view.
            while (clazz != null) {
                for (int i = 0; i < clazz.getInterfaces().length; ++i) {
                    interfaces.add(clazz.getInterfaces()[i]);
                }
                clazz = clazz.getSuperclass();
            }
            Class<?>[] implemented = interfaces.toArray(new Class[interfaces.size()]);
            return Proxy.newProxyInstance(obj.getClass().getClassLoader(), implemented, new WeakRefUnwrapper(obj));
        }

        public Object invoke(Object proxy, Method method, Object[] args) {
            Object value;
            try {
                // Void methods such as Iterator.remove are passed straight through, with no result
                // to unwrap.
                if (method.getReturnType().equals(Void.TYPE)) {
                    return invoke(method, args);
                } else {
                    value = invoke(method, args);
                    if (value instanceof java.lang.ref.Reference) {
                      return ((java.lang.ref.Reference) value).get();
                    } else if (value instanceof Iterator) {
                      return wrap(value);
                    } else {
                      return value;
                    }
                }
            } catch (InvocationTargetException e) {
                // The underlying exception is logged here. The RuntimeException that is thrown
                // carries only the message, without the cause.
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

	/** Subclass of <code>WeakReference</code> to remember the key for the reference. */
	protected static class KeyedWeakReference<X,Y> extends WeakReference<Y> {
		/** The key */
		private final X _key;
		/**
		 * Constructor to create the reference and remember the key.
		 *
		 * @param key The key into our map.
		 * @param ref The referenced object to be wrapped.
		 * @param queue The reference queue to associate with this reference.
		 */
		public KeyedWeakReference(X key, Y ref, ReferenceQueue<Y> queue) {
			// Registering with the map's queue is what makes this reference show up in
			// checkEntries once the garbage collector clears it, and the stored key then locates
			// the entry to delete.
			super(ref, queue);
			_key = key;
		}

		/**
		 * Accessor for the key that identifies this object in the weak reference map.
		 *
		 * @return The key from the map with which this reference is associated.
		 */
		public X getKey() {
			return _key;
		}
	}

  static Class weakRefValueMapClass;
  /**
   * Computed lazily and cached. The component type of an empty WeakRefValueMap array is
   * WeakRefValueMap itself.
   */
  private static Class weakRefValueMapClass() {
    Class c = weakRefValueMapClass;
    if (c != null) {
      return c;
    } else {
      return weakRefValueMapClass = new WeakRefValueMap[0]
        .getClass()
        .getComponentType();
    }
}

}
