/*
 * Sets a text colour, either as a font tag colour or as a CSS colour in a span, chosen by
 * useFontTag. matches always returns false and unapply does nothing, so apply always adds the
 * colour and never removes it. getForegroundColor reads the colour at the caret through
 * ColorValues, and createEvents yields no events.
 */
package com.lorvoria.editlive.java2.editor.format;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.OperationStyleSheet;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class ForegroundColorFormatter extends CharacterFormatter
{
    /**
     * Colour string written unchanged into the attributes. It is null when built with the
     * no-argument constructor.
     */
    private String color;
    private boolean useFontTag;

    private ForegroundColorFormatter(String color) {
        this.color = color;
    }

    public ForegroundColorFormatter() {
    }

    public ForegroundColorFormatter(String color, boolean useFontTag) {
        this(color);
        this.useFontTag = useFontTag;
    }

    @Override
    protected final boolean matches(AttributeSet set) {
        return false;
    }

    public static String getForegroundColor(EditorPane e) {
        return ColorValues.colorValue(e, StyleConstants.Foreground, CSS.Attribute.COLOR);
    }

    @Override
    protected final void apply2(MutableAttributeSet set) {

        if (useFontTag) {
            // The font tag's own set is changed in place, or created when missing, so its other
            // attributes stay. The CSS colour is then also put on set itself.
            MutableAttributeSet attrs = (MutableAttributeSet) set.getAttribute(HTML.Tag.FONT);
            if (attrs == null) {
                // no fonttag set -- add it
                attrs = new AttributeSetImpl();
                set.addAttribute(HTML.Tag.FONT, attrs);
            }
            attrs.addAttribute(HTML.Attribute.COLOR, color);
            ((OperationStyleSheet) getDocument().getStyleSheet()).addCSSAttributeFromHTML(set, CSS.Attribute.COLOR, color);
        } else {
            // The old span is removed and replaced by a copy without its colour, which keeps its
            // other styles, or by a new empty set.
            MutableAttributeSet span = (MutableAttributeSet) set.getAttribute(HTML.Tag.SPAN);
            set.removeAttribute(HTML.Tag.SPAN);
            MutableAttributeSet set2;

            if (span == null) {
                set2 = new AttributeSetImpl();
            } else {
                set2 = AttributeCopier.copy(span);
                set2.removeAttribute(CSS.Attribute.COLOR);
                // Since we are basing this one on the original one,
                // we trash the original here
                set.removeAttribute(HTML.Tag.SPAN);
            }

            OperationStyleSheet styleSheet = (OperationStyleSheet) getDocument().getStyleSheet();
            // This path uses addCSSAttribute both in the span and on set, where the font-tag path
            // uses addCSSAttributeFromHTML.
            styleSheet.addCSSAttribute(set2, CSS.Attribute.COLOR, color);
            set.addAttribute(HTML.Tag.SPAN, set2);

            styleSheet.addCSSAttribute(set, CSS.Attribute.COLOR, color);
        }
    }

    @Override
    protected final void unapply(MutableAttributeSet set) {
        //Ignore
    }

    @Override
    protected final List<?> getAttributeKeys() {
        List<Object> l = new ArrayList<Object>(1);
        l.add(HTML.Attribute.COLOR);
        l.add(CSS.Attribute.COLOR);
        return l;
    }

    @Override
    public final Collection<TextEvent> createEvents(EditorPane pane) {
        return Collections.emptyList();
    }
}
