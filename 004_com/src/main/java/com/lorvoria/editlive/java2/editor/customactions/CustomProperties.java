/*
 * Builds editable property maps from the elements of a Swing HTML document and later writes edited
 * maps back into that document. getCustomProperties flattens an element's attribute set into
 * string-keyed entries, with nested sets becoming nested maps. It can also capture the element's
 * text, and it registers an ElementRef under a fresh numeric string id in the shared static
 * lookup. getCustomPropertiesAsString renders a map as key=value lines, and applyCustomSettings
 * accepts either that text or a map. applyCustomSettings looks up and removes the ElementRef by
 * id, turns the map back into attributes through internalizeAttributes, and then either adjusts
 * attributes or replaces text.
 */
package com.lorvoria.editlive.java2.editor.customactions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.customtags.CustomTagEditor;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.tidy.Lexer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class CustomProperties {
  private static final Log log = LogFactory.getLog(CustomProperties.class);
  /**
   * Map key that carries the registered lookup id; applyCustomSettings rejects a map without it or
   * with an id that is no longer registered.
   */
  public final static String ELJ_ORIG_TAG_KEY = "lorvoriaTagID";
  /**
   * Map key for the element's text; internalizeAttributes returns its value as replacement text
   * instead of storing it as an attribute.
   */
  public final static String TEXT_CONTENT	  = "textcontent";
  private final static AttributeSetFactory asf = new DefaultAttributeSetFactory();
  /**
   * ElementRef lookup.
   */
  static final Map<Object, ElementRef> _elementLookup = Collections.synchronizedMap(new HashMap<Object, ElementRef>());
  /**
   * Read and incremented only while holding the _elementLookup lock, so each registration gets the
   * next number: "0", "1", "2" and so on.
   */
  private static int _nextID = 0;

  private CustomProperties() {}

  /**
   * When key is given, the element must carry it, and the nested attribute set stored under key
   * replaces the element's own set. An example is a character tag kept inside a content element's
   * attributes.
   */
  public static Map<String, ?> getCustomProperties(final Element el, final HTML.Tag key) {
    AttributeSet attrs = el.getAttributes();
    if (key != null) {
      attrs = (AttributeSet) attrs.getAttribute(key);
    }
    String content = null;
    List<HTML.Tag> tags = new ArrayList<HTML.Tag>();
    Map<String, Object> custom = convertAttributes(attrs, tags);
    // The condition parses as (key present and inline) or (the name tag of attrs is not a block),
    // so text is captured for inline keys and for non-block elements.
    if (key != null && !key.isBlock() ||
        !((HTML.Tag) attrs.getAttribute(StyleConstants.NameAttribute)).isBlock()) {
      content = getContent(el.getDocument(), el.getStartOffset(), el.getEndOffset());
      // A lone space counts as no text: origContent stays null and textcontent is left out, so
      // applying settings later only adjusts attributes.
      if (content != null && !content.equals(" ")) {
        custom.put(CustomProperties.TEXT_CONTENT, content);
      } else {
        content = null;
      }
    }
    String lorvoriaID = addElementRef(new ElementRef(el, key, content, tags));
    custom.put(ELJ_ORIG_TAG_KEY, lorvoriaID);
    return custom;
  }

  /**
   * Attributes come only from the first element's set under key, so the list must be non-empty and
   * its first element must carry key; unlike the single-element form, the captured text is stored
   * even when it is null or a single space.
   */
  public static Map<String, Object> getCustomProperties(
      final List<Element> elements, final HTML.Tag key) {
    AttributeSet attrs =
      (AttributeSet) elements.get(0).getAttributes().getAttribute(key);
    List<HTML.Tag> tags = new ArrayList<HTML.Tag>();
    Map<String, Object> custom = convertAttributes(attrs, tags);
    String content = null;
    if (key != null && !key.isBlock() ||
        !((HTML.Tag) attrs.getAttribute(StyleConstants.NameAttribute)).isBlock()) {
      final Iterator<Element> i = elements.iterator();
      Element el = i.next();
      int start = el.getStartOffset();
      int end = el.getEndOffset();
      while (i.hasNext()) {
        el = i.next();
        start = Math.min(start, el.getStartOffset());
        end = Math.max(end, el.getEndOffset());
      }
      // Text spans from the smallest start to the largest end: elements covering 5..9 and 9..14
      // yield the text from 5 to 14, read from the last element's document.
      content = getContent(el.getDocument(), start, end);
      custom.put(CustomProperties.TEXT_CONTENT, content);
    }
    final ElementRef ref = new ElementRef(elements, key, content, tags);
    final Object lorvoriaID = addElementRef(ref);
    custom.put(ELJ_ORIG_TAG_KEY, lorvoriaID);
    return custom;
  }

 /**
  * For a custom tag the map holds only its content, looked up by id in customTags; the ElementRef
  * keeps customTags so applyCustomSettings can record the content under the tag's new id.
  */
 public static Map<String, ?> getCustomProperties(Element el, String id, Map<String, String> customTags) {
   String tagContent = customTags.get(id);
   Map<String, Object>map = new HashMap<String, Object>();
   map.put("content", tagContent);
   ElementRef ref = new ElementRef(el, id, customTags, new LinkedList<HTML.Tag>());
   Object lorvoriaID = addElementRef(ref);
   map.put(ELJ_ORIG_TAG_KEY, lorvoriaID);
   return map;
 }

  private static String getContent(final Document doc, final int start, final int end) {
    try {
      // Clamps end to the document length, because an element's end offset can lie past
      // getLength() in a Swing document; a bad range logs an error and returns null.
      final int e = end > doc.getLength() ? doc.getLength() : end;
      return doc.getText(start, e - start);
    } catch (BadLocationException e) {
      log.error("Failed to retrieve content.", e);
    }
    return null;
  }

  /**
   * Registers the reference under a new id and returns that id.
   */
  private static String addElementRef(final ElementRef ref) {
    String lorvoriaID;
    synchronized(_elementLookup) {
      lorvoriaID = String.valueOf(_nextID);
      _nextID++;
      _elementLookup.put(lorvoriaID, ref);
    }
    return lorvoriaID;
  }

  /**
   * Recursive: the name attribute becomes "tag" and nested attribute sets become nested maps.
   * Every HTML.Tag key met at any depth is appended to the shared tags list, which
   * internalizeAttributes later uses to turn map keys back into tags.
   */
  static Map<String, Object> convertAttributes(AttributeSet attrs, List<HTML.Tag> tags) {
    final Map<String, Object> custom = new HashMap<String, Object>();
    for (final Enumeration<?> names = attrs.getAttributeNames(); names.hasMoreElements();) {
      final Object name = names.nextElement();
      if (name == StyleConstants.ResolveAttribute) {
        // don't internalize implied or inherited attributes
        continue;
      }
      Object attribute = attrs.getAttribute(name);
      if (name == StyleConstants.NameAttribute) {
        custom.put("tag", attribute.toString());
      } else if (!isRenderingAttribute(attrs, name)) {
        if (name instanceof HTML.Tag) {
          tags.add((HTML.Tag) name);
        }
        if (attribute instanceof AttributeSet) {
          custom.put(name.toString(), convertAttributes((AttributeSet) attribute, tags));
        } else {
          custom.put(name.toString(), attribute.toString());
        }
      }
    }
    return custom;
  }

  /**
   * CSS attributes in a set that also defines a SPAN key are left out of the map.
   */
  private static boolean isRenderingAttribute(final AttributeSet attrs, final Object name) {
    return name instanceof CSS.Attribute && attrs.isDefined(HTML.Tag.SPAN);
  }

  /**
   * Each top-level entry becomes key=value, with entries joined by newlines and no trailing
   * newline. A nested map is written one level deep as {k=v,k2=v2}, and anything deeper is written
   * by its toString; entry order follows the map's iteration.
   */
  public static String getCustomPropertiesAsString(final Map<String, ?> properties) {
    final StringBuffer buf = new StringBuffer();
    for (final Iterator<String> i = properties.keySet().iterator(); i.hasNext();) {
      final String key = i.next();
      buf.append(key);
      buf.append('=');
      final Object value = properties.get(key);
      if (value instanceof Map) {
        final Map<?, ?> map = (Map<?, ?>) value;
        final StringBuffer subBuf = new StringBuffer("{");
        for (final Iterator<?> subI = map.keySet().iterator(); subI.hasNext(); ) {
          final Object subKey = subI.next();
          final Object subValue = map.get(subKey);
          subBuf.append(subKey);
          subBuf.append('=');
          subBuf.append(subValue.toString());
          if (subI.hasNext()) {
            subBuf.append(',');
          }
        }
        subBuf.append('}');
        buf.append(subBuf);
      } else {
        buf.append(value);
      }
      if (i.hasNext()) {
        buf.append('\n');
      }
    }
    return buf.toString();
  }

  public static void applyCustomSettings(final DocumentModifier modifier, final Object value) {
    final Map<String, Object> attrs;
    if (value instanceof Map) {
      attrs = (Map<String, Object>) value;
    } else {
      attrs = new HashMap<String, Object>();
      // A value that is not a Map must be a String; it is decoded by URLUtils.decode before being
      // split into lines.
      final StringTokenizer st = new StringTokenizer(URLUtils.decode((String) value), "\n");
      while(st.hasMoreTokens()) {
        // Switching delimiters leaves the newline before each key in the token, hence the trim:
        // for "tag=a\nhref=x" the second key token is "\nhref", which trims to "href".
        String key = st.nextToken("=").trim();
        // Only the first "=" separates key from value, so a value keeps any later "=" up to the
        // end of its line.
        String val = st.nextToken("\n").trim();
        // The token still begins with the "=" that ended the key: "=a" becomes "a".
        val = val.substring(1).trim();
        // check for a map
        if (val.startsWith("{") && val.endsWith("}") && !key.equals("content")) {
          boolean parseFailed = false;
          final Map<String, String> map = new HashMap<String, String>();
          final StringTokenizer items = new StringTokenizer(val.substring(1, val.length() - 1), ",");
          while(items.hasMoreElements()) {
            final String item = items.nextToken();
            if (item.indexOf('=') < 0) { // item without a value
              parseFailed = true;
              break;
            }
            final String name = item.substring(0, item.indexOf('='));
            final String itemValue = item.substring(item.indexOf('=') + 1);
            map.put(name, itemValue);
          }
          if (parseFailed) {
            attrs.put(key, val);
          } else {
            attrs.put(key, map);
          }
        } else {
          attrs.put(key, val);
        }
      }
    }
    Object tagID = attrs.get(ELJ_ORIG_TAG_KEY);
    if (tagID == null) {
      throw new IllegalArgumentException("The provided properties list did not contain an lorvoria tag id.");
    }
    final ElementRef elRef = _elementLookup.get(tagID);
    if (elRef == null) {
      throw new IllegalArgumentException("The provided properties list did not contain a valid lorvoria tag id.");
    }
    // cleanup
    _elementLookup.remove(tagID);
    applyCustomSettings(modifier, elRef, attrs);
  }

  /**
   * Works in one of three ways. For custom tags it replaces the id and src attributes. When a key
   * is set it rewrites the set nested under that key across the element range. Otherwise it
   * replaces all of the element's attributes.
   */
  private static void applyCustomSettings(
      final DocumentModifier modifier, final ElementRef elRef,
      final Map<String, Object> attrs) {
    // The list constructor leaves element null, so the first listed element supplies the document
    // and attributes.
    final Element el = elRef.element == null ? elRef.elementList.get(0) : elRef.element;
    // The cast requires the element to belong to a LorvoriaHTMLDocument, whose style sheet
    // converts CSS values.
    final LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) el.getDocument();
    final StyleSheet ss = doc.getStyleSheet();
    final Collection<Object> remove = new ArrayList<Object>();
    final AttributeSet set = el.getAttributes();
    if (elRef.customTagID != null) {
      String tagContent = (String)attrs.get("content");
      remove.add(HTML.Attribute.ID);
      // Every edited property except the content read just above is discarded; only the new id and
      // src are written.
      attrs.clear();
      String newId;
      String src;
      if (elRef.customTagID.contains("Script")) {
        newId = "elJavaScriptTag" + Filter.getNextJSID();
        src = CustomTagEditor.getCustomTagName("Script");
      }
      else {
        // The shared counter is read and then incremented, so the next custom tag gets a different
        // id.
        newId = "elCustomTag" + Lexer.nextCustomID;
        Lexer.nextCustomID++;
        src = CustomTagEditor.getCustomTagName(tagContent);
      }

      attrs.put("id", newId);
      attrs.put("src", src);
      elRef.customTags.put(newId, tagContent);
    } else if (elRef.key != null) {
      remove.add(elRef.key);
    } else {
      for(final Enumeration<?> enumerator = set.getAttributeNames();
          enumerator.hasMoreElements();) {
        remove.add(enumerator.nextElement());
      }
    }
    MutableAttributeSet internalAttrs = asf.ordered();
    final String newText = internalizeAttributes(elRef, attrs, ss, internalAttrs, false);
    final int insertOffset = el.getStartOffset();
    // The range covers every listed element, as in the list form of getCustomProperties.
    if (elRef.key != null || elRef.customTagID != null) {
      int start = insertOffset;
      int end = el.getEndOffset();
      if (elRef.elementList != null) {
        for (final Iterator<?> elementIterator = elRef.elementList.iterator();
            elementIterator.hasNext();) {
          final Element temp = (Element) elementIterator.next();
          start = Math.min(start, temp.getStartOffset());
          end = Math.max(end, temp.getEndOffset());
        }
      }
      MutableAttributeSet add = internalAttrs;
      // If the text is unchanged, was not captured, or was not supplied, only attributes change.
      // In key mode the new set is wrapped under the key, for example A holding {href=x}, and the
      // old key value is removed.
      if ((newText == null) || (elRef.origContent == null) || elRef.origContent.equals(newText)) {
        if (elRef.key != null) {
          add = asf.ordered();
          add.addAttribute(elRef.key, internalAttrs);
        }
        try {
          modifier.adjustCharacterAttributes(start, end, add, remove);
        } catch (BadLocationException e) {
          log.error("Failed to apply custom settings.", e);
        }
      } else {
        if (elRef.key != null) {
          // Changed text is reinserted with a copy of the element's existing attributes plus the
          // new key set, so the element's other character attributes are kept.
          final MutableAttributeSet attr = asf.clone(set);
          attr.addAttribute(elRef.key, internalAttrs);
          internalAttrs = attr;
        }
        try {
          doc.replace(start, end - start, newText, internalAttrs);
        } catch (BadLocationException e) {
          log.error("Failed to set custom properties.", e);
        }
      }
    } else if ((newText == null) || (elRef.origContent == null) || elRef.origContent.equals(newText)) {
      // With no key, every existing attribute name was queued for removal, so the element ends up
      // with only the rebuilt set.
      modifier.setElementAttributes(el, internalAttrs, remove);
    } else {
      try {
        // Changed text replaces the element's span: the old content is removed and the new text is
        // inserted at the same start with the rebuilt attributes.
        modifier.remove(insertOffset, el.getEndOffset());
        modifier.insertString(insertOffset, internalAttrs, newText);
      } catch (BadLocationException e) {
        log.error("Failed to set custom properties.", e);
      }
    }
  }

  /**
   * Reverses convertAttributes. "tag" maps to the name attribute, and other names resolve to an
   * HTML attribute key, then a tag recorded in elRef.tags, then a CSS property, then the raw name.
   * CSS values go through the style sheet and are not stored directly, and null values are
   * skipped.
   */
  static String internalizeAttributes(final ElementRef elRef,
      final Map<?, ?> attrs, final StyleSheet ss,
      final MutableAttributeSet internalAttrs, boolean cssFirst) {
    String newText = null;
    for (final Object name : attrs.keySet()) {
      if (name.equals(ELJ_ORIG_TAG_KEY))
        continue;
      Object value = attrs.get(name);
      if (name.equals(CustomProperties.TEXT_CONTENT)) {
        newText = value.toString();
      } else {
        Object key = null;
        if (name.equals("tag")) {
          key = StyleConstants.NameAttribute;
          value = ETag.getETag(value.toString(), false, false);
          if (value == null) {
            final String tagName = attrs.get(name).toString();
            // When ETag knows no tag for the name, three pseudo-tag names map to Swing's tags and
            // any other name stays a plain string.
            value = tagName.equals("p-implied") ? HTML.Tag.IMPLIED
                : tagName.equals("content") ? HTML.Tag.CONTENT
                    : tagName.equals("comment") ? HTML.Tag.COMMENT : attrs.get(name);
          }
        }
        // Inside a SPAN set, CSS is tried first, so "color" becomes the CSS color property instead
        // of the HTML color attribute.
        if (key == null && cssFirst) {
          key = getCSSAttribute(ss, internalAttrs, name, value);
          if (key != null)
            continue;
        }
        if (key == null) {
          key = HTML.getAttributeKey(String.valueOf(name));
        }
        if (key == null) {
          final HTML.Tag tag = HTML.getTag(String.valueOf(name));
          // A key naming an HTML tag becomes that tag only if convertAttributes recorded it when
          // the map was built.
          key = elRef.tags.contains(tag) ? tag : null;
        }
        if (key == null && !cssFirst) {
          key = getCSSAttribute(ss, internalAttrs, name, value);
          if (key != null)
            continue;
        }
        if (key == null) {
          key = name;
        }
        if (value != null) {
          if (value instanceof Map) {
            final MutableAttributeSet subAttrs = asf.ordered();
            internalizeAttributes(elRef, (Map<?, ?>) value, ss, subAttrs,
                key == HTML.Tag.SPAN);
            for (final Enumeration<?> subNames = subAttrs.getAttributeNames(); subNames
                .hasMoreElements();) {
              final Object nextSubName = subNames.nextElement();
              // CSS attributes built for a nested set are also copied to the enclosing set,
              // besides being kept inside it.
              if (nextSubName instanceof CSS.Attribute) {
                internalAttrs.addAttribute(nextSubName, subAttrs
                    .getAttribute(nextSubName));
              }
            }
            value = subAttrs;
          }
          internalAttrs.addAttribute(key, value);
        }
      }
    }
    return newText;
  }

  /**
   * Returns the CSS key when name is a CSS property and adds the parsed value to internalAttrs
   * through the style sheet; returns null and adds nothing otherwise.
   */
  private static Object getCSSAttribute(final StyleSheet ss,
      final MutableAttributeSet internalAttrs, final Object name,
      final Object value) {
    final Object key = CSS.getAttribute(name.toString());
    if (key != null) {
      ss.addCSSAttribute(internalAttrs, (CSS.Attribute) key, value.toString());
    }
    return key;
  }

  /**
   * Remembers what applyCustomSettings needs: the element or element list, the key to rewrite
   * under, the custom tag id and table, the text captured at read time for change detection, and
   * the tags recorded while converting attributes.
   */
  static class ElementRef {
    public List<Element> elementList;
    public Element element;
    public HTML.Tag key;
    public String customTagID;
    public Map<String, String> customTags;
    public String origContent;
    public final List<HTML.Tag> tags;

    /** Constructor for Overridden Custom Tags **/
    public ElementRef(final Element el, final String id, Map<String, String> customTags, final List<HTML.Tag> tags) {
      this.element = el;
      this.customTagID = id;
      this.customTags = customTags;
      this.tags = tags;
    }

    /**
     * Leaves element null, which tells applyCustomSettings to use the list.
     */
    public ElementRef(final List<Element> elements, HTML.Tag key,
        final String content, final List<HTML.Tag> tags) {
      this.elementList = elements;
      this.key = key;
      this.origContent = content;
      this.tags = tags;
    }

    public ElementRef(final Element el, HTML.Tag key, final String content,
        final List<HTML.Tag> tags) {
      this.element = el;
      this.key = key;
      this.origContent = content;
      this.tags = tags;
    }
  }

}
