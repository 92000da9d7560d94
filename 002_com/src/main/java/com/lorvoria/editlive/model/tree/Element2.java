/*
 * Holds one node of a parsed tree as an immutable value. element builds a named node from
 * attribute and child lists, and text builds a leaf whose non-null text marks it. Both copy the
 * child list into an unmodifiable one, so later changes to the caller's list do not reach the
 * node. hasName gives a case-insensitive name test for filtering children.
 */
package com.lorvoria.editlive.model.tree;

import com.lorvoria.functional.function.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A parsed element with its attributes and children, or a run of text (named {@link #TEXT},
 * holding the text and nothing else).
 */
public final class Element2 {

    public static final String TEXT = "#text";

    public final String name;
    public final Attributes2 attributes;
    private final List<Element2> children;
    /**
     * Null for every element made by element, and isText relies on this to tell leaves from
     * elements.
     */
    private final String text;

    private Element2(final String name, final Attributes2 attributes, final List<Element2> children, final String text) {
        this.name = name;
        this.attributes = attributes;
        // The list is copied before it is wrapped, so the node never shares the caller's list.
        this.children = Collections.unmodifiableList(new ArrayList<Element2>(children));
        this.text = text;
    }

    public static Element2 element(final String name, final List<Attribute> attributes, final List<Element2> children) {
        return new Element2(name, new Attributes2(attributes), children, null);
    }

    public static Element2 text(final String text) {
        return new Element2(TEXT, new Attributes2(Collections.<Attribute>emptyList()), Collections.<Element2>emptyList(), text);
    }

    public boolean isText() {
        return text != null;
    }

    public String getText() {
        return text;
    }

    public List<Element2> getChildren() {
        return children;
    }

    /**
     * Tells the elements of the given name apart, ignoring case.
     */
    public static Function<Element2, Boolean> hasName(final String name) {
        return new Function<Element2, Boolean>() {
            @Override
            public Boolean apply(final Element2 element) {
                // Matching ignores case, so hasName("TD") accepts an element named td.
                return element.name.equalsIgnoreCase(name);
            }
        };
    }
}
