package com.lorvoria.editlive.util.core;

import com.lorvoria.editlive.java2.config.Config;

/**
 * A Config that answers every item with an empty string and supports no other queries.
 */
public class DummyConfig implements Config {

    public String getItem(final String sItem) {
        return "";
    }

    /**
     * Only getItem is supported. Use this only where the other queries are never called.
     */
    public boolean isUpperCase() {
        throw new UnsupportedOperationException();
    }

    public boolean isXHTMLOutput() {
        throw new UnsupportedOperationException();
    }
}
