/*
 * Adds a bidirectional run direction to an attribute set obtained through the factory's clone. A
 * dir attribute in the given set decides the direction; otherwise the parent element's attributes
 * decide it. The result is RTL or LTR according to ElementUtils.isRTL.
 */
package com.lorvoria.editlive.java2.editor.bidi;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;

import java.awt.font.TextAttribute;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

public final class DefaultBidiSupport implements BidiSupport {
  final AttributeSetFactory asf = new DefaultAttributeSetFactory();

  public AttributeSet attrs(Element parent, AttributeSet attributes) {
    Boolean runDirection = getRunDirection(attributes, parent);
    MutableAttributeSet r = asf.clone(attributes);
    r.addAttribute(TextAttribute.RUN_DIRECTION, runDirection);
    return r;
  }

  private Boolean getRunDirection(AttributeSet attributes, Element parent) {
    // isDefined ignores resolve parents, so a dir that is only inherited falls through to the
    // parent element's attributes.
    return attributes.isDefined(HTML.Attribute.DIR) ? getRunDirectionForDir(attributes) : getRunDirectionForDir(parent.getAttributes());
  }

  private Boolean getRunDirectionForDir(AttributeSet attributes) {
    return ElementUtils.isRTL(attributes) ?  TextAttribute.RUN_DIRECTION_RTL : TextAttribute.RUN_DIRECTION_LTR;
  }

}
