package com.lorvoria.editlive.util.core.version;

/**
 * Names a JVM vendor through v(). The constants wrap fixed vendor names in DefaultVendor
 * instances.
 */
public interface Vendor {
  public String v();
  public static final Vendor SUN = new DefaultVendor("Sun Microsystems Inc.");
  public static final Vendor IBM = new DefaultVendor("IBM Corporation");
  public static final Vendor APPLE = new DefaultVendor("Apple Inc.");
}
