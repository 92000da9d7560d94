/*
 * Builds a JavaVersion from the running VM's vendor and version system properties, splitting the
 * version string on dots, underscores and dashes into up to four numeric parts.
 */
package com.lorvoria.version.java;

import com.lorvoria.editlive.javainternals.SystemProperties;
import com.lorvoria.version.DefaultVendor;
import com.lorvoria.version.Vendor;

import java.util.StringTokenizer;

public final class DefaultJavaVersions implements JavaVersions {

	/** flag to indicate that a part of the version was not set */
	private final static int NOT_SET = -1;
	
	public JavaVersion nu() {
		String pvendor = SystemProperties.javaVendor();
		String pversion = SystemProperties.javaVersion();
		return nu(pvendor, pversion);
	}

	private JavaVersion nu(String pvendor, String pversion) {
		Vendor vendor = vendor(pvendor);
		int[] v = version(pversion);
		return new DefaultJavaVersion(vendor, v[0], v[1], v[2], v[3]);
	}

	private Vendor vendor(String v) {
		return new DefaultVendor(v);
	}

	private int[] version(String version) {
		// Parts missing from the string stay 0, not -1: "1.6" gives 1, 6, 0, 0.
		int[] r = new int[4];
		StringTokenizer st = new StringTokenizer(version, "._-");
		for (int i = 0; i < 4 && st.hasMoreTokens(); i++) r[i] = part(st);
		return r;
	}

	private int part(StringTokenizer st) {
		try {
			String s = st.nextToken();
			int r = Integer.parseInt(s); 
			return r;
		}
		catch (NumberFormatException e) {
			return NOT_SET;
		}
	}

}
