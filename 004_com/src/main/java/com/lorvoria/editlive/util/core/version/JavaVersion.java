/*
 * A read-only view of a JVM vendor plus its major, minor, patch and build numbers.
 */
package com.lorvoria.editlive.util.core.version;

public interface JavaVersion {
  public Vendor vendor();
  public int major();
  public int minor();
  public int patch();
  public int build();
}
