package com.lorvoria.editlive.common;

public class CustomTagBehaviour {

    /**
     * Package-private; defaults to false, so tags do not break out unless set.
     */
    boolean _breakOut;

    public CustomTagBehaviour() {
        super();
    }

    /**
     * Sets the break out mode boolean.
     * @param b whether to break out of an inline tag
     */
    public void setBreakOutOfInlineTag(boolean b) {
        _breakOut = b;
    }

    public boolean isBreakOutOfInlineTag() {
        return _breakOut;
    }

}
