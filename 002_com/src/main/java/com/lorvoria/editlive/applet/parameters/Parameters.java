package com.lorvoria.editlive.applet.parameters;

/**
 * Read-only access to named string parameters. Each kind of read has an overload that takes a
 * default, which is returned when the name is absent. Use that overload, or check exists first, to
 * read an optional parameter. The value forms are a single string, a list of values split out of
 * one parameter, and a boolean.
 */
public interface Parameters {

	/**
	 * Does the specified parameter exist?
	 *
	 * @param name The parameter name to get a value for.
	 * @return <code>true</code> if the parameter exists, <code>false</code> otherwise.
	 */
	boolean exists(String name);

	/**
	 * Get the specified parameter.
	 *
	 * @param name The parameter name to get a value for.
	 * @return A string containing the parameter value.
	 */
	String get(String name);

	/**
	 * Get the specified parameter, or a default if it does not exist.
	 *
	 * @param name The parameter name to get a value for.
	 * @param defaultValue The default to use if the parameter does not exist.
	 * @return A string containing the parameter value, or the default.
	 */
	String getOr(String name, String defaultValue);

	/**
	 * Get the list of values specified for the parameter (e.g. <tt>images=cats.jpg,dogs.jpg,people.jpg</tt>)
	 *
	 * @param name The parameter name to get values for.
	 * @return An array of values for the parameter.
	 */
	String[] getArray(String name);

	/**
	 * Get the list of values specified for the parameter, or a default if it does not exist.
	 *
	 * @param name The parameter name to get values for.
	 * @param defaultValue The default value to use if the parameter does not exist.
	 * @return An array of values for the parameter.
	 * @see #getArray(String)
	 */
	String[] getArray(String name, String defaultValue);

	/**
	 * Get the specified parameter as a boolean.
	 *
	 * @param name The parameter name to get a boolean for.
	 * @return A boolean value for the parameter.
	 */
	boolean getBoolean(String name);

	/**
	 * Get the specified parameter as a boolean, or a default if it does not exist.
	 *
	 * @param name The parameter name to get a boolean for.
	 * @param defaultValue The default value to use if the parameter does not exist.
	 * @return A boolean value for the parameter.
	 */
	boolean getBoolean(String name, boolean defaultValue);

}
