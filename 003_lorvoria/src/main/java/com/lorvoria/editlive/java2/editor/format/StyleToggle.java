/*
 * Turns an on/off character style, described by an AttributeFactory (ON or OFF), into document
 * changes. matches treats text as styled if the factory's CSS attribute holds the factory's CSS
 * value or the set holds either of its two tags. apply2 first strips the whole style, then adds
 * one tag and the CSS value back. The applying flag, set by applyTo before it delegates to apply,
 * picks which tag apply2 adds. createEvents reports the factory's on or off event code from the
 * state at the caret.
 */
package com.lorvoria.editlive.java2.editor.format;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events.EventFactory;
import com.lorvoria.editlive.java2.editor.CustomHtmlEditorKit;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Action2;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class StyleToggle extends CharacterFormatter
{
    /**
     * Supplies the tags, CSS attribute and value, key list and event codes this toggle uses.
     */
    private final AttributeFactory factory;

    public static StyleToggle createOn() {
        return new StyleToggle(AttributeFactory.ON);
    }

    public static StyleToggle createOff() {
        return new StyleToggle(AttributeFactory.OFF);
    }

    private StyleToggle(AttributeFactory factory) {
        this.factory = factory;
    }

    /**
     * The returned action builds a new ON toggle each time it runs and always passes true as
     * applyingOn.
     */
    public static Action2 commandOn(final DocumentModifier modifier, final EditorPane p, final CustomHtmlEditorKit editorKit, final boolean textEvent) {
        return new Action2() {
            @Override
            public final void perform() {
                StyleToggle.createOn().applyTo(modifier, p, editorKit, true);
            }
        };
    }

    /**
     * Here the textEvent argument is passed on as applyingOn, so it chooses between the factory's
     * tag and its alternate tag.
     */
    public static Action2 commandOff(final DocumentModifier modifier, final EditorPane p, final CustomHtmlEditorKit editorKit, final boolean textEvent) {
        return new Action2() {
            @Override
            public final void perform() {
                StyleToggle.createOff().applyTo(modifier, p, editorKit, textEvent);
            }
        };
    }

    @Override
    protected final boolean matches(AttributeSet set) {
        {
            Object s;
            if ((s = set.getAttribute(factory.getCssAttribute())) != null) {
                // The value is compared as a string with the factory's value, so any other value
                // of the same attribute does not count.
                if (s.toString().equals(attributeValue())) {
                    return true;
                }
            }
        }

        {
            if (set.getAttribute(factory.getAlternateTag()) != null) {
                return true;
            }
        }

        {
            if (set.getAttribute(factory.getTag()) != null) {
                return true;
            }
        }

        return false;
    }

    private String attributeValue() {
        return factory.getCssValue().toString();
    }

    /**
     * Read only by apply2. It stays true unless applyTo sets it otherwise.
     */
    private boolean applying = true;
    
    public final void applyTo(final DocumentModifier modifier, final EditorPane e, CustomHtmlEditorKit editorKit, boolean applyingOn) {
        this.applying = applyingOn;
        // The editor kit's caret handler becomes the callback run after a change to selected text.
        this.apply(modifier, e, editorKit.getCaretHandler());
    }

    @Override
    protected final void apply2(final MutableAttributeSet set) {
        // unapply runs first so that no earlier tag, span value or CSS value of this style is left
        // beside the one added.
        unapply(set);
        set.addAttribute(applying ? factory.getTag() : factory.getAlternateTag(), new AttributeSetImpl());
        getDocument().getStyleSheet().addCSSAttribute(set, factory.getCssAttribute(), attributeValue());
    }

    @Override
    protected final void unapply(MutableAttributeSet set) {
        // Remove the factory's attribute keys
        set.removeAttributes(Collections.enumeration(factory.getAttributeKeys()));

        final CSS.Attribute cssAttribute = factory.getCssAttribute();
        // Strip the CSS attribute from any span, dropping the span if it ends up empty
        MutableAttributeSet span = (MutableAttributeSet)set.getAttribute(HTML.Tag.SPAN);
        set.removeAttribute(HTML.Tag.SPAN);

        if (span != null) {
            MutableAttributeSet copy = AttributeCopier.copy(span);
            copy.removeAttribute(cssAttribute);
            if (copy.getAttributeCount() > 0) {
                set.addAttribute(HTML.Tag.SPAN, copy);
            }
        }

        // The CSS attribute is also taken from the top level of set, where apply2 puts it.
        set.removeAttribute(cssAttribute);
    }

    @Override
    public final List<?> getAttributeKeys() {
        return factory.getAttributeKeys();
    }

    @Override
    public final Collection<TextEvent> createEvents(EditorPane pane) {
        // isFormattedAt picks the code. The on code is sent when the caret's run, seen with the
        // input attributes, carries either tag or the CSS value.
        return Collections.singleton(EventFactory.create(isFormattedAt(pane) ? factory.getOnEventCode() : factory.getOffEventCode()));
    }
}
