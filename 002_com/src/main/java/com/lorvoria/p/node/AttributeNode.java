package com.lorvoria.p.node;

/**
 * A paragraph that Office marked as a list item, with its markup.
 */
public final class AttributeNode extends Node2 {

    public final String value;

    public AttributeNode(final String value) {
        this.value = value;
    }
}
