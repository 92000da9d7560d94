/*
 * Detects, applies and removes bold on Swing HTML attribute sets, treating a CSS font-weight of
 * bold, a b tag or a strong tag as bold. The static entry points each build a fresh instance and
 * hand it to the inherited performAction, isApplied or isStyleApplied methods.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class BoldUtils extends BasicFormattingUtils {

    private BoldUtils() {
    }


    protected boolean isApplied(AttributeSet attr) {
        Object fontWeight = attr.getAttribute(CSS.Attribute.FONT_WEIGHT);
        // Only the exact string "bold" matches here; any other weight value falls through to the
        // tag check.
        if (fontWeight != null && fontWeight.toString().equals("bold")) {
            return true;
        }

        return (attr.getAttribute(HTML.Tag.B) != null || attr.getAttribute(HTML.Tag.STRONG) != null);
    }


    protected void apply(MutableAttributeSet attr) {
        StyleConstants.setBold(attr, true);
        // STRONG is removed before B is added, so strong markup is normalized to a single b tag.
        attr.removeAttribute(HTML.Tag.STRONG);
        attr.addAttribute(HTML.Tag.B, new SimpleAttributeSet());
    }


    protected void unapply(MutableAttributeSet attr) {
        // Clears every form that isApplied treats as bold, so none of them can keep the text bold.
        StyleConstants.setBold(attr, false);
        attr.removeAttribute(HTML.Tag.STRONG);
        attr.removeAttribute(HTML.Tag.B);
        attr.removeAttribute(CSS.Attribute.FONT_WEIGHT);
        // just in case anybody tries to use StyleConstants API
        attr.removeAttribute(StyleConstants.Bold);
    }


    protected List getRemoveVector() {
        // Lists the same four keys that unapply clears.
        List remove = new ArrayList(5);
        remove.add(HTML.Tag.B);
        remove.add(CSS.Attribute.FONT_WEIGHT);
        remove.add(HTML.Tag.STRONG);
        remove.add(StyleConstants.Bold);
        return remove;
    }


    public static void bold(HTMLPane htmlPane, LorvoriaEditorKit htmlKit) {

        (new BoldUtils()).performAction(htmlPane, htmlKit);
    }


    public static boolean isBold(HTMLPane htmlPane) {
        return (new BoldUtils()).isApplied(htmlPane);
    }


    public static boolean isStyleBold(HTMLPane htmlPane) {
        return (new BoldUtils()).isStyleApplied(htmlPane);
    }


} // BoldUtils
