package com.lorvoria.reflection.methods;

import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Swing's word search within a paragraph (previous or next word from an offset).
 */
public interface UtilitiesWordMethod extends ReflectedMethod {

    Integer invoke(JTextComponent jTextComponent, Element element, int offset);
}
