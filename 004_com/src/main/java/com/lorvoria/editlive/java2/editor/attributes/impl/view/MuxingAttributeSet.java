package com.lorvoria.editlive.java2.editor.attributes.impl.view;

import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.util.core.Ferret;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;

/**
 * Read-only view over a list of attribute sets. Earlier sets in the list take priority on lookup,
 * and the resolve parent is always null.
 */
public class MuxingAttributeSet implements Ferret, Serializable, AttributeSet {
    private static final AttributeSetFactory factory = DefaultAttributeSetFactory.instance();

    private static final long serialVersionUID = 3972351830091673259L;
    private List<AttributeSet> attributeSets;

    public MuxingAttributeSet(List<AttributeSet> attrs) {
        this.attributeSets = attrs;
    }

    protected MuxingAttributeSet() {
    }

    protected synchronized void setAttributes(List<AttributeSet> attrs) {
        this.attributeSets = attrs;
    }

    /**
     * Determines the number of attributes that are in the set.
     *
     * @return the number of attributes >= 0
     */
    public int getAttributeCount() {
        // Sums raw counts, so a key defined in two sets counts twice. For example, sets of 2 and 3
        // entries sharing one key report 5.
        int count = 0;
        for (AttributeSet attributeSet : attributeSets) {
            count += attributeSet.getAttributeCount();
        }

        return count;
    }

    /**
     * Checks whether a given attribute is defined.
     *
     * @param key the attribute key
     * @return true if the attribute is defined
     */
    public boolean isDefined(Object key) {
        for (AttributeSet attributeSet : attributeSets) {
            if (attributeSet.isDefined(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether two attribute sets are equal.
     *
     * @param attr the attribute set to check against
     * @return true if <code>attr</code> is the same as this attribute set
     */
    public boolean isEqual(AttributeSet attr) {
        return getAttributeCount() == attr.getAttributeCount() && containsAttributes(attr);
    }

    /**
     * Copies a set of attributes.
     *
     * @return the copy
     */
    public AttributeSet copyAttributes() {
        MutableAttributeSet result = factory.ordered();
        // Added from last to first, so earlier sets are applied last, matching getAttribute, where
        // the first non-null value wins.
        for (int i = attributeSets.size() - 1; i >= 0; i--) {
            result.addAttributes(attributeSets.get(i));
        }
        return result;
    }

    /**
     * Gets the value of an attribute.
     *
     * @param key the attribute key
     * @return the attribute value or null
     */
    public Object getAttribute(Object key) {
        // A null result is treated as undefined, so a later set in the list can still supply the
        // value.
        for (AttributeSet next : attributeSets) {
            Object o = next.getAttribute(key);
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    /**
     * Gets the attribute names as an enumeration.
     *
     * @return the names of the attributes in the set
     */
    public Enumeration<?> getAttributeNames() {
        // A name defined in several sets is returned once per set, consistent with
        // getAttributeCount.
        return new MuxingAttributeNameEnumeration();
    }

    /**
     * Checks whether an attribute is defined and has a
     * specific value.
     */
    public boolean containsAttribute(Object name, Object value) {
        // value must be non-null. A missing attribute yields null, which never equals value.
        return value.equals(getAttribute(name));
    }

    /**
     * Checks whether the given attributeset is a subset of this
     * attributeset. This is more than just overlapping, but
     * less than or equal to.
     */
    public boolean containsAttributes(AttributeSet attrs) {
        boolean result = true;
        Enumeration<?> names = attrs.getAttributeNames();
        while (result && names.hasMoreElements()) {
            Object name = names.nextElement();
            // Each name listed by attrs must have a non-null value there, since equals is called
            // on it.
            result = attrs.getAttribute(name).equals(getAttribute(name));
        }
        return result;
    }

    /**
     * Returns always <code>null</code>.
     */
    public AttributeSet getResolveParent() {
        return null;
    }

    //===============================================================================
    // INNER CLASSES

    /**
     * Enumerate all the names in each of the AttributeSets one by one.
     */
    private class MuxingAttributeNameEnumeration implements Enumeration<Object> {
        private int attrIndex = 0;
        private Enumeration<?> currentEnum;

        MuxingAttributeNameEnumeration() {
            updateEnum();
        }

        public boolean hasMoreElements() {
            return currentEnum != null && currentEnum.hasMoreElements();
        }

        public Object nextElement() {
            if (currentEnum == null) {
                throw new NoSuchElementException("No more names");
            } else {
                Object retObject = currentEnum.nextElement();
                // Advances eagerly once the current enumeration is drained, so hasMoreElements
                // only needs to check currentEnum.
                if (!currentEnum.hasMoreElements()) {
                    updateEnum();
                }
                return retObject;
            }
        }

        void updateEnum() {
            currentEnum = null;
            // Skips sets that have no names. currentEnum stays null once every set is used, which
            // ends the enumeration.
            while (currentEnum == null && attrIndex < attributeSets.size()) {
                currentEnum = attributeSets.get(attrIndex++).getAttributeNames();
                if (!currentEnum.hasMoreElements()) {
                    currentEnum = null;
                }
            }
        }
    }

    // END INNER CLASSES
}
