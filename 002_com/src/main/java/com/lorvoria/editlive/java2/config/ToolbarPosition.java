package com.lorvoria.editlive.java2.config;

import com.lorvoria.enums.Labeled;

/**
 * Where the toolbars show, as the configuration's toolbars display setting names it.
 */
public enum ToolbarPosition implements Labeled {
    DEFAULT("default"),
    floating("floating");

    private final String label;

    ToolbarPosition(final String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
