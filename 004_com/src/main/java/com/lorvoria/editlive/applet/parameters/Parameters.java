package com.lorvoria.editlive.applet.parameters;

/**
 * Base interface for applet parameters.
 */
public interface Parameters {

	/**
	 * Checks for the existence of the given parameter
	 * 
	 * @param key the parameter name
	 */
	public boolean exists(final String key);

	/**
	 * Gets the given parameter as a String
	 * 
	 * @param key the parameter name
	 */
	public String get(final String key);	
	
	/**
	 * Gets the given parameter as an array of Strings.
	 * 
	 * @param key the parameter name
	 */
	public String[] getArray(final String key);
	
	/**
	 * Gets the given parameter as an array of Strings.
	 * 
	 * @param key the parameter name
	 */
	public String[] getArray(final String key, final String defaultVal);
	
	/**
	 * Gets the given parameter as boolean.
	 * 
	 * @param key the parameter name
	 */
	public boolean getBoolean(final String key);
	
	/**
	 * Gets the given parameter as boolean.
	 * 
	 * @param key the parameter name
	 */
	public boolean getBoolean(final String key, final boolean defaultBool);
}
