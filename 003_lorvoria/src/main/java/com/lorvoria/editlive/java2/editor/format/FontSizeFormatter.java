/*
 * Sets a font size on text from a TextEvent and reports the size in use. apply2 turns the event
 * into a CSS size and puts it both in a new span and on the set. matches records the size found in
 * a set into fontSize and always returns false, so apply never calls unapply. SelectionStyles also
 * uses getFontSizeValue to compare sizes across runs.
 */
package com.lorvoria.editlive.java2.editor.format;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events.EventFactory;
import com.lorvoria.editlive.java2.editor.OperationStyleSheet;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.html.style.ViewAttributeSet;
import com.lorvoria.editlive.ui.pane.EditorPane;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class FontSizeFormatter extends CharacterFormatter implements ValueFormatter
{
    /**
     * apply2 reads this event, so only the one-argument constructor gives a formatter that can
     * apply a size.
     */
    private TextEvent event;

    private String fontSize;

    public FontSizeFormatter(TextEvent event) {
        this.event = event;
    }

    public FontSizeFormatter() {
    }

    @Override
    protected final boolean matches(AttributeSet set) {
        // Unlike the font family formatter, this overwrites the field on every call, so the value
        // comes from the last set tested.
        fontSize = getFontSizeValue(set);
        return false;
    }

    public static String getFontSizeValue(AttributeSet set) {

        Object inherited;
        // A ViewAttributeSet is asked for the inherited value, so a size set on an ancestor
        // counts. A plain set gives only its own attribute. The result is null when no size is
        // found.
        if (set instanceof ViewAttributeSet) {
            inherited = ((ViewAttributeSet)set).getInheritedAttribute(CSS.Attribute.FONT_SIZE);
        }
        else{
            inherited = set.getAttribute(CSS.Attribute.FONT_SIZE);
        }

        if (inherited == null) {
            return null;
        }
        return inherited.toString();
    }

    @Override
    protected final void apply2(MutableAttributeSet set) {

        // The span is written as a new set holding only the size. The family and colour formatters
        // instead copy an existing span.
        MutableAttributeSet fontsize = new AttributeSetImpl();
        String sizeName = toSizeName(event);
        fontsize.addAttribute(CSS.Attribute.FONT_SIZE, sizeName);
        ((OperationStyleSheet) getDocument().getStyleSheet()).addCSSAttribute(set, CSS.Attribute.FONT_SIZE, sizeName);
        set.addAttribute(HTML.Tag.SPAN, fontsize);
    }

    @Override
    protected final void unapply(MutableAttributeSet set) {
        throw new IllegalStateException("Attempting to unapply font formatting.");
    }

    @Override
    protected final List<?> getAttributeKeys() {
        List<Object> l = new ArrayList<Object>(2);
        l.add(HTML.Attribute.SIZE);
        l.add(CSS.Attribute.FONT_SIZE);
        return l;
    }

    @Override
    public final boolean isApplicable(EditorPane is_applicable_if_is_formatted_at) {
        return isFormattedAt(is_applicable_if_is_formatted_at);
    }

    @Override
    public final String getValue() {
        return fontSize;
    }

    @Override
    public final Collection<TextEvent> createEvents(EditorPane pane) {
        return Collections.singleton(EventFactory.create(20, SelectionStyles.getCommonValue(pane, CSS.Attribute.FONT_SIZE, this)));
    }

    /**
     * Maps extra ints 1 to 7 to CSS keywords. Example: 5 gives "large", while 0 or 12 fall to the
     * default and return whatever extra string the event carries.
     */
    public static String toSizeName(TextEvent e) {
        String value;
        switch (e.getExtraInt()) {
            case 1:
                value = "xx-small";
                break;
            case 2:
                value = "x-small";
                break;
            case 3:
                value = "small";
                break;
            case 4:
                value = "medium";
                break;
            case 5:
                value = "large";
                break;
            case 6:
                value = "x-large";
                break;
            case 7:
                value = "xx-large";
                break;
            default:
                value = e.getExtraString();
        }
        return value;
    }
}
