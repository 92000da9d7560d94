package com.lorvoria.version;

/**
 * <p>
 * Java VM / OS vendor.
 * </p>
 */
public interface Vendor {

	/**
	 * These are matched against the running VM's vendor text, ignoring case.
	 */
	final static Vendor SUN = new DefaultVendor("Sun Microsystems Inc.");

	final static Vendor IBM = new DefaultVendor("IBM Corporation");
	
	final static Vendor APPLE = new DefaultVendor("Apple Inc.");
	
	/**
	 * <p>
	 * Retrieve the vendor.
	 * </p>
	 * 
	 * @return the vendor. Never null.
	 */
	String v();
	
}
