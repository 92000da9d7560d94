/*
 * Predicate that accepts an attribute name unless AttributeUtils classes it as internal, and
 * always accepts StyleConstants.NameAttribute.
 */
package com.lorvoria.editlive.util.core;

import com.lorvoria.editlive.java2.editor.attributes.filter.engine.UnaryPredicate;

import javax.swing.text.StyleConstants;

public final class IsExternalAttributeOrName implements UnaryPredicate {

  public boolean accept(Object name) {
    boolean external = !AttributeUtils.isInternalDocumentAttributeType(name);
    return external || name == StyleConstants.NameAttribute;
  }

}
