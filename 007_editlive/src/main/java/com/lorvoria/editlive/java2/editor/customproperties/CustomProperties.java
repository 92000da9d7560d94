/*
 * Carries custom tag properties between the editor document and an external properties exchange.
 * The get*Properties methods read an element's or range's attributes into a string map and add
 * inline text as "textcontent". Each one registers a TagContext in pendingTags under a new numeric
 * id stored as "lorvoriaTagID". The map can be flattened with toPropertiesString. applyProperties
 * later takes back a map or encoded string, removes the context for its id and writes the edited
 * values into the document. It either replaces text or sets attributes over the saved span.
 */
package com.lorvoria.editlive.java2.editor.customproperties;

import com.lorvoria.editlive.java2.UrlUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.htmlcleaner.HtmlCleaner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import org.shared.terminal.CustomTagCounter;

/**
 * A set of static methods to marshall properties to and from the document.
 */
public class CustomProperties {
  private static final Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.customactions.CustomProperties");

  /**
   * A Map of TagContexts pending setup of custom properties.
   *
   * Each request is given an id to identify the custom properties request
   * with later.
   */
  private static Map pendingTags = Collections.synchronizedMap(new HashMap());
  /**
   * Source of request ids "0", "1", ...; read and advanced only inside the pendingTags lock in
   * registerTag.
   */
  private static int nextTagId = 0;

  // Prevent instantiation
  private CustomProperties() {}


  /**
   * With a tag, reads the attribute set nested under that tag key, as character-level tags are
   * stored. Without one, it reads the element's own attributes.
   */
  public static Map getElementProperties(Element element, HTML.Tag tag) {
    AttributeSet tagAttrs = element.getAttributes();
    if (tag != null) {
      // If we should, get the requested tags attributes.
      tagAttrs = (AttributeSet) tagAttrs.getAttribute(tag);
    }

    String textContent = null;
    Map elementProperties = attributesToMap(tagAttrs);

    // Text is skipped when the described element is a block, so block properties never carry
    // "textcontent" and applyTagProperties will not replace their text.
    if ((tag == null || tag.isBlock()) && ((HTML.Tag) tagAttrs.getAttribute(AttributeSet.NameAttribute)).isBlock()) {
      // Don't get the content for block elements.
    } else {
      textContent = getText(element.getDocument(), element.getStartOffset(), element.getEndOffset());
      elementProperties.put("textcontent", textContent);
    }

    String lorvoriaTagID = (String) registerTag(new TagContext(element, tag, textContent));
    elementProperties.put("lorvoriaTagID", lorvoriaTagID);
    return elementProperties;
  }

  public static Map getRangeProperties(List savedRanges, HTML.Tag tag) {
    // Attributes come from the first saved element, so the list must be non-empty and each element
    // is assumed to carry the same tag.
    AttributeSet tagAttrs = (AttributeSet) ((Element) savedRanges.get(0)).getAttributes().getAttribute(tag);

    String textContent = null;
    Map elementProperties = attributesToMap(tagAttrs);

    if ((tag == null || tag.isBlock()) && ((HTML.Tag) tagAttrs.getAttribute(AttributeSet.NameAttribute)).isBlock()) {
      // Don't get the content for block elements.
    } else {
      Iterator i = savedRanges.iterator();
      Element element = (Element) i.next();
      int start = element.getStartOffset();
      int end = element.getEndOffset();

      // The span covers all saved elements. For example, runs [10,15) and [15,22) give the text
      // from 10 to 22.
      while (i.hasNext()) {
        element = (Element) i.next();
        start = Math.min(start, element.getStartOffset());
        end = Math.max(end, element.getEndOffset());
      }

      textContent = getText(element.getDocument(), start, end);
      elementProperties.put("textcontent", textContent);
    }

    String lorvoriaTagID = (String) registerTag(new TagContext(savedRanges, tag, textContent));
    elementProperties.put("lorvoriaTagID", lorvoriaTagID);
    return elementProperties;
  }


  /**
   * Returns the content stored under orgTagName in the given map, plus the registered id. The
   * context keeps that map so applyTagProperties can record newly generated ids in it.
   */
  public static Map getTagProperties(Element element, String orgTagName, Map content) {
    String tagName = (String) content.get(orgTagName);
    Map tagProperties = new HashMap();
    tagProperties.put("lorvoriaTagID", orgTagName);
    tagProperties.put("content", tagName);
    String lorvoriaTagID = (String) registerTag(new TagContext(element, orgTagName, content));
    tagProperties.put("lorvoriaTagID", lorvoriaTagID);
    return tagProperties;
  }


  private static String getText(Document doc, int startOffset, int endOffset) {
    try {
      // Element end offsets can run past the document length, such as the trailing implied
      // newline. Clamping keeps getText from throwing; other bad offsets are logged and give null.
      if (endOffset > doc.getLength()) {
        endOffset = doc.getLength();
      }
      return doc.getText(startOffset, endOffset - startOffset);
    } catch (BadLocationException ex) {
      log.error("Failed to retrieve content.", ex);
    }
    return null;
  }


  private static Object registerTag(TagContext tagContext) {
    String lorvoriaTagID;
    // The lock makes reading, advancing the counter and storing the context one step, so
    // concurrent callers never share an id.
    synchronized (pendingTags) {
      lorvoriaTagID = String.valueOf(nextTagId);
      nextTagId++;
      pendingTags.put(lorvoriaTagID, tagContext);
    }
    return lorvoriaTagID;
  }


  private static Map attributesToMap(AttributeSet attributes) {
    Map properties = new HashMap();
    for (Enumeration e = attributes.getAttributeNames(); e.hasMoreElements();) {
      Object key = e.nextElement();
      // The element name is exported under "tag"; every value is stored through toString, nested
      // sets included.
      if (key == AttributeSet.NameAttribute) {
        properties.put("tag", attributes.getAttribute(key).toString());
      } else {
        properties.put(key.toString(), attributes.getAttribute(key).toString());
      }
    }
    return properties;
  }


  /**
   * Emits "key=value" lines joined by newlines with no trailing newline, in the map's iteration
   * order. Keys may not contain '=' and values may not contain newlines if the text is to be
   * parsed back.
   */
  public static String toPropertiesString(Map tagProperties) {
    StringBuffer b = new StringBuffer();
    for (Iterator iter = tagProperties.keySet().iterator(); iter.hasNext(); ) {
      Object key = iter.next();
      b.append(key);
      b.append("=");
      b.append(tagProperties.get(key));
      if (iter.hasNext()) {
        b.append("\n");
      }
    }
    return b.toString();
  }


  public static void applyProperties(Object properties) {
    Map tagProperties;
    if (properties instanceof Map) {
      tagProperties = (Map) properties;
    } else {
      tagProperties = new HashMap();
      String data = UrlUtils.decode((String) properties);
      StringTokenizer tokenizer = new StringTokenizer(data, "\n");
      while (tokenizer.hasMoreTokens()) {
        // The key is read up to '='. The value is then read up to the newline, and that token
        // still starts with '=', which substring(1) drops. For "tag=p\nalign=center" this gives
        // tag→p; the next key token "\nalign" is trimmed to "align". Values may contain '='.
        tagProperties.put(tokenizer.nextToken("=").trim(), tokenizer.nextToken("\n").trim().substring(1).trim());
      }
    }

    // take the pending tag for these properties out of the registry
    Object lorvoriaTagID = tagProperties.get("lorvoriaTagID");
    if (lorvoriaTagID == null) {
      throw new IllegalArgumentException("The provided properties list did not contain an lorvoria tag id.");
    } else {
      TagContext tagContext = (TagContext) pendingTags.get(lorvoriaTagID);
      if (tagContext == null) {
        throw new IllegalArgumentException("The provided properties list did not contain a valid lorvoria tag id.");
      } else {
        // The context is removed before applying, so each id can be applied only once and a repeat
        // call throws.
        pendingTags.remove(lorvoriaTagID);
        applyTagProperties(tagContext, tagProperties);
      }
    }

  }


  /**
   * Works in one of three modes chosen by the context. With tagName, it makes a placeholder custom
   * tag. With no tag, it sets the element's own attributes. With a tag, it sets attributes nested
   * under that tag over the saved span. A map passed to applyProperties may be cleared and
   * refilled here.
   */
  private static void applyTagProperties(TagContext tagContext, Map properties) {
    Element element;
    if (tagContext.element != null) {
      element = tagContext.element;
    } else {
      element = (Element) tagContext.ranges.get(0);
    }
    EditorDocument doc = (EditorDocument) element.getDocument();

    StyleSheet styleSheet = doc.getStyleSheet();

    Collection constantAttributes = new ArrayList();
    String textContent = null;

    // Incoming values except "content" are discarded and replaced with a generated id and
    // placeholder src. The content is recorded under the new id, so this mode always reaches
    // setAttributesForRange with flat attributes.
    if (tagContext.tagName != null) {
      String content = (String) properties.get("content");
      constantAttributes.add(HTML.Attribute.ID);
      properties.clear();
      String id;
      String src;
      if (tagContext.tagName.indexOf("Script") >= 0) {
        id = "elJavaScriptTag" + HtmlCleaner.nextCounter();
        src = HtmlCleaner.tagPlaceholder("Script");
      } else {
        id = "elCustomTag" + CustomTagCounter.counter;
        CustomTagCounter.counter++;
        src = HtmlCleaner.tagPlaceholder(content);
      }
      properties.put("id", id);
      properties.put("src", src);
      tagContext.contentById.put(id, content);
    } else if (tagContext.tag == null) {
      // Every current attribute name of the element is passed to the document as the constant set.
      Enumeration e = element.getAttributes().getAttributeNames();
      while (e.hasMoreElements()) {
        constantAttributes.add(e.nextElement());
      }
    } else {
      constantAttributes.add(tagContext.tag);
    }

    SimpleAttributeSet attributes = new SimpleAttributeSet();
    for (Iterator iter = properties.keySet().iterator(); iter.hasNext();) {
      Object key = iter.next();
      if (key.equals("lorvoriaTagID")) {
        continue;
      }
      Object attr = null;
      Object value = properties.get(key);
      if (key.equals("textcontent")) {
        textContent = value.toString();
      }
      // "tag" maps to the element name. Names TagLookup does not know fall back to Swing's
      // synthetic tags for "p-implied", "content" and "comment", or else stay as the raw string.
      if (key.toString().equals("tag")) {
        attr = AttributeSet.NameAttribute;
        value = EditorDocument.TagLookup.lookup(value.toString(), false);
        if (value == null) {
          Object tagValue = properties.get(key);
          if ("p-implied".equals(tagValue)) {
            value = HTML.Tag.IMPLIED;
          } else if ("content".equals(tagValue)) {
            value = HTML.Tag.CONTENT;
          } else if ("comment".equals(tagValue)) {
            value = HTML.Tag.COMMENT;
          } else {
            value = properties.get(key);
          }
        }
      }
      if (attr == null) {
        // Keys are tried as HTML attributes first, then CSS attributes, then used raw. For
        // example, "align" becomes HTML.Attribute.ALIGN, while "font-weight" is converted through
        // the stylesheet.
        attr = HTML.getAttributeKey(key.toString());
      }
      if (attr == null) {
        attr = CSS.getAttribute(key.toString());
        if (attr != null) {
          styleSheet.addCSSAttribute(attributes, (CSS.Attribute) attr, value.toString());
          continue;
        }
      }
      if (attr == null) {
        attr = key;
      }
      if (attr != null && value != null) {
        attributes.addAttribute(attr, value);
      }
    }

    // Tag and custom-tag contexts work on the union of the element and any saved ranges.
    if (tagContext.tag != null || tagContext.tagName != null) {
      int start = element.getStartOffset();
      int end = element.getEndOffset();
      if (tagContext.ranges != null) {
        for (Iterator iter = tagContext.ranges.iterator(); iter.hasNext();) {
          Element rangeElement = (Element) iter.next();
          start = Math.min(start, rangeElement.getStartOffset());
          end = Math.max(end, rangeElement.getEndOffset());
        }
      }
      MutableAttributeSet attributeSet = attributes;

      // Text is replaced only when both old and new text exist and differ; otherwise only
      // attributes change.
      if (textContent != null && tagContext.textContent != null &&
              !tagContext.textContent.equals(textContent)) {
        if (tagContext.tag != null) {
          // The new values are nested under the tag key inside a copy of the element's attributes,
          // matching how character tags are stored.
          SimpleAttributeSet elementAttributeSet = new SimpleAttributeSet(element.getAttributes());
          elementAttributeSet.addAttribute(tagContext.tag, attributes);
          attributes = elementAttributeSet;
        }
        try {
          doc.replace(start,
                  end - start,
                  textContent, attributes);
        } catch (BadLocationException ex) {
          log.error("Failed to set custom properties.", ex);
        }

      } else {
        if (tagContext.tag != null) {
          attributeSet = new SimpleAttributeSet();
          attributeSet.addAttribute(tagContext.tag, attributes);
        }
        doc.setAttributesForRange(start, end, attributeSet, constantAttributes);
      }

    } else {
      // Whole-element mode replaces or re-attributes only the element's own span.
      if (textContent != null && tagContext.textContent != null &&
              !tagContext.textContent.equals(textContent)) {
        try {
          doc.replace(element.getStartOffset(),
                  element.getEndOffset() - element.getStartOffset(),
                  textContent, attributes);
        } catch (BadLocationException ex) {
          log.error("Failed to set custom properties.", ex);
        }

      } else {
        doc.setAttributesForElement(element, attributes, constantAttributes);
      }
    }

  }


  /**
   * Captures what a properties request was built from. Each constructor sets either element or
   * ranges, plus the tag or tagName that selects the mode in applyTagProperties.
   */
  private static class TagContext {
    public List ranges;
    public Element element;
    public HTML.Tag tag;
    public String tagName;
    public Map contentById;
    public String textContent;

    public TagContext(Element element, String tagName, Map contentById) {
      this.element = element;
      this.tagName = tagName;
      this.contentById = contentById;
    }

    public TagContext(List ranges, HTML.Tag tag, String textContent) {
      this.ranges = ranges;
      this.tag = tag;
      this.textContent = textContent;
    }

    public TagContext(Element element, HTML.Tag tag, String textContent) {
      this.element = element;
      this.tag = tag;
      this.textContent = textContent;
    }
  }

}
