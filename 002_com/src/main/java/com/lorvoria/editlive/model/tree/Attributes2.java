package com.lorvoria.editlive.model.tree;

import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The attributes of an element, in document order.
 */
public final class Attributes2 {

    private final List<Attribute> attributes;

    public Attributes2(final List<Attribute> attributes) {
        this.attributes = Collections.unmodifiableList(new ArrayList<Attribute>(attributes));
    }

    /**
     * The value of the attribute named by the key (an HTML.Attribute or a name, matched ignoring
     * case); none when it is absent or blank.
     */
    public Option2<NonBlankString> find(final Object key) {
        final String wanted = key.toString();
        for (final Attribute attribute : attributes) {
            if (attribute.name.equalsIgnoreCase(wanted)) {
                return NonBlankString.of(attribute.value);
            }
        }
        return Option2.none();
    }

    public List<Attribute> asList() {
        return attributes;
    }
}
