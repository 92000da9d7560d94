/*
 * Unchecked exception thrown by ImmutableAttributeSet's mutators, which always reports one fixed
 * message.
 */
package com.lorvoria.editlive.java2.editor.attributes.immutable;

public final class ImmutableException extends RuntimeException {
        
    private static final long serialVersionUID = 5177589329085732844L;

    @Override
    public String getMessage() {
        return "I am immutable.  You cannot subvert my pureness";
    }
}
