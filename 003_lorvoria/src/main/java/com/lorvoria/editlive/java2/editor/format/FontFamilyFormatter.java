/*
 * Sets a font family on text and reports the family in use, through the CharacterFormatter flow
 * and the ValueFormatter interface. matches never reports the family as present, so apply always
 * goes to apply2. Its real job is to record the family found in a set into fontFamily while that
 * field is null. getValue returns that field, so isApplicable followed by getValue reads the
 * family at the caret.
 */
package com.lorvoria.editlive.java2.editor.format;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events.EventFactory;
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
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class FontFamilyFormatter extends CharacterFormatter implements ValueFormatter
{
    /**
     * Family to apply. While null, matches fills it, so a formatter built with the no-argument
     * constructor takes the first family it is shown.
     */
    private String fontFamily;

    public FontFamilyFormatter() {
    }

    public FontFamilyFormatter(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    @Override
    public final boolean isApplicable(EditorPane is_applicable_if_is_formatted_at) {
        return isFormattedAt(is_applicable_if_is_formatted_at);
    }

    @Override
    public final String getValue() {
        return fontFamily;
    }

    @Override
    public final boolean matches(AttributeSet set) {
        /**
         * Records the font family if none is set yet; never reports a match
         */
        Object match = set.getAttribute(CSS.Attribute.FONT_FAMILY);
        // A CSS font-family wins over a font tag's face because it is checked first and the field
        // is set only once.
        if (fontFamily == null && match != null) {
            fontFamily = match.toString();
        }

        AttributeSet font;
        if ((font = (AttributeSet)set.getAttribute(HTML.Tag.FONT)) != null) {
            Object face = font.getAttribute(HTML.Attribute.FACE);
            if (fontFamily == null && face != null) {
                fontFamily = face.toString();
            }
        }

        return false;
    }

    @Override
    protected final void apply2(MutableAttributeSet set) {
        // The old span is removed and replaced by a copy with its font-family taken out, which
        // keeps its other styles, or by a new empty set when there was none.
        MutableAttributeSet span = (MutableAttributeSet) set.getAttribute(HTML.Tag.SPAN);
        set.removeAttribute(HTML.Tag.SPAN);
        MutableAttributeSet span2;
        if (span == null) {
            span2 = new AttributeSetImpl();
        } else {
            span2 = AttributeCopier.copy(span);
            span2.removeAttribute(CSS.Attribute.FONT_FAMILY);
            // Since we are basing this one on the original one,
            // we trash the original here
            set.removeAttribute(HTML.Tag.SPAN);
        }
        set.addAttribute(HTML.Tag.SPAN, span2);

        OperationStyleSheet styleSheet = (OperationStyleSheet) getDocument().getStyleSheet();
        // The family goes both inside the span and at the top level of set.
        styleSheet.addCSSAttributeFromHTML(span2, CSS.Attribute.FONT_FAMILY, fontFamily);
        styleSheet.addCSSAttributeFromHTML(set, CSS.Attribute.FONT_FAMILY, fontFamily);
    }

    @Override
    protected final void unapply(MutableAttributeSet set) {
        throw new IllegalStateException("Unapply font face should never be called.");
    }

    @Override
    protected final List<?> getAttributeKeys() {
        List<Object> l = new ArrayList<Object>(2);
        l.add(HTML.Attribute.FACE);
        l.add(CSS.Attribute.FONT_FAMILY);
        return l;
    }

    @Override
    public final Collection<TextEvent> createEvents(EditorPane pane) {
        // The field is cleared so matches records the family at the caret rather than keeping the
        // one this formatter applies. It is restored afterwards so the family to apply is unchanged.
        String family = this.fontFamily;
        this.fontFamily = null;
        String commonFamily = SelectionStyles.getCommonValue(pane, CSS.Attribute.FONT_FAMILY, this);
        this.fontFamily = family;
        // A null common family, as when no run qualifies, is passed on unchanged.
        return Collections.singleton(EventFactory.create(22, commonFamily));
    }
}
