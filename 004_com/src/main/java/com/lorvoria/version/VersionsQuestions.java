package com.lorvoria.version;

import com.lorvoria.version.java.JavaVersion;

/**
 * Version checks on a JavaVersion. Parts given as -1 are skipped. equalOrGreater compares the
 * remaining parts in order, the first that differs deciding; equal compares each separately. For
 * 1.6.0_10, equalOrGreater with major 1 and minor 5 is true, and equal with major 1 and minor 6 is
 * true. A part the version itself reports as -1 counts as below any set part.
 */
public interface VersionsQuestions {

	/**
	 * <p>
	 * Test the version of <pre>version</pre> against the given vendor and version parts. A version
	 * value of -1 indicates that the version number is not to be used in the test.
	 * </p>
	 * 
	 * @param version the version to test. Must not be null.
	 * @param vendor vendor info to check against. Can be null. If null, the vendor test is ignored.
	 * @param major major part to check against or -1 if not to check against.
	 * @param minor minor part to check against or -1 if not to check against.
	 * @param patch patch part to check against or -1 if not to check against.
	 * @param build build part to check against or -1 if not to check against.
	 * @return true if the version under test is equal or greater than the tested versions.
	 */
	boolean equalOrGreater(JavaVersion version, Vendor vendor, int major, int minor, int patch, int build);

	/**
	 * <pre>equal</pre> is the same as {@link #equalOrGreater(JavaVersion, Vendor, int, int, int, int)} but the versions must be exactly equal to return a positive response. 
	 */
	boolean equal(JavaVersion version, Vendor vendor, int major, int minor, int patch, int build);
	
	/**
	 * <p>{@link #equalOrGreater(JavaVersion, Vendor, int, int, int, int)} with the vendor and
	 * patch/build parts marked as not to be used in the test. 
	 */
	boolean equalOrGreater(JavaVersion version, int major, int minor);

	/**
	 * <p>{@link #equal(JavaVersion, Vendor, int, int, int, int)} with the vendor and
	 * patch/build parts marked as not to be used in the test. 
	 */
	boolean equal(JavaVersion version, int major, int minor);
	
}
