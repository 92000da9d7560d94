package com.lorvoria.editlive.java2.editor.model.init;

import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;

/**
 * Makes sure a set holds a nested attribute set under a tag key, so that tag's attributes can be
 * added into it.
 */
public final class NestedTagInitializer {

  private NestedTagInitializer() {
  }

  /** A tag already holding a set keeps it; otherwise an empty set is stored under the tag. */
  public static void initialize(final MapAttributeSet target, final Object tag) {
    if (!target.isDefined(tag)) {
      target.addAttribute(tag, new MapAttributeSet());
    }
  }
}
