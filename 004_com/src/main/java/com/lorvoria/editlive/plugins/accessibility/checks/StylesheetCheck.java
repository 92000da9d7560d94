/*
 * Raises one pair of manual-check errors at the first sign of style sheet use. The signs are
 * document styles on the HTML element, a LINK with rel stylesheet, a STYLE element, or an inline
 * style attribute. Once the pair is produced, the _added flag stops every later report from this
 * instance.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class StylesheetCheck implements AccessibilityCheck {
  /**
   * Set by createErrors and cleared nowhere in this class, endDocument included, so it stays true
   * for the instance's lifetime.
   */
  private boolean _added;

  public Collection checkElement(Element elem, DocumentManager doc, String encoding, boolean checkOutsideBody) throws BadLocationException {
    if (_added) return Collections.EMPTY_LIST;
    
    if (!checkOutsideBody && doc.getElementNavigator(elem).getAncestorWithTag(HTML.Tag.BODY) == null) return Collections.EMPTY_LIST;


    HTML.Tag tag = doc.getElementInfo(elem).getTag();
    boolean usesStyles = false;
    if(tag == HTML.Tag.HTML) {
      // The result is dereferenced, so it must be non-null. An empty string counts as no styles.
      String styles = doc.getStyles();
      if (styles.length() > 0) {
        usesStyles = true;
      }
    } else if (tag == HTML.Tag.LINK && "stylesheet".equalsIgnoreCase(String.valueOf(elem.getAttributes().getAttribute(HTML.Attribute.REL)))) {
      usesStyles = true;
    } else if (tag == HTML.Tag.STYLE) {
      usesStyles = true;
    } else {
      String attrs = doc.getElementInfo(elem).getAttributesAsString();
      // The match needs the space before style=, so an attribute such as data-style= does not
      // count.
      if (attrs.contains(" style=")) {
        usesStyles = true;
      }
    }

    if (usesStyles) {
      return createErrors(elem);
    }
    return Collections.EMPTY_LIST;
  }

  Collection createErrors(Element e) {
    _added = true;
    Collection errors = new ArrayList();
    Translator tr = new Translator(AccessStrings.class);
    // No Position is created here, unlike the other checks. The errors get null and carry only the
    // element.
    AccessibilityError error = new AccessibilityError(
        AccessibilityError.MANUAL_CHECK, 
        AccessibilityError.WCAG_PRIORITY_1, 
        AccessibilityError.MANDATORY, 
        6, 
        1, 
        tr.getString(1251), 
        tr.getString(1252), 
        "http://www.w3.org/TR/WCAG10-TECHS/#tech-order-style-sheets", 
        null, 
        e);
    errors.add(error);
    error = new AccessibilityError(
        AccessibilityError.MANUAL_CHECK, 
        'd', 
        tr.getString(1251), 
        tr.getString(1252), 
        null, 
        e);
    errors.add(error);
    return errors;
  }

  public Collection endDocument(DocumentManager doc, String encoding, boolean onlyCheckBody) throws BadLocationException {
    return Collections.EMPTY_LIST;
  }

  public void updateSettingsFromConfig(ConfigItem config) {
    
  }
}
