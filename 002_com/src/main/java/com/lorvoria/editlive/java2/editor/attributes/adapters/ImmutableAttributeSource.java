package com.lorvoria.editlive.java2.editor.attributes.adapters;

import com.lorvoria.editlive.java2.editor.attributelist.AttributeSetList;

/**
 * Exposes the backing attribute list so others read it directly.
 */
public interface ImmutableAttributeSource {
    AttributeSetList getStore();
}
