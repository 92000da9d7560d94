/*
 * Declares the branch and leaf element factory methods that BypassHTMLDocument implements.
 */
package com.lorvoria.editlive.java2.editor.bypass;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

public interface ElementCreation {

    public Element createBranchElement(Element parent, AttributeSet attributes);

    public Element createLeafElement(Element parent, AttributeSet c, int start, int end);
}
