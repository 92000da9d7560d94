/*
 * Exposes the MathML point size, DPI and default image format from an XMLConfig, delegating to the
 * config on each call instead of holding copies.
 */
package com.lorvoria.editlive.java2.editor.mathml;

import com.lorvoria.editlive.java2.config.XMLConfig;

/**
 * Class that wraps all the option data passed into the MathImageRenderer.
 */
public final class MathImageOptions {
    private final XMLConfig config;
    
    public MathImageOptions(XMLConfig config) {
        this.config = config;
    }

    public final int getPointSize() {
        return config.mathml_pointSize();
    }

    public final int getDpi() {
        return config.mathml_dpi();
    }

    public final String getDefaultFormat() {
        return config.mathml_defaultFormat();
    }

}
