package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import java.util.Collection;
import java.util.Collections;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Reports a missing title only after the whole document has been walked, so it keeps state between
 * checkElement calls.
 */
public class MetaDataCheck implements AccessibilityCheck {

  private boolean _seenTitle;

  ///CLOVER:OFF

  public Collection checkElement(Element elem, DocumentManager doc, String encoding, boolean onlyCheckBody) throws BadLocationException {
    ElementInfo elementInfo = doc.getElementInfo(elem);
    if (elementInfo.getTag() == HTML.Tag.TITLE) {
      if (onlyCheckBody) {
        _seenTitle = true;
      }
    }
    return Collections.EMPTY_LIST;
  }

  public Collection endDocument(DocumentManager doc, String encoding, boolean onlyCheckBody) throws BadLocationException {
    // A title is recorded only when onlyCheckBody is set, so this error can only be raised in that
    // mode, and only when no TITLE element was passed in. On the clean path the flag is cleared so
    // the next document starts fresh.
    if (!_seenTitle && onlyCheckBody) {
      return createErrors();
    }
    _seenTitle = false;
    return Collections.EMPTY_LIST;
  }

  /**
   * Carries no position or element because the problem concerns the document as a whole.
   */
  Collection createErrors() {
    Translator tr = new Translator(AccessStrings.class);
    AccessibilityError e = new AccessibilityError(
        AccessibilityError.WARNING, 
        AccessibilityError.WCAG_PRIORITY_2, 
        AccessibilityError.MANDATORY, 
        13, 
        2, 
        tr.getString(1388), 
        tr.getString(1389), 
        "http://www.w3.org/TR/WCAG10-TECHS/#tech-use-metadata", 
        null, 
        null);
    return Collections.singleton(e);
  }

  public void updateSettingsFromConfig(ConfigItem config) {
  }

}
