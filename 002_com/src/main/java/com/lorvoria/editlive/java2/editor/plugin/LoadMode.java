/*
 * Lists the three plugin load modes, each holding the lowercase label that getLabel returns for
 * the Labeled interface.
 */
package com.lorvoria.editlive.java2.editor.plugin;

import com.lorvoria.enums.Labeled;

public enum LoadMode implements Labeled {
    
    IMMEDIATE("immediate"),
    BACKGROUND("background"),
    LAZY("lazy");
    
    private final String value;
    
    LoadMode(final String value) {
        this.value = value;
    }

    public final String getLabel() {
        return this.value;
    }
}
