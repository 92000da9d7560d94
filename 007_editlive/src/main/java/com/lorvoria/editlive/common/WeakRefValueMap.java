/*
 * Sorted map whose values are held only through weak references, so entries go away once their
 * values are otherwise unreachable. put wraps each value in a WeakValueReference that remembers
 * its key and is registered on a shared queue. A daemon RemovalThread, one per map, takes
 * collected references off that queue and removes their keys under the map's lock. get unwraps the
 * references directly, and values does so through a dynamic proxy that also unwraps what its
 * iterators return.
 */
package com.lorvoria.editlive.common;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public class WeakRefValueMap extends TreeMap {
    private final ReferenceQueue referenceQueue = new ReferenceQueue();


    public WeakRefValueMap() {
        super();
        // The thread starts in the constructor and refers to the map only weakly, so it does not
        // keep the map alive.
        RemovalThread removalThread = new RemovalThread(referenceQueue,
                                                        this);
        removalThread.start();
    }

    public WeakRefValueMap(Map map) {
        this();
        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            put(key,
                map.get(key));
        }
    }

    public synchronized Object put(Object key,
                                   Object value) {
        // As a TreeMap, keys need a natural ordering or a ClassCastException follows. The returned
        // previous entry is the stored WeakValueReference, not the old value.
        return super.put(key,
                         new WeakValueReference(key,
                                                value,
                                                referenceQueue));
    }

    public synchronized Object get(Object key) {
        WeakReference ref = (WeakReference)super.get(key);
        // A collected value whose entry the thread has not yet removed reads as null, the same as
        // a missing key.
        return ref != null ? ref.get() : null;
    }


    public Collection values() {
        // The proxy turns Reference results into their referents and rewraps returned iterators,
        // so iterating yields values, or null for ones already collected.
        return (Collection)WeakRefUnwrapper.wrap(super.values());
    }


    private static class RemovalThread extends Thread {
        private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.xml.WeakRefValueMap.RemovalThread");
        private ReferenceQueue queue;
        private WeakReference mapRef;

        public RemovalThread(ReferenceQueue queue,
                             Map map) {
            this.queue = queue;
            // The map's own weak reference is registered on the same queue. When the map is
            // collected, queue.remove returns it, nothing is removed because it is not a
            // WeakValueReference, and the loop then sees null and ends.
            mapRef = new WeakReference(map,
                                       queue);
            // A daemon thread does not keep the JVM running.
            setDaemon(true);
        }

        public void run() {
            while (mapRef.get() != null) {
                try {
                    // Blocks until the collector enqueues a reference.
                    Reference ref = queue.remove();
                    Map map = (Map)mapRef.get();
                    if (map != null && ref instanceof WeakValueReference) {
                        // Locking the map matches the synchronized put and get, so a removal does
                        // not interleave with them.
                        synchronized (map) {
                            map.remove(((WeakValueReference)ref).getKey());
                        }
                    }
                } catch(InterruptedException ex) {
                } catch(Exception ex) {
                    // Other failures are logged at debug level and the loop keeps running.
                    log.debug("Caught exception while removing entry from weak value map.",
                              ex);
                }
            }
        }
    }


    protected static class WeakValueReference extends WeakReference {
        private Object key;

        public WeakValueReference(Object key,
                                  Object value,
                                  ReferenceQueue queue) {
            super(value,
                  queue);
            // The key is held strongly so the entry can still be located after its value is gone.
            this.key = key;
        }

        public Object getKey() {
            return key;
        }
    }


    private static class WeakRefUnwrapper implements InvocationHandler {
        private static final Log log = LogFactory.getLog("com.lorvoria.editlive.common.WeakRefValueMap.WeakRefUnwrapper");
        private Object target;

        public static Object wrap(Object object) {
            List interfaces = new ArrayList();
            Class cls = object.getClass();
            // Collects the interfaces declared by the class and by every superclass, so the proxy
            // can stand in for the collection under those types.
            while (null != cls) {
                for (int i = 0; i < cls.getInterfaces().length; i++) {
                    log.debug(cls.getInterfaces()[i]);
                    interfaces.add(cls.getInterfaces()[i]);
                }
                cls = cls.getSuperclass();
            }
            Class[] cls1 = (Class[])interfaces.toArray(new Class[interfaces.size()]);
            return Proxy.newProxyInstance(object.getClass().getClassLoader(),
                                          cls1,
                                          new WeakRefUnwrapper(object));
        }

        private WeakRefUnwrapper(Object target) {
            this.target = target;
        }

        public Object invoke(Object proxy,
                             Method method,
                             Object[] args) throws Throwable {
            // A void method's result is returned as is, with no unwrapping.
            if (method.getReturnType().equals(Void.TYPE)) {
                return invokeTarget(method,
                                    args);
            } else {
                Object obj = invokeTarget(method,
                                          args);
                if (obj instanceof Reference) {
                    return ((Reference)obj).get();
                } else if (obj instanceof Iterator) {
                    // Iterators are wrapped again so that the references returned by next are
                    // unwrapped too.
                    return wrap(obj);
                } else {
                    return obj;
                }
            }
        }

        private Object invokeTarget(Method method,
                                    Object[] args) throws Throwable {
            return method.invoke(target,
                                 args);
        }
    }
}
