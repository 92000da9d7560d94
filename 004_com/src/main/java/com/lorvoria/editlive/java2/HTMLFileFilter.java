package com.lorvoria.editlive.java2;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.CrossPlatformFileFilter;

/**
 * This File Filter is used by the file chooser dialog to filter all but HTML-type files from
 * the list that is shown
 */

public class HTMLFileFilter extends CrossPlatformFileFilter {

    /**
     * Lower-case entries, compared exactly in acceptExtension, so matching is case-sensitive.
     */
    private static final String[] SUPPORTED = new String[] {"html", "htm", "php", "asp", "jsp"};

    public HTMLFileFilter() {
        super(Languages.getString(332));
    }
    
    /**
     * Check to see if this extension is accepted by this filter
     *
     * @param extension The extension to check
     * @return <code>true</code> if the extension is acceptable, <code>false</code> otherwise
     */
    protected boolean acceptExtension(String extension) {
        // A null extension throws NullPointerException here.
        for (String supportedExtension: SUPPORTED) {
            if (extension.equals(supportedExtension))
                return true;
        }
        return false;
    }
    
    /**
     * @return the extensions supported by this filter
     */
    protected String[] getSupportedExtensions() {
        // Returns the shared array itself, so callers must not modify it or this filter's accepted
        // list changes.
        return SUPPORTED;
    }
}
