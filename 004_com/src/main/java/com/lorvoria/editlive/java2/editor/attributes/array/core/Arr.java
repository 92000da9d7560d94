/*
 * Contract for taking the suffix of an Attr array from an index.
 */
package com.lorvoria.editlive.java2.editor.attributes.array.core;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;

public interface Arr {

    Attr[] tail(Attr[] base, int from);

}
