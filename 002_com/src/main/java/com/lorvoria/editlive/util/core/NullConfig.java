/*
 * An EditorConfig that answers every item lookup with an empty string and throws
 * UnsupportedOperationException for both HTML filter settings.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.editlive.java2.config.EditorConfig;

public final class NullConfig implements EditorConfig {
    @Override
    public String getItem(String key) {
        return "";
    }

    @Override
    public boolean htmlFilter_uppercaseTags() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean htmlFilter_outputXHTML() {
        throw new UnsupportedOperationException();
    }
}
