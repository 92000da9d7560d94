/*
 * Holds two fixed strings and renders them joined by a colon, printing a null part as "null", so
 * (null, "x") gives "null:x".
 */
package com.lorvoria.apache.commons.stream;

public class LabelPair implements Labelled {
    public final String first;
    public final String second;

    protected LabelPair(final String first, final String second) {
        this.first = first;
        this.second = second;
    }
    @Override
    public String toString() {
        return (first == null ? "null" : first) + ':' + (second == null ? "null" : second);
    }
}
