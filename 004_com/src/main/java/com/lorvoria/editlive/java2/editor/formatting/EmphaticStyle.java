/*
 * Holds the fixed settings for italic and bold: the CSS attribute and value, the physical and
 * logical tags, the two update event codes, and the list of keys removed when the style is
 * switched off.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/** This class represents the emphatic styles italic (EM and I tags) and bold
 * (STRONG and B tags).
 */
public class EmphaticStyle {
    private final CSS.Attribute cssAttribute;
    private final Object cssValue;
    private final HTML.Tag physicalTag;
    private final HTML.Tag logicalTag;
    private final int updateOffEvent;
    private final int updateOnEvent;
    private final List removeVector;

    /**
     * The constructor takes the on event before the off event, so ItalicStyle's 26, 25 gives on 26
     * and off 25.
     */
    private EmphaticStyle(final CSS.Attribute cssAttribute, final Object cssValue, final HTML.Tag physicalTag, final HTML.Tag logicalTag, final int updateOnEvent, final int updateOffEvent) {
        this.cssAttribute = cssAttribute;
        this.cssValue = cssValue;
        this.physicalTag = physicalTag;
        this.logicalTag = logicalTag;
        this.updateOffEvent = updateOffEvent;                                                    
        this.updateOnEvent = updateOnEvent;
        // Built once and unmodifiable, so every caller of getRemoveVector shares the same list and
        // cannot change it.
        this.removeVector = Collections.unmodifiableList(Arrays.asList(physicalTag, logicalTag, cssAttribute, cssValue));
    }

    public CSS.Attribute getCssAttribute() {
        return cssAttribute;
    }

    public Object getCssValue() {
        return cssValue;
    }

    public HTML.Tag getPhysicalTag() {
        return physicalTag;
    }

    public HTML.Tag getLogicalTag() {
        return logicalTag;
    }

    public int getUpdateOffEvent() {
        return updateOffEvent;
    }

    public int getUpdateOnEvent() {
        return updateOnEvent;
    }

    public List getRemoveVector() {
        return removeVector;
    }

    /**
     * Both constants are built when the class loads and are the only instances, since the
     * constructor is private.
     */
    public static final EmphaticStyle ItalicStyle = new EmphaticStyle(CSS.Attribute.FONT_STYLE, StyleConstants.Italic, HTML.Tag.I, HTML.Tag.EM, 26, 25);
    public static final EmphaticStyle BoldStyle = new EmphaticStyle(CSS.Attribute.FONT_WEIGHT, StyleConstants.Bold, HTML.Tag.B, HTML.Tag.STRONG, 28, 27);
}
