/*
 * Flags scripts, objects and applets for manual review, and warns about elements carrying mouse or
 * keyboard event handler attributes. Each element is tested on its own and nothing is stored
 * between calls. When checkOutsideBody is false, elements without a BODY ancestor produce nothing.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class ScriptCheck implements AccessibilityCheck {

  public Collection checkElement(Element elem, DocumentManager doc, String encoding, boolean checkOutsideBody) throws BadLocationException {
    // Without checkOutsideBody, elements outside BODY, such as scripts in the head, are skipped.
    if (!checkOutsideBody && doc.getElementNavigator(elem).getAncestorWithTag(HTML.Tag.BODY) == null) {
      return Collections.EMPTY_LIST;
    }
    ElementInfo elementInfo = doc.getElementInfo(elem);
    HTML.Tag tag = elementInfo.getTag();
    // The manual set also runs the event-handler test, so an element gets the handler warning at
    // most once on either branch.
    if (tag == HTML.Tag.OBJECT || tag == HTML.Tag.APPLET || elementInfo.isScriptTag()) {
      return createManualCheckErrors(elem);
    }
    else {
      return checkEventHandlers(elem);
    }
  }

  Collection createManualCheckErrors(Element e) throws BadLocationException {
    Translator tr = new Translator(AccessStrings.class);
    Document doc = e.getDocument();
    Position p = doc.createPosition(e.getStartOffset());

    // Four manual-check errors are added in fixed order, then the handler warning if one applies,
    // so the result holds four or five items.
    Collection errors = new ArrayList();
    errors.add(new AccessibilityError(
        AccessibilityError.MANUAL_CHECK, 
        AccessibilityError.WCAG_PRIORITY_1, 
        AccessibilityError.MANDATORY, 
        6, 
        3, 
        tr.getString(1257), 
        tr.getString(1258), 
        "http://www.w3.org/TR/WCAG10-TECHS/#gl-new-technologies", 
        p, 
        e));
    
    //create a manual repair error as well;
    errors.add(new AccessibilityError(
        AccessibilityError.MANUAL_CHECK, 
        'l', 
        tr.getString(1369), 
        tr.getString(1369), 
        p, 
        e));
    
    
    // This and the preceding short-form error share one message and differ only in their character
    // code.
    errors.add(new AccessibilityError(
        AccessibilityError.MANUAL_CHECK, 
        'M', 
        tr.getString(1369), 
        tr.getString(1369), 
        p, 
        e));

    // It uses the same message keys and technique as NewWindowCheck's error, but here it is raised
    // as a manual check.
    errors.add(new AccessibilityError(
        AccessibilityError.MANUAL_CHECK, 
        AccessibilityError.WCAG_PRIORITY_2, 
        AccessibilityError.MANDATORY, 
        10, 
        1, 
        tr.getString(1342), 
        tr.getString(1343), 
        "http://www.w3.org/TR/WCAG10-TECHS/#tech-avoid-pop-ups", 
        p, 
        e));
    
    errors.addAll(checkEventHandlers(e));

    
    return errors;
  }

  private Collection checkEventHandlers(Element e) throws BadLocationException {
    // The names are looked up as plain string keys in the element's attribute set, and the array
    // is rebuilt on every call.
    String[] attr = new String[] {
        "onclick", 
        "onmousedown", 
        "onmouseup", 
        "onmouseover", 
        "onmouseout", 
        "onkeyup", 
        "onkeydown", 
        "onkeypress", 
        "ondblclick"
    };
    // The loop stops at the first handler found, so an element with both onclick and onkeypress
    // still gets a single warning.
    for (int i = 0; i < attr.length; i++) {
      if (e.getAttributes().getAttribute(attr[i]) != null) {
        return createEventHandlerErrors(e);
      }
    }
    return Collections.EMPTY_LIST;
  }

  Collection createEventHandlerErrors(Element e) throws BadLocationException {
    Translator tr = new Translator(AccessStrings.class);
    Document doc = e.getDocument();
    Position p = doc.createPosition(e.getStartOffset());
    // The result is a WARNING, not an ERROR or MANUAL_CHECK like the other errors here.
    return Collections.singletonList(new AccessibilityError(
      AccessibilityError.WARNING, 
      AccessibilityError.WCAG_PRIORITY_2, 
      AccessibilityError.MANDATORY, 
      9, 
      3, 
      tr.getString(1359), 
      tr.getString(1360), 
      "http://www.w3.org/TR/WCAG10-TECHS/#tech-device-independent-events", 
      p, 
      e));
  }
 
  public Collection endDocument(DocumentManager doc, String encoding, boolean onlyCheckBody) throws BadLocationException {
    return Collections.EMPTY_LIST;
  }

  public void updateSettingsFromConfig(ConfigItem config) {
  }

}
