package com.lorvoria.editlive.plugins;

import com.lorvoria.editlive.languages.Languages;

/**
 * Simple translator for plugins to allow them to get strings without having to know what
 * resource bundle their resource actually comes from. This is only able to translate strings
 * that have a class belonging to a specific package.
 */
public final class Translator {

    private final Class resourceClass;

    /**
     * Create a new translator which provides strings from the given resource class, and its package. 
     * @param resourceClass the class belonging to the package that contains the strings.
     */
    public Translator(Class resourceClass){
        // Strings are looked up relative to this class rather than to the caller.
        this.resourceClass = resourceClass;
    }

    public String getString(final int key) {
        return Languages.getString(key, resourceClass);
    }

    public String getString(int key, String[] params) {
       // The params are handed to Languages along with the key. Both overloads resolve against the
       // same resourceClass.
       return Languages.getString(key, params, resourceClass);
    }  
}
