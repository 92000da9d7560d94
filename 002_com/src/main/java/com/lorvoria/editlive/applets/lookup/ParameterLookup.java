package com.lorvoria.editlive.applets.lookup;

/**
 * This interface facilitates the way the parameters will be looked up.
 */
public interface ParameterLookup {

    /**
     * Returns the parameter's value.
     *
     * @param key parameter name
     * @return parameter's value
     */
    public String lookup(String key);
}
