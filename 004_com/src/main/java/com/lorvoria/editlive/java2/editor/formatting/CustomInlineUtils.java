/*
 * Toggles one HTML inline tag, fixed at construction, as an attribute key holding an empty ordered
 * set, reusing the base class's selection and caret handling.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Toggles a custom inline tag.
 */
public class CustomInlineUtils extends BasicFormattingUtils {

    private final HTML.Tag _tag;

    public CustomInlineUtils(HTML.Tag tag) {
        _tag = tag;
    }

    /**
     * Only the presence of the tag key counts; its nested attributes are ignored.
     */
    protected boolean isApplied(AttributeSet attr) {
        Object inline = attr.getAttribute(_tag);
        return inline != null;
    }

    protected void apply(MutableAttributeSet attr) {
        attr.removeAttribute(_tag);
        attr.addAttribute(_tag, new DefaultAttributeSetFactory().ordered());
    }

    protected void unapply(MutableAttributeSet attr) {
        attr.removeAttribute(_tag);
    }

    protected List getRemoveVector() {
        List remove = new ArrayList(1);
        remove.add(_tag);
        return remove;
    }

    /**
     * Builds a throwaway instance and checks the pane's input attributes; a null pane gives false.
     */
    public static boolean isCustom(HTMLPane htmlPane, HTML.Tag eTag) {
        return new CustomInlineUtils(eTag).isApplied(htmlPane);
    }

    /**
     * No update events are reported for custom tags.
     */
    public Collection getUpdateEvent(HTMLPane pane) {
        return Collections.EMPTY_LIST;
    }
}
