package com.lorvoria.editlive.java2.editor;

/**
 * This enum represents the two different edit modes the editor supports.
 */
public enum EditMode {
    /**
     * Source code edit mode
     */
    CODE,
    /**
     * WYSIWYG edit mode
     */
    DESIGN;

    /**
     * @return true iff this mode represents source code editing mode
     */
    public boolean isCode() {
        return (this == CODE);
    }

    /**
     * @return true iff this mode represents WYSIWYG editing mode
     */
    public boolean isDesign() {
        return (this == DESIGN);
    }

    /**
     * @return The alternate edit mode, i.e. CODE if this is DESIGN, or
     * DESIGN if this is CODE
     */
    public EditMode opposite() {
        // With only two constants, applying opposite twice always returns the original mode.
        return (this == CODE) ? DESIGN : CODE;
    }
}
