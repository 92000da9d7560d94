/*
 * Tells whether a CSS attribute key is defined inside the attribute set stored under the SPAN tag.
 * Any other kind of key, or a set without SPAN, gives false.
 */
package com.lorvoria.editlive.java2.editor.tagstack;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public final class SpanAttributeChecker {
  private static final HTML.Tag spanTag = HTML.Tag.SPAN;

  public SpanAttributeChecker() {
  }

  public static boolean isCssDefined(AttributeSet attributes, Object attributeKey) {
    if (!(attributeKey instanceof CSS.Attribute) || !attributes.isDefined(spanTag)) return false;
    return ((AttributeSet) attributes.getAttribute(spanTag)).isDefined(attributeKey);
  }
}
