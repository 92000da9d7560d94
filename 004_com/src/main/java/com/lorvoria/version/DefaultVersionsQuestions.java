/*
 * Answers version questions about a JavaVersion: an optional vendor match, then a part-by-part
 * test of major, minor, patch and build, where a wanted part of -1 is skipped. The two-argument
 * forms pass a null vendor and -1 for patch and build, so only major and minor count.
 */
package com.lorvoria.version;

import com.lorvoria.version.java.JavaVersion;

public final class DefaultVersionsQuestions implements VersionsQuestions {

	/**
	 * The set parts are compared in order, the first that differs deciding: against 1.6.0_10,
	 * major 1 and minor 5 pass, and against 2.0 they pass too because 2 is above 1.
	 */
	public boolean equalOrGreater(JavaVersion version, Vendor vendor, int major, int minor, int patch, int build) {
		// The vendor check comes first, so a vendor mismatch gives false whatever the numbers.
		if (!vendor(version, vendor)) return false;
		int[] actual = {version.major(), version.minor(), version.patch(), version.build()};
		int[] wanted = {major, minor, patch, build};
		for (int i = 0; i < wanted.length; i++) {
			if (set(wanted[i]) && actual[i] != wanted[i]) return actual[i] > wanted[i];
		}
		// Reached when every set part equals the version's, or when no part is set.
		return true;
	}

	public boolean equal(JavaVersion version, Vendor vendor, int major, int minor, int patch, int build) {
		return vendor(version, vendor)
				&& (!set(major) || version.major() == major)
				&& (!set(minor) || version.minor() == minor)
				&& (!set(patch) || version.patch() == patch)
				&& (!set(build) || version.build() == build);
	}

	public boolean equalOrGreater(JavaVersion version, int major, int minor) {
		return equalOrGreater(version, null, major, minor, -1, -1);
	}

	public boolean equal(JavaVersion version, int major, int minor) {
		return equal(version, null, major, minor, -1, -1);
	}

	private boolean vendor(JavaVersion version, Vendor vendor) {
		// A null vendor accepts any version; otherwise the version's own vendor equals decides.
		return vendor == null || version.vendor().equals(vendor);
	}

	private boolean set(int major) {
		return major != -1;
	}

}
