package com.lorvoria.editlive.java2.editor.attributes.contents;

import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;

import javax.swing.text.AttributeSet;

/** For common operations that involve attributes in its contents, i.e. deep and shallow. */
public interface AttributeSetContents {

  /** Gets the immediate contents of an attribute set as an array of <code>Attr</code> objects. */
  Attr[] shallow(AttributeSet set);
 
  /** Gets all the contents of an attribute set as an array of <code>Attr</code> objects. */
  Attr[] deep(AttributeSet set);
}
