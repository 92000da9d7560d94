package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.util.core.StringUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Sets a background (highlight) color on the selected text. The color is written both on the
 * character attributes and inside their span attribute set. This class cannot remove highlighting.
 */
public class HighlightUtils extends BasicFormattingUtils
{
  private String _color;

  /**
   * Creates a utility that will apply the given @param color as the background (highlight) color when apply is invoked.
   */
  public HighlightUtils(String color)
  {
    _color = color;
  }

  public HighlightUtils(){}

  /**
   * Highlighting is never reported as already applied.
   */
  protected boolean isApplied(AttributeSet attr)
  {
    return false;
  }

  /**
   * Applies the color provided upon creation of this object.
   *
   * @param attr The attribute set to apply the highlighting to.
   */
  protected void apply(MutableAttributeSet attr)
  {
    MutableAttributeSet fontAttrs;
    
    // Any span set is taken off here and put back at the end with the new color.
    MutableAttributeSet oldFontAttrs = (MutableAttributeSet)attr.getAttribute(HTML.Tag.SPAN);
    attr.removeAttribute(HTML.Tag.SPAN);

    if(oldFontAttrs == null)
    {
      fontAttrs = asf.ordered();
    }
    else
    {
      // The clone is edited so the existing span set is not changed in place. The old background
      // is dropped so that only the new color remains.
      fontAttrs = asf.clone(oldFontAttrs);
      fontAttrs.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);

      attr.removeAttribute(HTML.Tag.SPAN);
    }

    // The same color goes on the span set and on the outer attribute set.
    getDocument().getStyleSheet().addCSSAttribute(fontAttrs, CSS.Attribute.BACKGROUND_COLOR, _color);
    getDocument().getStyleSheet().addCSSAttribute(attr, CSS.Attribute.BACKGROUND_COLOR,    _color);

    attr.addAttribute(HTML.Tag.SPAN, fontAttrs);
  }

  protected void unapply(MutableAttributeSet attr)
  {
//    This utility only applies highlighting; removing it is not supported.
    
    throw new IllegalStateException("Attempting to remove highlighting.");
  }

  protected List getRemoveVector()
  {
    List remove = new ArrayList(1);
    remove.add(CSS.Attribute.BACKGROUND_COLOR);
    return remove;
  }

  /**
   * Utility method to extract the background color at the caret in the range of
   * <code>#000000</code> to <code>#FFFFFF</code> (standard html string representation)
   * @param htmlPane used to get the active text
   */
  public static String getFontColor(HTMLPane htmlPane){
    LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument)htmlPane.getDocument();
    Color fg = (Color)htmlPane.getInputAttributes().getAttribute(
      StyleConstants.Background);
    // Lookup order: input attributes, then the character element at the caret, then its paragraph,
    // then white.
    if(fg == null){
      Element elem = doc.getCharacterElement(htmlPane.getCaretPosition());
      fg = (Color)ElementUtils.getStyledAttribute(
        StyleConstants.Background, htmlPane, elem);
    }
    if(fg == null){
      Element elem = doc.getParagraphElement(htmlPane.getCaretPosition());
      fg = (Color) ElementUtils.getStyledAttribute(StyleConstants.Background, htmlPane, elem);
    }
    if(fg == null){
      fg = Color.white;
    }
    // Each channel from 0 to 255 becomes two hex digits, so the result is always '#' plus six
    // digits. For example, white gives seven characters.
    return new StringBuffer()
      .append('#')
      .append(StringUtils.toTwoDigitHexString(fg.getRed()))
      .append(StringUtils.toTwoDigitHexString(fg.getGreen()))
      .append(StringUtils.toTwoDigitHexString(fg.getBlue()))
      .toString();
  }

  public Collection getUpdateEvent(HTMLPane pane)
  {
    return Collections.singleton(new TextEvent(this, 258, getFontColor(pane), -1));
  }
}
