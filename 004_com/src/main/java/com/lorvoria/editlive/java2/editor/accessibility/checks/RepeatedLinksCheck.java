/*
 * Reports links whose visible text and title match an earlier link but point to a different href.
 * Elements arrive in document order: an HTML element resets all state, and consecutive content
 * runs with the same href are joined into one pending link. endLink closes the pending link when a
 * non-link element or a different href arrives, or from endDocument. _links maps each
 * text-plus-title key to the first href seen with it, and the three pending fields are set and
 * cleared together.
 */
package com.lorvoria.editlive.java2.editor.accessibility.checks;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityCheck;
import com.lorvoria.editlive.java2.editor.accessibility.AccessibilityError;
import com.lorvoria.editlive.languages.Languages;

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
 * This class checks for different links with the same text.
 *
 */
public class RepeatedLinksCheck implements AccessibilityCheck
{

    /**
     * The key is the link text followed by its title; the value is the href first recorded for
     * that key.
     */
    private Map _links = new HashMap();
    private StringBuffer _linkText = null;
    private String _currentLink = null;
    private Element _startElement = null;

    public Collection checkElement(Element el, String encoding) throws BadLocationException
    {
        // An HTML element starts a new document, so earlier links and any pending link are dropped
        // without being checked.
        if(ElementUtils.getTag(el) == HTML.Tag.HTML)
        {
            _links.clear();
            clearCurrentLink();
        } else if(_linkText != null)
        {
            // Any element that is not an anchored content run ends the pending link.
            if(ElementUtils.getTag(el) != HTML.Tag.CONTENT || el.getAttributes().getAttribute(HTML.Tag.A) == null)
            {
                return endLink();
            }
            AttributeSet aSet = (AttributeSet)el.getAttributes().getAttribute(HTML.Tag.A);
            String link = (String)aSet.getAttribute(HTML.Attribute.HREF);
            // A different href, or none, closes the previous link; a different href starts a new
            // one. Adjacent runs with the same href are joined into one link text.
            if(link == null || !link.equals(_currentLink))
            {
                Collection col = endLink();
                if(link != null)
                {
                    _currentLink = link;
                    // The new link's text starts with this run's full text, read from the document
                    // between the element's offsets.
                    _linkText = new StringBuffer(el.getDocument().getText(el.getStartOffset(),
                        el.getEndOffset() - el.getStartOffset()));
                    _startElement = el;
                }
                return col;
            } else
            {
                _linkText.append(el.getDocument().getText(el.getStartOffset(),
                    el.getEndOffset() - el.getStartOffset()));
            }
        } else if(ElementUtils.getTag(el) == HTML.Tag.CONTENT && el.getAttributes().getAttribute(HTML.Tag.A) != null)
        {
            AttributeSet aSet = (AttributeSet)el.getAttributes().getAttribute(HTML.Tag.A);
            _currentLink = (String)aSet.getAttribute(HTML.Attribute.HREF);
            if(_currentLink != null)
            {
                _linkText = new StringBuffer(el.getDocument().getText(el.getStartOffset(),
                    el.getEndOffset() - el.getStartOffset()));
                _startElement = el;
            }
        }
        return Collections.EMPTY_LIST;
    }

    private Collection endLink() throws BadLocationException
    {
        String text = _linkText.toString();
        String title =
            (String)((AttributeSet)_startElement.getAttributes().getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.TITLE);

        // Joining text and title means the same text with different titles gives different keys.
        // For example, "more" titled "Prices" and "more" titled "Staff" are never compared.
        String key = text + title;
        if(_links.containsKey(key))
        {
            // Example: "Read more" first seen for /a.html is stored. A later "Read more" for
            // /b.html has the same key but a different href, so it is reported at its start.
            // Another "Read more" for /a.html is accepted silently.
            if(!(_links.get(key).equals(_currentLink)))
            {
                Document doc = _startElement.getDocument();
                Position pos = doc.createPosition(_startElement.getStartOffset());
                // Clearing here, before checkElement records the next link from the same element,
                // is what lets a new link start right after one closes.
                clearCurrentLink();
                return Collections.singleton(new AccessibilityError(1, 16,
                    64, 13, 1, Languages.getString(1347),
                    Languages.getString(1348), "http://www.w3.org/TR/WCAG10-TECHS/#tech-meaningful-links", pos));
            } else
            {
                clearCurrentLink();
            }
        } else
        {
            _links.put(key, _currentLink);
            clearCurrentLink();
        }
        return Collections.EMPTY_LIST;
    }

    private void clearCurrentLink()
    {
        _linkText = null;
        _currentLink = null;
        _startElement = null;
    }

    public Collection endDocument(Document doc, String encoding) throws BadLocationException
    {
        Collection col = Collections.EMPTY_LIST;
        // A link still pending when the document ends is closed here, and then all state is reset
        // for the next document.
        if(_currentLink != null)
        {
            col = endLink();
        }
        _links.clear();
        clearCurrentLink();
        return col;
    }


}
