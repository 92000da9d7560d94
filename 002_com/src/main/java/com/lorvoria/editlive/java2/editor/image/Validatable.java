/*
 * A single-method contract in which valid() reports a boolean check on the implementer.
 */
package com.lorvoria.editlive.java2.editor.image;

public interface Validatable {
    boolean valid();
}
