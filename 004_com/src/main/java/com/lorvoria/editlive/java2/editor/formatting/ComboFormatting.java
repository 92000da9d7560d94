/*
 * Runs a style check on a pane, then reports the attribute value it found.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.java2.editor.HTMLPane;

public interface ComboFormatting {
    boolean delegate_isStyleApplied(HTMLPane htmlPane);

    String get_attribute_value();
}
