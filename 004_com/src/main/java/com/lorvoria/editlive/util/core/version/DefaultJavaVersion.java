/*
 * Holds a vendor and four version numbers in final fields, which are read only through the
 * accessors.
 */
package com.lorvoria.editlive.util.core.version;

public final class DefaultJavaVersion implements JavaVersion {
  final Vendor vendor;
  /**
   * A component can be -1 when DefaultJavaVersions found a non-numeric token, or 0 when the
   * version string had fewer parts.
   */
  final int major, minor, patch, build;
  public DefaultJavaVersion(final Vendor vendor, final int major, final int minor, final int patch, final int build) {
    this.vendor = vendor;
    this.major = major;
    this.minor = minor;
    this.patch = patch;
    this.build = build;
  }
  public Vendor vendor() { return vendor; }
  public int major() { return major; }
  public int minor() { return minor; }
  public int patch() { return patch; }
  public int build() { return build; }
}
