package com.lorvoria.version;

/**
 * <p>
 * Vendor information.
 * </p>
 */
public final class DefaultVendor implements Vendor {

	/** the actual vendor */
	final String vendor;
	
	/**
	 * <p>
	 * Construct a vendor instance.
	 * </p>
	 *  
	 * @param vendor vendor type. Must not be null.
	 */
	public DefaultVendor(String vendor) {
		this.vendor = vendor;
	}
	
	public String v() {
		return vendor;
	}

	public String toString() {
		return vendor;
	}
	
	/**
	 * Any Vendor implementation matches when its v() text is equal ignoring case, so differently
	 * cased vendor strings compare equal.
	 */
	public boolean equals(Object obj) {
		return obj instanceof Vendor && vendor.equalsIgnoreCase(((Vendor)obj).v());
	}

}
