/*
 * Detects, applies and removes strike-through formatting. isApplied checks text-decoration for
 * "line-through" on the attributes and on their nested span set, and also accepts STRIKE or S
 * tags. apply writes "line-through" through the inherited applyCSSTextDecoration. unapply clears
 * the decoration and the tags. getUpdateEvent reports the state as one of two event codes. Each
 * static helper creates a new instance per call.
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

public class StrikeUtils extends BasicFormattingUtils
{
  public static boolean isStrike(HTMLPane htmlPane)
  {
    return new StrikeUtils().isApplied(htmlPane);
  }

  public static boolean isStyleStrike(HTMLPane htmlPane)
  {
    return new StrikeUtils().isStyleApplied(htmlPane);
  }

  /**
   * A "line-through" value counts, alone or among other text-decoration values, whether on the
   * attributes or in their span set. A strike or s tag also counts.
   */
  protected boolean isApplied(AttributeSet attr)
  {
    Object fontStyle = attr.getAttribute(CSS.Attribute.TEXT_DECORATION);

    if(hasTextDecoration(fontStyle, "line-through"))
    {
      return true;
    }

    MutableAttributeSet fontAttrs = (MutableAttributeSet)attr.getAttribute(HTML.Tag.SPAN);

    if(fontAttrs != null)
    {
      fontStyle = fontAttrs.getAttribute(CSS.Attribute.TEXT_DECORATION);
      if(hasTextDecoration(fontStyle, "line-through"))
        return true;
    }

    return attr.getAttribute(HTML.Tag.STRIKE) != null || attr.getAttribute(HTML.Tag.S) != null;
  }

  protected void apply(MutableAttributeSet attr)
  {
    String cssValue;
    cssValue = "line-through";

    applyCSSTextDecoration(attr, cssValue);
  }

  protected void unapply(MutableAttributeSet attr)
  {
    MutableAttributeSet fontAttrs = (MutableAttributeSet)attr.getAttribute(HTML.Tag.SPAN);

    if(fontAttrs != null)
    {
      // The span set is cloned before it is edited. Removing Underline and the whole
      // text-decoration value also drops any other decoration it held. The span is removed when
      // nothing is left in it.
      fontAttrs = asf.clone(fontAttrs);
      fontAttrs.removeAttribute(StyleConstants.Underline);
      fontAttrs.removeAttribute(CSS.Attribute.TEXT_DECORATION);

      if(fontAttrs.getAttributeCount() == 0)
        attr.removeAttribute(HTML.Tag.SPAN);
      else
        attr.addAttribute(HTML.Tag.SPAN, fontAttrs);
    }

    attr.removeAttribute(HTML.Tag.STRIKE);
    attr.removeAttribute(HTML.Tag.S);
    attr.removeAttribute(CSS.Attribute.TEXT_DECORATION);
  }

  protected List getRemoveVector()
  {
    List remove = new ArrayList(5);
    remove.add(HTML.Tag.STRIKE);
    remove.add(HTML.Tag.S);
    remove.add(CSS.Attribute.TEXT_DECORATION);
    remove.add(StyleConstants.StrikeThrough);

    return remove;
  }

  public Collection getUpdateEvent(HTMLPane pane)
  {
    // Code 107 is sent when the attributes or the style show strike-through, and 108 otherwise.
    int event = (isStrike(pane)||isStyleStrike(pane)) ? 107 : 108;

    return Collections.singleton(new TextEvent(this, event, null, -1));
  }
}
