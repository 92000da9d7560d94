package com.lorvoria.editlive.java2;

import com.lorvoria.editlive.languages.Languages;

/**
 * A `human-friendly' file filter for XML files.
 */

public class XMLFileFilter extends HTMLFileFilter {

    private static final String[] SUPPORTED = new String[] {"xml"};

    /**
     * @return the extensions supported by this filter
     */
    protected String[] getSupportedExtensions() {
        return SUPPORTED;
    }

    /**
     * @return the localised description of this filter
     */
    public String getDescription() {   
        // Returns a different localised string from the one HTMLFileFilter passes to its
        // superclass constructor.
        return Languages.getString(1095);
    }
}
