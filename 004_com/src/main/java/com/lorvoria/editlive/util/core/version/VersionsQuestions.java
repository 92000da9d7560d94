/*
 * Queries on a JavaVersion: equality or at-least checks. The full forms take vendor, patch and
 * build; the short forms take only major and minor.
 */
package com.lorvoria.editlive.util.core.version;

public interface VersionsQuestions {
  public boolean equalOrGreater(final JavaVersion version, final Vendor vendor, final int major, final int minor, final int patch, final int build);
  public boolean equal(final JavaVersion version, final Vendor vendor, final int major, final int minor, final int patch, final int build);
  public boolean equalOrGreater(final JavaVersion version, final int major, final int minor);
  public boolean equal(final JavaVersion version, final int major, final int minor);
}
