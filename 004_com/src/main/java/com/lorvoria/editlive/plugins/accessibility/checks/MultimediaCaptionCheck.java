/*
 * Flags every OBJECT element for manual review of its multimedia alternatives. It emits the same
 * three errors for each OBJECT and nothing for any other element. It keeps no state, so calls can
 * come in any order and endDocument has nothing to report.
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
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class MultimediaCaptionCheck implements AccessibilityCheck {

  /**
   * Only the tag from the DocumentManager decides the result. The OBJECT's attributes and content
   * are never examined, so an OBJECT that already carries captions is still flagged.
   */
  public Collection checkElement(Element elem, DocumentManager doc, String encoding, boolean onlyCheckBody) throws BadLocationException {
    ElementInfo elementInfo = doc.getElementInfo(elem);
    if (elementInfo.getTag() == HTML.Tag.OBJECT) {
      return createErrors(elem);
    }
    return Collections.EMPTY_LIST;
  }
  
  Collection createErrors(Element e) throws BadLocationException {
    Translator tr = new Translator(AccessStrings.class);
    List errors = new ArrayList(1);
    
    Document doc = e.getDocument();
    // A Swing Position follows its offset as the document is edited, so all three errors keep
    // pointing at the element's start after text before it changes. An invalid offset makes
    // createPosition throw BadLocationException, which reaches the caller.
    Position p = doc.createPosition(e.getStartOffset());

    // The first two errors share type, priority and mandatory flag, and differ only in their two
    // integer codes, message keys and technique reference.
    AccessibilityError error = new AccessibilityError(
        AccessibilityError.MANUAL_CHECK, 
        AccessibilityError.WCAG_PRIORITY_1, 
        AccessibilityError.MANDATORY, 
        1, 
        3, 
        tr.getString(1373), 
        tr.getString(1374), 
        "http://www.w3.org/TR/WCAG10-TECHS/#tech-auditory-descriptions", 
        p, 
        e);
    errors.add(error);

    error = new AccessibilityError(
        AccessibilityError.MANUAL_CHECK, 
        AccessibilityError.WCAG_PRIORITY_1, 
        AccessibilityError.MANDATORY, 
        1, 
        4, 
        tr.getString(1247), 
        tr.getString(1248), 
        "http://www.w3.org/TR/WCAG10-TECHS/#tech-synchronize-equivalents", 
        p, 
        e);
    errors.add(error);
    
    //create a manual repair error as well;
    error = new AccessibilityError(
        AccessibilityError.MANUAL_CHECK, 
        'B', 
        tr.getString(1365), 
        tr.getString(1365), 
        p, 
        e);
    
    // The error just added uses the short constructor, which takes a single character code and the
    // same string for both texts instead of codes, a reference and priority.
    errors.add(error);

    // The list always holds exactly three errors, in the order built above.
    return errors;
  }

  
  public Collection endDocument(DocumentManager doc, String encoding, boolean onlyCheckBody)  throws BadLocationException {
    return Collections.EMPTY_LIST;
  }


  public void updateSettingsFromConfig(ConfigItem config) {
  }

}
