package com.lorvoria.version.java;

/**
 * <p>
 * Java version factory.
 * </p>
 */
public interface JavaVersions {

	/**
	 * Construct a new java version instance.
	 * 
	 * @return a new java version instance. Never null.
	 */
	JavaVersion nu();

}
