/*
 * Flags elements whose size is given in absolute units or as a bare number rather than in relative
 * units. Text runs are checked through their FONT size and their SPAN CSS font-size. Other
 * elements are checked through HTML and CSS width, height and size, and checkValue excludes IMG.
 * Each call returns at most one error, and no state is kept between calls.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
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
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class RelativeSizeCheck implements AccessibilityCheck {

  /**
   * Only records unparsable FONT sizes, at debug level.
   */
  private static final Log log = LogFactory.getLog(RelativeSizeCheck.class);
  
  ///CLOVER:OFF

  public Collection checkElement(Element elem, DocumentManager doc, String encoding, boolean onlyCheckBody) throws BadLocationException {
    ElementInfo elementInfo = doc.getElementInfo(elem);
    HTML.Tag tag = elementInfo.getTag();
    if (tag == HTML.Tag.CONTENT) {
      AttributeSet fontAs = (AttributeSet) elem.getAttributes().getAttribute(HTML.Tag.FONT);
      if (fontAs != null && fontAs.getAttribute(HTML.Attribute.SIZE) != null) {
        String val = fontAs.getAttribute(HTML.Attribute.SIZE).toString().trim();
        try {
          // A FONT size is a plain number, and only values above 7 are flagged: "8" gives an
          // error, while "7" or "3" does not. A non-numeric value such as "large" throws here and
          // is logged, and the SPAN check below still runs.
          int size = Integer.parseInt(val);
          if (size > 7) {
            return createErrors(elem);
          }
        }
        catch (NumberFormatException e) {
          //just catch it and continue
          log.debug("Invalid font size: " + val);
        }
      }
      AttributeSet spanAs = (AttributeSet) elem.getAttributes().getAttribute(HTML.Tag.SPAN);
      // For spans, the CSS font-size stored under the SPAN key goes through the same unit rule as
      // other elements' attributes.
      if (spanAs != null && checkValue(tag, spanAs, CSS.Attribute.FONT_SIZE)) {
          return createErrors(elem);
      }
    }
    else {
      AttributeSet a = elem.getAttributes();
      // The attributes are tried in this order and the first match returns, so an element with
      // both width and height still yields one error.
      if(checkValue(tag, a, HTML.Attribute.WIDTH)) {
        return createErrors(elem);
      } else if(checkValue(tag, a, HTML.Attribute.HEIGHT)) {
        return createErrors(elem);
      }else if(checkValue(tag, a, CSS.Attribute.HEIGHT)) {
        return createErrors(elem);
      }else if(checkValue(tag, a, CSS.Attribute.WIDTH)) {
          return createErrors(elem);
      }
      else if (checkValue(tag, a, HTML.Attribute.SIZE)) {
        return createErrors(elem);
      }
    }
    return Collections.EMPTY_LIST;
  }

  
  private boolean checkValue(HTML.Tag tag, AttributeSet a, Object attr) {
    // IMG is excluded first, so image dimensions are never flagged. An attribute not defined in
    // the set also gives false.
    if (!isImage(tag) && a.isDefined(attr)) {
      String val = a.getAttribute(attr).toString().trim();
      // "12pt" and "300px" give true, as do bare numbers such as "100" or "1.5". "50%", "2em" and
      // "larger" give false, and so does "12PX", since the suffix test is case-sensitive. A blank
      // value fails the length test.
      if (val.endsWith("pt") || val.endsWith("px")) {
        return true;
      }
      else if (val.length() > 0 && Character.isDigit(val.charAt(val.length() - 1))) {
        return true;
      }
    }
    return false;
  }

  private boolean isImage(HTML.Tag tag) {
    return tag == HTML.Tag.IMG;
  }
  
  
  Collection createErrors(Element e) throws BadLocationException {
    Translator tr = new Translator(AccessStrings.class);
    Document doc = e.getDocument();
    Position p = doc.createPosition(e.getStartOffset());

    AccessibilityError error = new AccessibilityError(
        AccessibilityError.ERROR, 
        AccessibilityError.WCAG_PRIORITY_2, 
        AccessibilityError.MANDATORY, 
        3, 
        4, 
        tr.getString(1330), 
        tr.getString(1331), 
        "http://www.w3.org/TR/WCAG10-TECHS/#tech-relative-units", 
        p, 
        e);
    return Collections.singletonList(error);

  }

  public Collection endDocument(DocumentManager doc, String encoding, boolean onlyCheckBody) throws BadLocationException {
    return Collections.EMPTY_LIST;
  }

  public void updateSettingsFromConfig(ConfigItem config) {
  }
}
