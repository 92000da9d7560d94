package com.lorvoria.editlive.java2.editor.format;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.AttributeUtils;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Utility class for creating a css style selector that matches an element that is relevant
 * to the current selection in an editor.
 *
 */
public final class SelectorBuilder {

  /**
   * Detects a style selector for affecting the current selection.
   *
   * @param editor The editor to build a selector for
   *
   * @return An approximate selector
   */
  public static String buildSelector(final EditorPane editor) {
    final EditorDocument document = (EditorDocument) editor.getDocument();
    Element leaf = document.getCharacterElement(editor.getSelectionStart());
    AttributeSet attrs = AttributeUtils.resolve(leaf.getAttributes());
    // A leaf whose resolved set holds a single attribute falls back to the editor's input
    // attributes, the ones that will apply to newly typed text.
    if (attrs.getAttributeCount() == 1) {
      attrs = AttributeUtils.resolve(editor.getInputAttributes());
    }

    // Running list of element name and class attribute to create the style selector word.
    String name = "p";
    String className;

    // Branch order sets precedence: a classed span wins over a classed anchor, which wins over an
    // address. An address matches with or without a class.
    if (hasClassAttribute(HTML.Tag.SPAN, attrs)) {
      name = HTML.Tag.SPAN.toString();
      className = getClassName((AttributeSet) attrs.getAttribute(HTML.Tag.SPAN));

    } else if (hasClassAttribute(HTML.Tag.A, attrs)) {
      name = HTML.Tag.A.toString();
      className = getClassName((AttributeSet) attrs.getAttribute(HTML.Tag.A));

    } else if (attrs.getAttribute(HTML.Tag.ADDRESS) != null) {
      name = HTML.Tag.ADDRESS.toString();
      className = getClassName((AttributeSet) attrs.getAttribute(HTML.Tag.ADDRESS));

    } else {
      // Walk up past content and implied elements to the first other element.
      while (true) {
        // A null name ends the walk and keeps the default "p" as the element name.
        final Object nm = attrs.getAttribute(AttributeSet.NameAttribute);
        if (nm != HTML.Tag.CONTENT && nm != HTML.Tag.IMPLIED) {
          className = getClassName(attrs);

          // infer name from element type
          if (nm != null) {
            name = nm.toString();  // override with better name if found.
          }

          break;
        }
        
        // get parent attributes
        leaf = leaf.getParentElement();
        if (leaf == null) {
          // reached root; keep the default name.
          className = getClassName(attrs);
          break;
        }
        attrs = leaf.getAttributes();
      }
    }

    // For example, a span with class "note" gives "span.note", and without a class gives "span".
    return className == null ? name : name + '.' + className;
  }

  /**
   * Checks if the attribute set is for an element with a specified tag and defines a class.
   * @param tag the HTML element tag to find
   * @param set an attribute set to search for the tag and class.
   * @return true if set contains and attribute set that is defined for tag and has a class.
   */
  private static boolean hasClassAttribute(final HTML.Tag tag, final AttributeSet set) {
    // The tag's value must be an AttributeSet, because the cast fails on any other type.
    return set.getAttribute(tag) != null && ((AttributeSet) set.getAttribute(tag)).isDefined(HTML.Attribute.CLASS);
  }

  /**
   * Extracts a class name from an attribute set if it is defined.
   * @param set the attribute containing the HTML class.
   * @return the class
   */
  private static String getClassName(final AttributeSet set) {
    return set.isDefined(HTML.Attribute.CLASS) ? (String) set.getAttribute(HTML.Attribute.CLASS) : null;
  }

}
