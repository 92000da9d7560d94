package com.lorvoria.editlive.applets.parameters;

/**
 * An abstract representation of a method for obtaining parameters.
 */
public interface ParameterSource {
    
    /**
     * Looks up one parameter by name; behaviour for an absent name is left to implementations.
     */
    String getParameter(String name);
    
}
