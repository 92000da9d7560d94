/*
 * Builds a JavaVersion for the running JVM from the java.vendor and java.version system
 * properties. The vendor text is lower-cased into a DefaultVendor, and the version string is split
 * into up to four integers.
 */
package com.lorvoria.editlive.util.core.version;

import java.util.StringTokenizer;

public final class DefaultJavaVersions implements JavaVersions {
  private static final int NOT_SET = -1;
  public JavaVersion nu() {
    final String pvendor = property("java.vendor");
    final String pversion = property("java.version");
    return nu(pvendor, pversion);
  }
  private JavaVersion nu(final String pvendor, final String pversion) {
    final Vendor vendor = vendor(pvendor);
    final int[] v = version(pversion);
    return new DefaultJavaVersion(vendor, v[0], v[1], v[2], v[3]);
  }
  private String property(String property) {
    return System.getProperty(property);
  }
  private Vendor vendor(final String v) {
    final String lower = v.toLowerCase();
    return new DefaultVendor(lower);
  }
  private int[] version(final String version) {
    final int[] r = new int[4];
    // Splits on '.', '_' and '-'. For example, "1.6.0_26-b03" gives 1, 6, 0, 26 and drops "b03"
    // because only four tokens are read. Parts that are missing stay 0, and a non-numeric token
    // becomes NOT_SET (-1).
    StringTokenizer st = new StringTokenizer(version, "._-");
    for (int i = 0; i < 4 && st.hasMoreTokens(); i++) {
      r[i] = part(st);
    }
    return r;
  }
  private int part(final StringTokenizer st) {
    try {
      final String s = st.nextToken();
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return NOT_SET;
    }
  }
}
