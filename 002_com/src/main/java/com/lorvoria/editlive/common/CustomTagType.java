package com.lorvoria.editlive.common;

/**
 * An enum that represents the type of custom tag: inline, block, empty or collapsible.
 */
public enum CustomTagType {
    /**
     * EMPTY and COLLAPSIBLE are treated alike when the HTML tag is created.
     */
    INLINE, BLOCK, EMPTY, COLLAPSIBLE;
}
