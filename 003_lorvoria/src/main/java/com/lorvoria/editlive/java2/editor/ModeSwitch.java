package com.lorvoria.editlive.java2.editor;

/**
 * The ModeSwitch is a mutable wrapper around a EditMode.
 *
 * The mutable wrapper can be useful when we pass 'state' such as the current view mode around and want client code
 * to be aware of view mode changes.
 */
public final class ModeSwitch {
    /**
     * The mode must not be null, since every method dereferences it.
     */
    public ModeSwitch(EditMode mode) {
        this.mode = mode;
    }

    public boolean isDesign() {
        return mode.isDesign();
    }

    public boolean isCode() {
        return mode.isCode();
    }

    /**
     * Flips between CODE and DESIGN.
     */
    public void toggle() {
        mode = mode.opposite();
    }

    public void setMode(EditMode newMode) {
        this.mode =  newMode;
    }

    private EditMode mode;
}
