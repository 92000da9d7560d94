package com.lorvoria.version.java;

import com.lorvoria.version.Vendor;

/**
 * An immutable Java version: vendor plus the four numeric parts DefaultJavaVersions reads from the
 * version text. A part is -1 when it was not set.
 */
public final class DefaultJavaVersion implements JavaVersion {
	private final Vendor vendor;
	private final int major;
	private final int minor;
	private final int patch;
	private final int build;

	public DefaultJavaVersion(final Vendor vendor, final int major, final int minor, final int patch, final int build) {
		this.vendor = vendor;
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.build = build;
	}

	public Vendor vendor() {
		return vendor;
	}

	public int major() {
		return major;
	}

	public int minor() {
		return minor;
	}

	public int patch() {
		return patch;
	}

	public int build() {
		return build;
	}

	public boolean equals(final Object o) {
		if (!(o instanceof JavaVersion)) {
			return false;
		}
		final JavaVersion v = (JavaVersion) o;
		return major == v.major() && minor == v.minor() && patch == v.patch() && build == v.build()
				&& (vendor == null ? v.vendor() == null : v.vendor() != null && vendor.v().equals(v.vendor().v()));
	}

	public int hashCode() {
		return ((major * 31 + minor) * 31 + patch) * 31 + build;
	}

	/** Reads as "vendor major.minor.patch_build", the build part only when set. */
	public String toString() {
		final StringBuffer b = new StringBuffer();
		if (vendor != null) {
			b.append(vendor.v()).append(' ');
		}
		b.append(major).append('.').append(minor).append('.').append(patch);
		if (build >= 0) {
			b.append('_').append(build);
		}
		return b.toString();
	}
}
