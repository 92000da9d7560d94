/*
 * Two editor modes with a boolean mapping: true means CODE, false means DESIGN, which is also the
 * default.
 */
package com.lorvoria.editlive.applets.enums;

public enum Mode {
    DESIGN,
    CODE;

    public static final Mode DEFAULT = DESIGN;

    public boolean toBoolean() {
        return this == CODE;
    }

    public static Mode fromBoolean(boolean b) {
        return b ? CODE : DESIGN;    
    }
}
