/*
 * Holds one attribute as an immutable name and value, built through of. Equality and hashing both
 * read the two strings, so neither may be null once the attribute is compared or hashed.
 */
package com.lorvoria.editlive.model.tree;

/**
 * One attribute of an element: a name and its value, compared by both.
 */
public final class Attribute {

    public final String name;
    public final String value;

    private Attribute(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public static Attribute of(final String name, final String value) {
        return new Attribute(name, value);
    }

    @Override
    public boolean equals(final Object o) {
        // A null argument fails this test and gives false.
        if (!(o instanceof Attribute)) {
            return false;
        }
        final Attribute that = (Attribute) o;
        return name.equals(that.name) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        // Equal attributes get equal hashes, because both come from the same two fields that
        // equals compares.
        return 31 * name.hashCode() + value.hashCode();
    }

    @Override
    public String toString() {
        return name + '=' + value;
    }
}
