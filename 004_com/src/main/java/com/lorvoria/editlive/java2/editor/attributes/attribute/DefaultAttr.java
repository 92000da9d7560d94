/*
 * Immutable key-value pair that rejects null parts and compares by both key and value.
 */
package com.lorvoria.editlive.java2.editor.attributes.attribute;

public final class DefaultAttr implements Attr {

    private final Object k;
    private final Object v;

    public DefaultAttr(Object k, Object v) {
        this.k = k;
        this.v = v;
        validate();
    }

    public Object k() {
        return k;
    }

    public Object v() {
        return v;
    }

    /**
     * Runs after both fields are set, so no instance with a null part ever exists and the null
     * branches in equals and hashCode are not reached.
     */
    private void validate() {
        if (k == null) throw new IllegalArgumentException();
        if (v == null) throw new IllegalArgumentException();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means only another DefaultAttr can be equal, even to an Attr
        // holding the same pair.
        if (o == null || getClass() != o.getClass()) return false;

        final DefaultAttr attr = (DefaultAttr) o;

        return (k != null ? k.equals(attr.k) : attr.k == null) && (v != null ? v.equals(attr.v) : attr.v == null);

    }

    public int hashCode() {
        int result = 0;
        result = 31 * result + (k != null ? k.hashCode() : 0);
        result = 31 * result + (v != null ? v.hashCode() : 0);
        return result;
    }

    public String toString() {
        return new StringBuffer().append("Attribute key: ").append(k).append(", Value: ").append(v).toString();
    }
}
