/*
 * Toggles bold or italic through the shared formatting flow of BasicFormattingUtils, with the
 * settings taken from one EmphaticStyle. Applying writes either the logical or the physical tag
 * plus the matching CSS value, while detection accepts any of the three forms. getUpdateEvent
 * reports the style's on or off code depending on the pane's input attributes and the style sheet.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Base class for handling emphatic styles. These are styles which can be
 * applied using either a logical tag, a physical tag, or a CSS Style.
 *
 */
public class EmphaticStyleUtils extends BasicFormattingUtils {

    private final EmphaticStyle emphaticStyle;

    public static EmphaticStyleUtils italic() {
        return new EmphaticStyleUtils(EmphaticStyle.ItalicStyle);
    }

    public static EmphaticStyleUtils bold() {
        return new EmphaticStyleUtils(EmphaticStyle.BoldStyle);
    }

    public EmphaticStyleUtils(EmphaticStyle emphaticStyle) {
        this.emphaticStyle = emphaticStyle;
    }

    /**
     * The CSS value matches by string form, so a value of another type with the same text still
     * counts; otherwise either tag key suffices.
     */
    protected boolean isApplied(AttributeSet attr) {
            Object fontStyle = attr.getAttribute(emphaticStyle.getCssAttribute());
            if (fontStyle != null && fontStyle.toString().equals(emphaticStyle.getCssValue().toString()))
                return true;
            return attr.getAttribute(emphaticStyle.getPhysicalTag()) != null || attr.getAttribute(emphaticStyle.getLogicalTag()) != null;

    }

    /**
     * Persists on the instance after a call to the four-argument performAction, so later
     * three-argument calls reuse the last choice.
     */
    private boolean logicalEmphasis = true;
    
    public void performAction(DocumentModifier modifier, HTMLPane htmlPane, LorvoriaEditorKit htmlKit, boolean logicalEmphasis) {
        this.logicalEmphasis = logicalEmphasis;
        performAction(modifier, htmlPane, htmlKit);
    }



    protected void apply(MutableAttributeSet attr) {
        // Clearing first strips both tags and the CSS key, so only the chosen tag remains after
        // switching between logical and physical.
        unapply(attr);
        final HTML.Tag tag;
        if (logicalEmphasis) {
            tag = emphaticStyle.getLogicalTag();
        } else {
            tag = emphaticStyle.getPhysicalTag();
        }
        attr.addAttribute(tag, asf.ordered());

        // getDocument reads the pane stored by performAction, so apply must run after a pane has
        // been set.
        getDocument().getStyleSheet().
            addCSSAttribute(attr,
                            emphaticStyle.getCssAttribute(),
                            emphaticStyle.getCssValue().toString());
    }

    protected void unapply(MutableAttributeSet attr) {
        attr.removeAttributes(Collections.enumeration(emphaticStyle.getRemoveVector()));
    }

    public List getRemoveVector() {
        return emphaticStyle.getRemoveVector();
    }

    public Collection getUpdateEvent(HTMLPane pane) {
        int event;
        if (isApplied(pane) || isStyleApplied(pane)) {
            event = emphaticStyle.getUpdateOnEvent();
        } else {
            event = emphaticStyle.getUpdateOffEvent();
        }
        return Collections.singleton(new TextEvent(this, event, null, -1));
    }
}
