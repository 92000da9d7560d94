/*
 * A LabelPair whose text form adds a prefix and then a suffix; for "a", "b", prefix "p" and suffix
 * "s", toString gives "a:b:ps".
 */
package com.lorvoria.apache.commons.stream;

public final class ExtendedLabelPair extends LabelPair {
    public final String suffix;
    private String prefix;

    public ExtendedLabelPair(final String first, final String second, final String prefix, final String suffix) {
        super(first, second);
        this.suffix = suffix;
        this.prefix = prefix;
    }
    @Override
    public final String toString() {
        return super.toString() + ':' + prefix + suffix;
    }
}
