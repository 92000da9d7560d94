/*
 * An HTML document that adjusts attributes before handing them to the standard HTMLDocument
 * element factory methods. Branch elements are built with the attributes the bidi helper returns
 * for the given parent. Leaf elements get a deep clone of the caller's attributes, so each new
 * leaf holds its own copy rather than the set it was passed.
 */
package com.lorvoria.editlive.java2.editor.bypass;

import com.lorvoria.editlive.java2.editor.attributes.clone.DeepClone;
import com.lorvoria.editlive.java2.editor.attributes.clone.DefaultDeepClone;
import com.lorvoria.editlive.java2.editor.bidi.BidiSupport;
import com.lorvoria.editlive.java2.editor.bidi.DefaultBidiSupport;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class BypassHTMLDocument extends HTMLDocument implements ElementCreation {
    
    private final BidiSupport bidi = new DefaultBidiSupport();

    private final DeepClone ddc = new DefaultDeepClone();

    private static final long serialVersionUID = -2564231414271752497L;

    public BypassHTMLDocument(StyleSheet styles) {
        super(styles);
    }
    
    public final Element createBranchElement(Element parent, AttributeSet attributes) {
        
        // The parent and the attributes both go to the bidi helper, and only its result reaches
        // the element.
        return super.createBranchElement(parent, bidi.attrs(parent, attributes));
    }

    public final Element createLeafElement(Element parent, AttributeSet attributes, int start, int end) {
        
        final MutableAttributeSet c = clone(attributes);

        return super.createLeafElement(parent, c, start, end);
    }
    
    private MutableAttributeSet clone(AttributeSet attributes) {
        final MutableAttributeSet rtn;
        // A null set skips the cloner and gives null, so a leaf asked for with no attributes is
        // passed on with null.
        if (attributes == null) {
            rtn = null;
        } else {
            rtn = ddc.clone(attributes);
        }
        return rtn;
    }
    
}
