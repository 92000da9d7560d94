/*
 * Reports an error on each link text run whose target is exactly "_new" or "_blank". Anchor data
 * is read from the nested attribute set that Swing's HTML model stores under the A tag on CONTENT
 * elements. Nothing is kept between calls.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

/**
 * Checks that a document doesn't specify the _blank or _new target values
 * for a link, since this could potentially cause a window to be opened that
 * may cause usability problems.
 */
public class NewWindowCheck implements AccessibilityCheck {
  
  ///CLOVER:OFF
  
  public Collection checkElement(Element elem, DocumentManager doc, String encoding, boolean onlyCheckBody) throws BadLocationException {
    ElementInfo elementInfo = doc.getElementInfo(elem);
    // Only CONTENT runs are tested. A link split over several runs, for example with bold text in
    // its middle, yields one error per run, each at that run's start offset.
    if (elementInfo.getTag() == HTML.Tag.CONTENT && elem.getAttributes().getAttribute(HTML.Tag.A) != null) {
      AttributeSet attributes = (AttributeSet) elem.getAttributes().getAttribute(HTML.Tag.A);
      Object targetObj = attributes.getAttribute(HTML.Attribute.TARGET);
      // The comparison is exact and case-sensitive: "_blank" matches, but "_Blank" or " _blank"
      // does not. toString() lets any attribute value type be compared.
      if (targetObj != null && (targetObj.toString().equals("_new") || targetObj.toString().equals("_blank"))) {
        return createErrors(elem);
      }
    }
    return Collections.EMPTY_LIST;
  }

  Collection createErrors(Element e) throws BadLocationException {
    Translator tr = new Translator(AccessStrings.class);
    Document doc = e.getDocument();
    Position p = doc.createPosition(e.getStartOffset());

    AccessibilityError error = new AccessibilityError(
        AccessibilityError.ERROR, 
        AccessibilityError.WCAG_PRIORITY_2, 
        AccessibilityError.MANDATORY, 
        10, 
        1, 
        tr.getString(1342), 
        tr.getString(1343), 
        "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-pop-ups", 
        p, 
        e);
    // A single immutable error is returned, so callers can't add to this collection.
    return Collections.singleton(error);

  }

  public Collection endDocument(DocumentManager doc, String encoding, boolean onlyCheckBody) throws BadLocationException {
    return Collections.EMPTY_LIST;
  }

  public void updateSettingsFromConfig(ConfigItem config) {
  }

}
