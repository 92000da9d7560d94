package com.lorvoria.editlive.java2.editor.attributes.add;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.impl.ordered.UnmergableAttributeSet;

import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class UpdateClassAttribute {

    /**
     * The data structure corresponding to the current
     * attribute set.
     */
    private final List list;

    private final AddAttribute plain;

    public UpdateClassAttribute(List list, AddAttribute plain) {
        this.list = list;
        this.plain = plain;
    }

    /**
     * Convenience method adding a slightly more readable
     * guard condition to the accompanying update() method.
     *
     * @param key The key for the attribute to be added.
     * 
     * @param value The value initialised with the aforementioned
     *              key.
     * 
     * @return A boolean value indicating whether this method can
     *         perform the desired update.
     */
    public boolean canApply(Object key, Object value) {
        // For example, an HTML.Tag key with a set holding only CLASS qualifies; a second attribute
        // in the set, or an UnmergableAttributeSet, sends it to plain adding.
        return key instanceof HTML.Tag && valueIsMergableSet(value) && hasOnlyClassAttribute((AttributeSet) value);
    }

    /**
     * This one applies an attribute of the format <key, attributeSet>
     * merging the class attribute into the innermost existing
     * <key, attributeSet> pair for the same key. If there is no such
     * pair, the attribute is added plainly.
     *
     * @param key The key for the attribute to be added.
     * 
     * @param value The value initialised with the aforementioned
     *              key.
     */
    public void update(Object key, Object value) {
        // canApply is not checked again here; only the value type is enforced.
        if (!(value instanceof AttributeSet)) throw new IllegalArgumentException("Value must be AttributeSet");
        updateClass(key, (AttributeSet) value);
    }

    private void updateClass(Object key, AttributeSet value) {
        final Attr target = innermostMatching(key);

        if (target != null) {
            // The set is merged in place and the list entry keeps its identity, so the stored
            // value must be a MutableAttributeSet or this cast throws ClassCastException.
            final MutableAttributeSet currentValue = (MutableAttributeSet) target.v();
            currentValue.addAttributes(value);
        }
        else plain.add(key, value);
    }

    /**
     * @param key A key object.
     * 
     * @return The attribute corresponding to the innermost key
     *         matching that supplied.
     */
    private Attr innermostMatching(Object key) {
        Attr target = null;
        for (Object item : list) {
            Attr attr = (Attr)item;
            // Keys are compared by identity, and the last match in list order wins.
            if (attr.k() == key && attr.v() instanceof AttributeSet) target = attr;
        }
        return target;
    }

    private boolean hasOnlyClassAttribute(AttributeSet value) {
        return value.getAttributeCount() == 1 && value.isDefined(HTML.Attribute.CLASS);
    }

    private boolean valueIsMergableSet(Object value) {
        return value instanceof AttributeSet && !(value instanceof UnmergableAttributeSet);
    }
}
