package com.lorvoria.editlive.util.core;

import java.util.Enumeration;

/**
 *
 * Provides an implementation for <code>Enumeration</code> that enumerates over
 * arrays.
 *
 *
 */
public final class ArrayEnumeration implements Enumeration {
   private final Object[] os;
   private int i;

   /**
    * Creates an array enumeration for the specified array <code>os</code>
    */
   public ArrayEnumeration(Object[] os) {
      // Keeps a reference to the array, not a copy, so later changes to it show through.
      this.os = os;
   }

   public boolean hasMoreElements() {
      return i != os.length;
   }

   public Object nextElement() {
      // Once the array is used up, this throws ArrayIndexOutOfBoundsException rather than
      // NoSuchElementException.
      return os[i++];
   }
}
