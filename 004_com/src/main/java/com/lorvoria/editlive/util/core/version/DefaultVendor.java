/*
 * Wraps a vendor name string, which v() returns unchanged.
 */
package com.lorvoria.editlive.util.core.version;

public final class DefaultVendor implements Vendor {
  final String vendor;
  public DefaultVendor(final String vendor) {
    this.vendor = vendor;
  }
  public String v() { return vendor; }
}
