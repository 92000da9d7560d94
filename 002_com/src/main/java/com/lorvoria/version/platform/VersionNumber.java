/*
 * Four-part version value (major.minor.patch.build) whose components the of factory checks to be
 * non-negative. Every ordering query builds a second VersionNumber and hands both to
 * VersionComparator, which compares their toList sequences component by component, major first.
 */
package com.lorvoria.version.platform;

import com.lorvoria.version.util.Preconditions;
import com.lorvoria.version.util.VersionComparator;

import java.util.Arrays;
import java.util.List;

public final class VersionNumber {

    private int major;
    private int minor;
    private int patch;
    private int build;

    private VersionNumber(int _major, int _minor, int _patch, int _build) {
        major = _major;
        minor = _minor;
        patch = _patch;
        build = _build;
    }

    /**
     * A negative component throws IllegalArgumentException naming the first offending component.
     */
    public static VersionNumber of(int major, int minor, int patch, int build) {
        Preconditions.requireNonNegative("major", major);
        Preconditions.requireNonNegative("minor", minor);
        Preconditions.requireNonNegative("patch", patch);
        Preconditions.requireNonNegative("build", build);

        return new VersionNumber(major, minor, patch, build);
    }

    public List<Integer> toList() {
      return Arrays.asList(major, minor, patch, build);
    }

    @Override
    public String toString() {
        return "" + major + "." + minor + "." + patch + "." + build;
    }

    // Constant hash; equality is decided component-wise by VersionComparator
    @Override
    public int hashCode() {
        return 42;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VersionNumber && VersionComparator.compare(this, (VersionNumber)other).isEqual();
    }

    // The patch component of the compared version is always 0
    public Ordering compareWith(final int major, final int minor, final int build) {
        return VersionComparator.compare(this, VersionNumber.of(major, minor, 0, build));
    }

    public boolean isAtLeast(final int major, final int minor) {
        return compareWith(major, minor, 0).isGreaterOrEqual();
    }

    public boolean isJava6AtLeast(final int build) {
        return compareWith(1, 6, build).isGreaterOrEqual();
    }

    private VersionNumber truncateToMinor() {
        return VersionNumber.of(major, minor, 0, 0);
    }

    public Ordering compareMajorMinor(int major, int minor) {
        final VersionNumber other = VersionNumber.of(major, minor, 0, 0);
        return VersionComparator.compare(this.truncateToMinor(), other.truncateToMinor());
    }

    /**
     * True when the update (the build of a version such as 1.6.0_23) is the given one.
     */
    public boolean matchesUpdate(final int update) {
        return build == update;
    }

    public boolean isAtLeastUpdate(final int update) {
        return build >= update;
    }

}
