/*
 * Builds mutable attribute sets, mostly ones of the same kind as an existing set. createMatching
 * resolves its argument and then picks an empty list-backed, empty, named or map-backed set from
 * the resolved set's class. copyOf fills that set from the original argument.
 */
package com.lorvoria.editlive.java2.editor.attributes.factory;

import com.lorvoria.editlive.java2.editor.attributes.adapters.ListAttributeSetAdapter;
import com.lorvoria.editlive.java2.editor.attributelist.AttributeSetList;
import com.lorvoria.editlive.java2.editor.attributes.map.EmptyAttributeSet;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.java2.editor.attributes.map.NamedAttributeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

import static com.lorvoria.editlive.java2.editor.attributes.resolve.AttributeSetResolver.resolve;

public final class AttributeSetFactory {

    /**
     * The set is a MapAttributeSet, so a ResolveAttribute key also sets its resolve parent and
     * needs an AttributeSet value.
     */
    public static MutableAttributeSet singleAttribute(Object key, Object value) {
        final MapAttributeSet attributes = new MapAttributeSet();
        attributes.addAttribute(key, value);
        return attributes;
    }

    public static MutableAttributeSet fromText(String text) {
        return new NamedAttributeSet(text);
    }

    public static MutableAttributeSet createDefault() {
         final AttributeSetList list = new AttributeSetList();
         return new ListAttributeSetAdapter(list);
    }

    /**
     * The attributes are added from the argument itself, not the resolved set. For example,
     * copying a NamedAttributeSet named "h1" gives a new set named "h1" with the same entries.
     */
    public static MutableAttributeSet copyOf(AttributeSet the) {
        final MutableAttributeSet attrs = createMatching(the);
        attrs.addAttributes(the);
        return attrs;
    }

    public static MutableAttributeSet createMatching(AttributeSet a) {
        a = resolve(a);
        Class<? extends AttributeSet> clazz = a.getClass();
        // isAssignableFrom also matches subclasses. A plain MapAttributeSet matches none of these
        // checks and reaches the final branch.
        if (ListAttributeSetAdapter.class.isAssignableFrom(clazz)) {
            return createDefault();

        } else if (EmptyAttributeSet.class.isAssignableFrom(clazz)) {
            return new EmptyAttributeSet();

        } else if (NamedAttributeSet.class.isAssignableFrom(clazz)) {
            // NamedAttributeSet.toString returns its name, so the new set takes that name.
            return fromText(a.toString());

        } else {
            // default to a MapAttributeSet for all other cases...
            return new MapAttributeSet();
        }
    }
}
