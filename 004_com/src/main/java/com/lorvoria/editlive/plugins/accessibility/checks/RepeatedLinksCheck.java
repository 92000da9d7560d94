/*
 * Detects a link whose visible text and title match an earlier link but whose href differs.
 * Successive checkElement calls build one link at a time from consecutive CONTENT runs that share
 * an href, joining their text. A run with another href, or any non-link element, closes the link,
 * and its text plus title is then compared against a map of earlier links. The error is returned
 * by the call that closes the link, not the one that opened it. An HTML element and endDocument
 * both reset all state, so each document's elements must reach one instance as a single sequence.
 */
package com.lorvoria.editlive.plugins.accessibility.checks;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.plugins.accessibility.AccessStrings;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

/**
 * Checks for links that have the same text and title in different places
 * but point to different URLs.
 */
public class RepeatedLinksCheck implements AccessibilityCheck {
  
  /**
   * Maps a link's text followed by its title to the href of the first link seen with that key.
   * Later links with the same key never replace the entry.
   */
  private final Map _links = new HashMap();
  /**
   * Non-null exactly while a link is being collected. _currentLink and _startElement are set
   * alongside it, and clearCurrentLink clears all three together.
   */
  private StringBuffer _linkText;
  private String _currentLink;
  private Element _startElement;

  ///CLOVER:OFF
  
  public Collection checkElement(Element elem, DocumentManager doc, String encoding, boolean onlyCheckBody) throws BadLocationException {
    ElementInfo elementInfo = doc.getElementInfo(elem);
    HTML.Tag tag = elementInfo.getTag();
    // The HTML element marks a new document, so links from an earlier document are forgotten.
    if (tag == HTML.Tag.HTML) {
      _links.clear();
      clearCurrentLink();
    }
    else if (_linkText != null) {
      if (tag == HTML.Tag.CONTENT && elem.getAttributes().getAttribute(HTML.Tag.A) != null) {
        AttributeSet linkAs = (AttributeSet) elem.getAttributes().getAttribute(HTML.Tag.A);
        String link = (String) linkAs.getAttribute(HTML.Attribute.HREF);
        // A run with a different href, or none, closes the current link; a different href starts a
        // new one from this run.
        if(link==null || !link.equals(_currentLink)) {
          Collection c = endLink();
          if (link != null) {
            _currentLink =link;
            _linkText = new StringBuffer(elem.getDocument().getText(elem.getStartOffset(), elem.getEndOffset() - elem.getStartOffset()));
            _startElement = elem;
          }
          return c;
        }
        _linkText.append(elem.getDocument().getText(elem.getStartOffset(), elem.getEndOffset() - elem.getStartOffset()));
      }
      else {
        // Any element that is not a link run ends the open link, for example a plain text run
        // after the anchor.
        return endLink();
      }
    }
    else if (tag == HTML.Tag.CONTENT && elem.getAttributes().getAttribute(HTML.Tag.A) != null) {
      AttributeSet linkAs = (AttributeSet) elem.getAttributes().getAttribute(HTML.Tag.A);
      _currentLink = (String) linkAs.getAttribute(HTML.Attribute.HREF);
      if (_currentLink != null) {
        _linkText = new StringBuffer(elem.getDocument().getText(elem.getStartOffset(), elem.getEndOffset() - elem.getStartOffset()));
        _startElement = elem;
      }
    }
    return Collections.EMPTY_LIST;
  }

  private Collection endLink() throws BadLocationException {
    // The title is read from the link's first run only. A missing title is appended as the text
    // "null", so two untitled links with the same text still share a key.
    String text = _linkText.toString();
    String linkTitle = (String) ((AttributeSet)_startElement.getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.TITLE);
    String key = new StringBuffer(text).append(linkTitle).toString();
    // Example: text "Home" titled "Main" pointing to /a is stored. A later "Home" titled "Main"
    // pointing to /b yields an error at that later link's first run, while one pointing to /a
    // again yields nothing.
    if (_links.containsKey(key)) {
      if (!_links.get(key).equals(_currentLink)) {
        return createDuplicateLinkErrors(_startElement);
      }
      clearCurrentLink();
    } else {
      _links.put(key, _currentLink);
      clearCurrentLink();
    }
    return Collections.EMPTY_LIST;
  }
  
  Collection createDuplicateLinkErrors(Element e) throws BadLocationException {
    Document doc = e.getDocument();
    Position p = doc.createPosition(e.getStartOffset());
    // State is cleared here so the next link starts fresh, since endLink returns this result
    // straight away.
    clearCurrentLink();
    Translator tr = new Translator(AccessStrings.class);

    AccessibilityError error = new AccessibilityError(
        AccessibilityError.ERROR, 
        AccessibilityError.WCAG_PRIORITY_2, 
        AccessibilityError.MANDATORY, 
        13, 
        1, 
        tr.getString(1347), 
        tr.getString(1348), 
        "http://www.w3.org/TR/WCAG10-TECHS/#tech-meaningful-links", 
        p, 
        e);
    return Collections.singleton(error);

  }

  private void clearCurrentLink() {
    _linkText = null;
    _currentLink = null;
    _startElement = null;
  }
  
  public Collection endDocument(DocumentManager doc, String encoding, boolean onlyCheckBody) throws BadLocationException {
    Collection c = Collections.EMPTY_LIST;
    // A link still open when the document ends, such as one running to the last run, is closed
    // here so it is still compared.
    if (_currentLink != null) {
      c = endLink();
    }
    _links.clear();
    clearCurrentLink();
    return c;
  }

  public void updateSettingsFromConfig(ConfigItem config) {
  }

}
