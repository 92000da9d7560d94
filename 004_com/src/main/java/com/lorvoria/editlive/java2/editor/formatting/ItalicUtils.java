package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Utility methods to enable italic formatting.
 */
public class ItalicUtils extends BasicFormattingUtils {

  private ItalicUtils() { }

  /**
   * Action for italic requests.
   */
  public static void italicAction(HTMLPane htmlPane, LorvoriaEditorKit htmlKit) {
    new ItalicUtils().performAction(htmlPane, htmlKit);
  }

  /**
   * Returns true if the selection is italic.
   */
  public static boolean isItalic(HTMLPane htmlPane) {
    return new ItalicUtils().isApplied(htmlPane);
  }

  /**
   * Returns true if the selection is italic.
   */
  public static boolean isStyleItalic(HTMLPane htmlPane) {
    return new ItalicUtils().isStyleApplied(htmlPane);
  }

  protected boolean isApplied(AttributeSet attr) {
    Object fontStyle = attr.getAttribute(CSS.Attribute.FONT_STYLE);
    // The string form is compared exactly, so a value such as oblique or Italic does not count; a
    // null value falls through to the tag checks.
    if (fontStyle != null && fontStyle.toString().equals("italic")) {
      return true;
    }

    return attr.getAttribute(HTML.Tag.I) != null ||
           attr.getAttribute(HTML.Tag.EM) != null;
  }

  protected void apply(MutableAttributeSet attr) {
    StyleConstants.setItalic(attr, true);
    attr.removeAttribute(HTML.Tag.EM);
    attr.addAttribute(HTML.Tag.I, new SimpleAttributeSet());
  }

  protected void unapply(MutableAttributeSet attr) {
    StyleConstants.setItalic(attr, false);
    attr.removeAttribute(HTML.Tag.EM);
    attr.removeAttribute(HTML.Tag.I);
    attr.removeAttribute(CSS.Attribute.FONT_STYLE);
    attr.removeAttribute(StyleConstants.Italic);
  }

  protected List getRemoveVector() {
    List remove = new ArrayList(4);
    // These are the HTML tags...
    remove.add(HTML.Tag.I);
    remove.add(HTML.Tag.EM);
    // This is the style sheet attribute just in case...
    remove.add(CSS.Attribute.FONT_STYLE);
    remove.add(StyleConstants.Italic);
    return remove;
  }
}
