/*
 * Supplies the underline-specific hooks for BasicFormattingUtils. isApplied tests an attribute
 * set, apply and unapply change one, and getRemoveVector lists the keys to strip from a range. The
 * static helpers and getUpdateEvent create a fresh instance and call the inherited pane-level
 * checks.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class UnderlineUtils extends BasicFormattingUtils
{
  public static boolean isUnderline(HTMLPane htmlPane) {
    return new UnderlineUtils().isApplied(htmlPane);
  }

  public static boolean isStyleUnderline(HTMLPane htmlPane) {
    return new UnderlineUtils().isStyleApplied(htmlPane);
  }

  protected boolean isApplied(AttributeSet attr)
  {
    // Text inside an anchor is never reported as underlined, even if it carries a text-decoration.
    if(attr.isDefined(HTML.Tag.A)) return false;
    boolean toReturn;

    Object textDecoration = attr.getAttribute(CSS.Attribute.TEXT_DECORATION);
    // "underline" counts alone or among other values, such as "underline line-through".
    if(hasTextDecoration(textDecoration, "underline")) return true;

    // A nested SPAN set is checked too, since its text-decoration is stored apart from the
    // top-level attributes.
    MutableAttributeSet fontAttrs = (MutableAttributeSet)attr.getAttribute(HTML.Tag.SPAN);
    if (fontAttrs != null) {
      textDecoration = fontAttrs.getAttribute(CSS.Attribute.TEXT_DECORATION);
      if(hasTextDecoration(textDecoration, "underline")) return true;
    }

    // Falls back to a plain U tag when no CSS underline is found.
    toReturn = attr.getAttribute(HTML.Tag.U) != null;

    return toReturn;
  }

  protected void apply(MutableAttributeSet attr)
  {
    String cssValue = "underline";
    applyCSSTextDecoration(attr, cssValue);
  }

  /**
   * Clears every form isApplied recognises: the span's copy (cloned before editing, then dropped
   * if empty), the U tag, the CSS text-decoration and the StyleConstants flag.
   */
  protected void unapply(MutableAttributeSet attr)
  {
    MutableAttributeSet fontAttrs = (MutableAttributeSet)attr.getAttribute(HTML.Tag.SPAN);
    if (fontAttrs != null) {
      fontAttrs = asf.clone(fontAttrs);
      fontAttrs.removeAttribute(StyleConstants.Underline);
      fontAttrs.removeAttribute(CSS.Attribute.TEXT_DECORATION);
      if (fontAttrs.getAttributeCount() == 0)
        attr.removeAttribute(HTML.Tag.SPAN);
      else
        attr.addAttribute(HTML.Tag.SPAN, fontAttrs);
    }

    attr.removeAttribute(HTML.Tag.U);
    attr.removeAttribute(CSS.Attribute.TEXT_DECORATION);
    attr.removeAttribute(StyleConstants.Underline);
  }

  protected List getRemoveVector()
  {
    List remove = new ArrayList(3);
    remove.add(HTML.Tag.U);
    remove.add(CSS.Attribute.TEXT_DECORATION);
    remove.add(StyleConstants.Underline);
    return remove;
  }

  /**
   * Reports underline when it comes either from inline attributes or from the paragraph's style
   * rules.
   */
  public Collection getUpdateEvent(HTMLPane htmlPane) {
    int event = isUnderline(htmlPane) || isStyleUnderline(htmlPane)
                ? 24
                : 23;
    return Collections.singleton(new TextEvent(this, event, null, -1));
  }
}
