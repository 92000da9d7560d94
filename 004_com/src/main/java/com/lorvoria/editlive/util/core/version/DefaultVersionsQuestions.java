/*
 * Answers whether a JavaVersion equals, or is at least, the wanted components. The two-argument
 * forms delegate with a null vendor and -1 for patch and build, so they check only major and
 * minor.
 */
package com.lorvoria.editlive.util.core.version;

public final class DefaultVersionsQuestions implements VersionsQuestions {
  /**
   * A component of -1 or a null vendor skips that check. Components are compared in order, so
   * version 2.0 passes equalOrGreater(2.0 version, 1, 5) because major 2 is above 1.
   */
  public boolean equalOrGreater(final JavaVersion version, final Vendor vendor, final int major, final int minor, final int patch, final int build) {
    if (!vendor(version, vendor)) return false;
    final int[] actual = {version.major(), version.minor(), version.patch(), version.build()};
    final int[] wanted = {major, minor, patch, build};
    for (int i = 0; i < wanted.length; i++) {
      // The first checked component that differs decides the result. For example, actual 1.6.0_20
      // against wanted 1,6,0,26 reaches build and returns 20 > 26, which is false. If every
      // checked component is equal, the loop finishes and the method returns true.
      if (set(wanted[i]) && actual[i] != wanted[i]) return actual[i] > wanted[i];
    }
    return true;
  }
  public boolean equal(final JavaVersion version, final Vendor vendor, final int major, final int minor, final int patch, final int build) {
    // Each component that is set must match exactly. Components passed as -1 are skipped, so
    // equal(v, null, -1, -1, -1, -1) is true for any version.
    return vendor(version, vendor) && (!set(major) || version.major() == major) && (!set(minor) || version.minor() == minor) && (!set(patch) || version.patch() == patch) && (!set(build) || version.build() == build);
  }
  public boolean equalOrGreater(final JavaVersion version, final int major, final int minor) {
    return equalOrGreater(version, null, major, minor, -1, -1);
  }
  public boolean equal(JavaVersion version, int major, int minor) {
    return equal(version, null, major, minor, -1, -1);
  }
  private boolean vendor(final JavaVersion version, final Vendor vendor) {
    // Compares with the equals method of the version's own Vendor object.
    return vendor == null || version.vendor().equals(vendor);
  }
  private boolean set(final int major) {
    return major != -1;
  }
}
