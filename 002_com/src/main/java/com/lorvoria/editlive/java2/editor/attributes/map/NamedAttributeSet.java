/*
 * MapAttributeSet whose toString returns a fixed name instead of its contents.
 * AttributeSetFactory.createMatching reads that name back through toString.
 */
package com.lorvoria.editlive.java2.editor.attributes.map;

public final class NamedAttributeSet extends MapAttributeSet {

    // ====================================================================
    // Instance Variables
    // ====================================================================

    private String name;

    public NamedAttributeSet(String name) {
        this.name = name;
    }

    public final String toString() {
        return name;
    }
}
