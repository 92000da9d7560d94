package com.lorvoria.p.node;

/**
 * Markup that is kept as it is.
 */
public final class TextNode extends Node2 {

    public final String value;

    public TextNode(final String value) {
        this.value = value;
    }
}
