/*
 * Contract for finding where two Attr arrays stop agreeing and returning the rest.
 */
package com.lorvoria.editlive.java2.editor.attributes.array.diff;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;

public interface ArrayDiffer {

    Attr[] diff(Attr[] base, Attr[] comparison);

    int first(Attr[] base, Attr[] comparison);

}
