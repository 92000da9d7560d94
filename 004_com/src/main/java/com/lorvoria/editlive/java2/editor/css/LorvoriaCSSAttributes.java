/*
 * Supplies CSS.Attribute keys for property names that Swing's CSS class does not define, so they
 * can be used as attribute keys alongside the built-in ones. getCSSAttribute first asks CSS for a
 * known attribute; failing that, it builds one through CSS.Attribute's private constructor and
 * caches it by name. The public constants are created this way when the class loads, and
 * allAttributes gathers some of them.
 */
package com.lorvoria.editlive.java2.editor.css;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.text.html.CSS;

/**
 * CSS attributes that Swing's {@link CSS} class does not know about,
 * created through reflection when needed.
 */
public class LorvoriaCSSAttributes {

	private static final Log log = LogFactory.getLog(LorvoriaCSSAttributes.class);

  /**
   * Must be declared before the constants below, because static initializers run in textual order
   * and each constant calls getCSSAttribute, which reads this map.
   */
  private static final Map _attributeCache = new Hashtable();

  public static final CSS.Attribute BORDER_LEFT_STYLE = getCSSAttribute("border-left-style", Boolean.FALSE);
  public static final CSS.Attribute BORDER_RIGHT_STYLE = getCSSAttribute("border-right-style", Boolean.FALSE);
  public static final CSS.Attribute BORDER_TOP_STYLE = getCSSAttribute("border-top-style", Boolean.FALSE);
  public static final CSS.Attribute BORDER_BOTTOM_STYLE = getCSSAttribute("border-bottom-style", Boolean.FALSE);
  public static final CSS.Attribute BORDER_LEFT_COLOR = getCSSAttribute("border-left-color", Boolean.FALSE);
  public static final CSS.Attribute BORDER_RIGHT_COLOR = getCSSAttribute("border-right-color", Boolean.FALSE);
  public static final CSS.Attribute BORDER_TOP_COLOR = getCSSAttribute("border-top-color", Boolean.FALSE);
  public static final CSS.Attribute BORDER_BOTTOM_COLOR = getCSSAttribute("border-bottom-color", Boolean.FALSE);
  /**
   * Only border-collapse is created as inherited, and the flag matters only when Swing lacks the
   * attribute and it is built here.
   */
  public static final CSS.Attribute BORDER_COLLAPSE = getCSSAttribute("border-collapse", Boolean.TRUE);
  public static final CSS.Attribute PAGE_BREAK_AFTER = getCSSAttribute("page-break-after", Boolean.FALSE);
  public static final CSS.Attribute PADDING_START = getCSSAttribute("-padding-start", Boolean.FALSE);
  public static final CSS.Attribute PADDING_END = getCSSAttribute("-padding-end", Boolean.FALSE);
  public static final CSS.Attribute LORVORIA_VISIBLE = getCSSAttribute("lorvoria-visible", Boolean.FALSE);

  /**
   * Holds only the border and page-break constants; PADDING_START, PADDING_END and LORVORIA_VISIBLE
   * are not listed.
   */
  public static final CSS.Attribute[] allAttributes = new CSS.Attribute[] {
    BORDER_LEFT_STYLE,
    BORDER_RIGHT_STYLE,
    BORDER_TOP_STYLE,
    BORDER_BOTTOM_STYLE,
    BORDER_LEFT_COLOR,
    BORDER_RIGHT_COLOR,
    BORDER_TOP_COLOR,
    BORDER_BOTTOM_COLOR,
    BORDER_COLLAPSE,
    PAGE_BREAK_AFTER
  };

  private LorvoriaCSSAttributes() {
  }

  public static CSS.Attribute getCSSAttribute(String name, Boolean inherit) {
    CSS.Attribute key = CSS.getAttribute(name);
    // Null means Swing has no attribute by that name, so the cache is checked before a new one is
    // built.
    if (key == null) {
      key = (CSS.Attribute) _attributeCache.get(name);
      if (key == null) {
        try {
          Constructor constructor = CSS.Attribute.class.getDeclaredConstructor(new Class[] {String.class, String.class, boolean.class});
          constructor.setAccessible(true);
          // The second argument is the default value, left null. Reflection unboxes inherit to the
          // boolean parameter, so a null inherit makes the call fail and land in the catch.
          key = (CSS.Attribute) constructor.newInstance(new Object[] {name, null, inherit});
          _attributeCache.put(name, key);
        } catch (Exception e) {
          // Nothing is cached on failure and null is returned, so a later call with the same name
          // tries again.
          log.error("Failed to create CSS Attribute.", e);
        }
      }
    }
    return key;
  }

} // class LorvoriaCSSAttributes
