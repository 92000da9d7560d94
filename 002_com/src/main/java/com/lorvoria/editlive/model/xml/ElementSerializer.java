/*
 * Writes Element2 trees as HTML text. serializeAll appends each top-level element through the
 * recursive write, which emits text leaves escaped and elements as a start tag with attributes,
 * then their children, then an end tag. attributeFormatter and escape share the quoting rules, so
 * attribute values and text differ only in whether a double quote is escaped.
 */
package com.lorvoria.editlive.model.xml;

import com.lorvoria.editlive.model.tree.Attribute;
import com.lorvoria.editlive.model.tree.Element2;
import com.lorvoria.functional.function.Function;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes {@link Element2} trees back as HTML: attributes as name="value", text and values
 * escaped, the empty HTML elements closed as {@code <name ... />}.
 */
public final class ElementSerializer {

    /**
     * Lookup is case-sensitive against these lowercase names.
     */
    private static final Set<String> EMPTY_ELEMENTS = new HashSet<String>(Arrays.asList(
            "area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"));

    public static final Function<Attribute, String> attributeFormatter = new Function<Attribute, String>() {
        @Override
        public String apply(final Attribute attribute) {
            return attribute.name + "=\"" + escape(attribute.value, true) + '"';
        }
    };

    private ElementSerializer() {
    }

    public static String serializeAll(final List<Element2> elements) {
        final StringBuilder out = new StringBuilder();
        for (final Element2 element : elements) {
            write(element, out);
        }
        return out.toString();
    }

    private static void write(final Element2 element, final StringBuilder out) {
        if (element.isText()) {
            out.append(escape(element.getText(), false));
            return;
        }
        out.append('<').append(element.name);
        for (final Attribute attribute : element.attributes.asList()) {
            out.append(' ').append(attributeFormatter.apply(attribute));
        }
        // An element in this set that has children still gets a closing tag, and a childless div
        // becomes <div></div> because div is not in the set.
        if (element.getChildren().isEmpty() && EMPTY_ELEMENTS.contains(element.name)) {
            out.append(" />");
            return;
        }
        out.append('>');
        for (final Element2 child : element.getChildren()) {
            write(child, out);
        }
        out.append("</").append(element.name).append('>');
    }

    /**
     * Single quotes pass unchanged, because attributeFormatter wraps every value in double quotes.
     */
    private static String escape(final String text, final boolean inAttribute) {
        final StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            // In text a double quote needs no escaping, but in a value it would end the quoted
            // attribute, so a"b becomes a&quot;b.
            case '"': out.append(inAttribute ? "&quot;" : "\""); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }
}
