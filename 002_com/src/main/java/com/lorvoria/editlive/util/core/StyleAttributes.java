/*
 * Helpers for Swing attribute sets: classifying style keys, copying and comparing sets through
 * AttributeFilter, reading values as optional strings, replacing a text pane's input attributes
 * and finding colors along the resolve-parent chain. getStringAttribute is the common lookup under
 * attributeLookup, getTypedAttribute and getBooleanAttribute, which add parsing on top.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.editlive.java2.editor.attributes.filter.AttributeFilter;
import com.lorvoria.editlive.java2.editor.css.CssColors;
import com.lorvoria.editlive.java2.editor.htmlparse.Sentinels;
import com.lorvoria.editlive.util.BooleanParsers;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.text2.ToStringFunction;

import java.awt.Color;
import java.awt.font.TextAttribute;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class StyleAttributes {
    /**
     * True for StyleConstants keys, the HTML end-tag marker and any TextAttribute.
     */
    public static boolean isStyleKey(Object key) {
        return key instanceof StyleConstants
            || key == HTML.Attribute.ENDTAG
            || key instanceof TextAttribute;
    }

    /**
     * Matches the run-direction key or the Sentinels.NO_VALUE object by identity only.
     */
    public static boolean isTextDirectionKey(Object key) {
        return (key == TextAttribute.RUN_DIRECTION) || (key == Sentinels.NO_VALUE);
    }

    public static MutableAttributeSet copyAttributes(AttributeSet attributes) {
        return AttributeFilter.filter(attributes, new FilteredAttributeSet());
    }

    /**
     * Both sets are passed through AttributeFilter.filter into fresh FilteredAttributeSet copies
     * before equals is called.
     */
    public static boolean attributesEqual(AttributeSet a, AttributeSet b) {
        AttributeSet copyAttributes1 = copyAttributes(a);
        AttributeSet copyAttributes2 = copyAttributes(b);
        return copyAttributes1.equals(copyAttributes2);
    }

    public static Function<Object, Option2<String>> attributeLookup(final AttributeSet attrs) {
        return new Function<Object, Option2<String>>() {
            @Override
            public Option2<String> apply(final Object key) {
                return getStringAttribute(attrs, key);
            }
        };
    }

    public static Option2<String> getStringAttribute(AttributeSet attrs, Object key) {
        // isDefined looks only at this set, not its resolve parent, so an inherited value gives
        // none; a present value is converted with ToStringFunction.
        return (attrs.isDefined(key) ? Option2.ofNullable(attrs.getAttribute(key)) : Option2.<Object>none())
            .flatMap(ToStringFunction.getFunction());
    }

    /** Replaces the given {@link JTextPane}'s current input attributes with the given
      * {@link AttributeSet}.
      */
    public static void replaceInputAttributes(JTextPane textPane, AttributeSet attributes) {
        MutableAttributeSet inputAttributes = textPane.getInputAttributes();
        // Removing the set's own attributes from itself empties it, so none of the old input
        // attributes survive the addAttributes call.
        inputAttributes.removeAttributes(inputAttributes);
        inputAttributes.addAttributes(attributes);
    }

    /** Returns the color defined for the given key.<p>
      * Returns Color.WHITE if no color is found.
      */
    public static Color resolveColor(AttributeSet attributes, CSS.Attribute key) {
        // Text may not have the attribute defined itself, so walk up the
        // tree of styles, defaulting to white if it is not defined anywhere.
        while(attributes != null) {
            // Unlike getStringAttribute, this walks resolve parents, checking each one in turn
            // until one defines the key.
            if (attributes.isDefined(key))
                return CssColors.parse(attributes.getAttribute(key));
            attributes = attributes.getResolveParent();
       }
       // Reached when the chain ends at a null parent, or when attributes was null from the start.
       return Color.WHITE;
    }

    public static Option2<NonBlankString> getTypedAttribute(final AttributeSet attrs, final Object key) {
        // Present only when the key is defined here and NonBlankString.PARSER accepts its string.
        return getStringAttribute(attrs, key).bind(NonBlankString.PARSER);
    }

    public static boolean getBooleanAttribute(final AttributeSet attrs, final Object key, final boolean defaultValue) {
        // defaultValue is used both for an undefined key and for a value other than "true" or
        // "false"; e.g. "yes" with default true gives true.
        return getStringAttribute(attrs, key).bind(BooleanParsers.booleanParser).orValue(defaultValue);
    }

}
