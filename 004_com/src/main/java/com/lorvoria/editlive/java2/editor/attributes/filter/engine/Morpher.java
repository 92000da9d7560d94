/*
 * Declares a one-argument mapping from any object to another.
 */
package com.lorvoria.editlive.java2.editor.attributes.filter.engine;

public interface Morpher {

    public Object morph(Object o);
}
