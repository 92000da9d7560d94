package com.lorvoria.version.java;

import com.lorvoria.version.Vendor;

/**
 * <p>
 * Representation of a java version.
 * </p>
 */
public interface JavaVersion {
	
	/**
	 * <p>
	 * Retrieve the version vendor.
	 * </p>
	 * 
	 * @return a version vendor, never null.
	 */
	Vendor vendor();
	
	/**
	 * <p>
	 * Retrieve the major version.
	 * </p>
	 * 
	 * @return the major version. -1 indicates that the major version has not been set.
	 */
	int major();
	
	/**
	 * <p>
	 * Retrieve the minor version.
	 * </p>
	 * 
	 * @return the minor version. -1 indicates that the minor version has not been set.
	 */
	int minor();

	/**
	 * <p>
	 * Retrieve the patch version.
	 * </p>
	 * 
	 * @return the patch version. -1 indicates that the patch version has not been set.
	 */
	int patch();

	/**
	 * <p>
	 * Retrieve the build version.
	 * </p>
	 * 
	 * @return the build version. -1 indicates that the build version has not been set.
	 */
	int build();

}
