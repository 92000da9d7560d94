package com.lorvoria.edu.emory.mathcs.backport.java.util.concurrent;

import java.util.Map;

/**
 * A {@link java.util.Map} providing additional atomic 
 * <tt>putIfAbsent</tt>, <tt>remove</tt>, and <tt>replace</tt> methods.
 * Memory consistency effects:  As with other concurrent collections,
 * actions in a thread prior to placing an object into a 
 * <tt>ConcurrentMap</tt> as a key or value
 * <i>happen-before</i>
 * actions subsequent to the access or removal of that object from
 * the <tt>ConcurrentMap</tt> in another thread.
 *      
 */
public interface ConcurrentMap extends Map {

    /**
     * If the specified key is not already associated
     * with a value, associate it with the given value.
     * This is equivalent to
     *  <pre>
     *   if (!map.containsKey(key))
     *       return map.put(key, value);
     *   else
     *       return map.get(key);</pre>
     * except that the action is performed atomically.
     * @param key key with which the specified value is to be associated.
     * @param value value to be associated with the specified key.
     * @return previous value associated with specified key, or <tt>null</tt>
     *         if there was no mapping for key. 
     *
     * @throws NullPointerException if the specified key or value is null,
     *         and this map does not permit null keys or values
     * @throws IllegalArgumentException if some property of the specified key
     *         or value prevents it from being stored in this map.
     *
     */
    public Object putIfAbsent(Object key, Object value);

    /**
     * Remove entry for key only if currently mapped to given value.
     * Acts as 
     *  <pre>
     *  if ((map.containsKey(key) && map.get(key).equals(value)) {
     *      map.remove(key);
     *      return true;
     *  } else return false;</pre>
     * except that the action is performed atomically.
     * @param key key with which the specified value is associated.
     * @param value value expected to be associated with the specified key.
     * @return <tt>true</tt> if the value was removed
     *
     * @throws NullPointerException if the specified key is null
     *         and this map does not permit null keys, or the
     *         specified value is null and this map does not permit
     *         null values
     *         (optional).
     */
    public boolean remove(Object key, Object value);

    /**
     * Replace entry for key only if currently mapped to given value.
     * This is equivalent to
     *  <pre>
     *  if ((map.containsKey(key) && map.get(key).equals(oldValue)) {
     *      map.put(key, newValue);
     *      return true;
     *  } else return false;</pre>
     * except that the action is performed atomically.
     * @param key key with which the specified current value is associated.
     * @param oldValue value expected to be associated with the specified key.
     * @param newValue value to be associated with the specified key.
     * @return <tt>true</tt> if the value was replaced
     *
     * @throws NullPointerException if the specified key or values are null,
     *         and this map does not permit null keys or values.
     * @throws IllegalArgumentException if some property of the specified key
     *         or values prevents it from being stored in this map.
     *
     */
    public boolean replace(Object key, Object oldValue, Object newValue);

    /**
     * Replace entry for key only if currently mapped to some value.
     * This is equivalent to
     *  <pre>
     *  if ((map.containsKey(key)) {
     *      return map.put(key, value);
     *  } else return null;</pre>
     * except that the action is performed atomically.
     * @param key key with which the specified value is associated.
     * @param value value to be stored as the value associated with the
     * specified key.
     * @return previous value associated with specified key,
     * or <tt>null</tt> if there was no mapping for the key.
     *
     * @throws NullPointerException if the specified key is null
     *         and this map does not permit null keys, or the
     *         specified value is null and this map does not permit
     *        null values
     *         (optional).
     */
    public Object replace(Object key, Object value);

 }
