/*
 * JVM vendor groups detected from java.vendor; unmatched vendors become UNKNOWN.
 */
package com.lorvoria.version.platform;

public enum JavaVendor {
  SUN, IBM, APPLE, UNKNOWN
}
