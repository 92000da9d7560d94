/*
 * Declares one operation that derives an attribute set from a parent element and attributes.
 */
package com.lorvoria.editlive.java2.editor.bidi;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

/**
 * Provides Bidirectional support
 */
public interface BidiSupport {

  AttributeSet attrs(Element parent, AttributeSet orderedAttributeSet);
  
}
