package com.lorvoria.editlive.java2.editor;

import javax.swing.text.html.parser.DTD;

/**
 * Gets hold of the HTML DTD that Swing's parser uses, so the editor's parser can extend it.
 */
public interface DtdGetter {

    DTD dtd();
}
