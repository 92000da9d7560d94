/*
 * Strips character formatting by plugging into the hooks of BasicFormattingUtils: the static entry
 * point builds a throwaway instance and hands it to the inherited performAction, and unapply
 * removes each key listed by getFormattingKeys from the given attribute set. Because isApplied
 * returns true for any set and apply does nothing, only the removal hook carries behaviour.
 */
package com.lorvoria.editlive.java2.editor.formatting;

import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.java2.editor.HTMLPane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Utilities for removing formatting.
 */
public class FormattingUtils extends BasicFormattingUtils {

  private FormattingUtils() { }

  public static void removeFormattingAction(HTMLPane htmlPane, LorvoriaEditorKit htmlKit) {
    new FormattingUtils().performAction(htmlPane, htmlKit);
  }

  protected boolean isApplied(AttributeSet attr) {
    // Any set, even an empty one, counts as formatted.
    return true;
  }

  protected boolean isStyleApplied(HTMLPane htmlPane) {
    return false;
  }

  protected void apply(MutableAttributeSet attr) { }

  protected void unapply(MutableAttributeSet attr) {
    Iterator iter = getRemoveVector().iterator();
    while (iter.hasNext()) {
      attr.removeAttribute(iter.next());
    }
  }

  protected List getRemoveVector() {
    return getFormattingKeys();
  }

  public static List getFormattingKeys() {
    // A new list is built on each call, so a caller that edits the returned list does not change
    // what later calls get; the 19 keys, a mix of HTML tags and CSS attributes, fit in the initial
    // capacity of 20.
    List remove = new ArrayList(20);
    remove.add(HTML.Tag.B);
    remove.add(CSS.Attribute.FONT_WEIGHT);
    remove.add(HTML.Tag.STRONG);
    remove.add(HTML.Tag.I);
    remove.add(HTML.Tag.EM);
    remove.add(CSS.Attribute.FONT_STYLE);
    remove.add(HTML.Tag.U);
    remove.add(CSS.Attribute.TEXT_DECORATION);
    remove.add(HTML.Tag.SUP);
    remove.add(HTML.Tag.SUB);
    remove.add(CSS.Attribute.VERTICAL_ALIGN);
    remove.add(HTML.Tag.FONT);
    remove.add(HTML.Tag.SPAN);
    remove.add(CSS.Attribute.BACKGROUND_COLOR);
    remove.add(CSS.Attribute.FONT_SIZE);
    remove.add(CSS.Attribute.FONT_FAMILY);
    remove.add(CSS.Attribute.COLOR);
    remove.add(HTML.Tag.STRIKE);
    remove.add(HTML.Tag.S);

    return remove;
  }
}
