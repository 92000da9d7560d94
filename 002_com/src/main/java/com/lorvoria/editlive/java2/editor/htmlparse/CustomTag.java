/*
 * Registers HTML.Tag objects for tag names that Swing's HTML table does not define. Every lookup
 * lowercases the name, maps "p-implied" to IMPLIED, then tries Swing's table, then the local
 * cache. getOrCreateTag builds and caches a CustomTag only when all of these miss. The static
 * constants register common names when the class initialises, and tags is copied from the cache
 * once those registrations are done.
 */
package com.lorvoria.editlive.java2.editor.htmlparse;

import com.lorvoria.editlive.common.EditLiveUtils;

import java.util.HashMap;
import java.util.Map;

import javax.swing.text.html.HTML;

public final class CustomTag extends HTML.Tag {

  /**
   * Keyed by lowercased name. Outside class initialisation it is used only from the synchronized
   * lookup methods.
   */
  private static final Map<String, HTML.Tag> tagCache = new HashMap<String, HTML.Tag>();

  /**
   * These initialisers run in textual order before the static block below, so all of them are in
   * the tags snapshot. A name Swing already knows comes back as Swing's own tag, not a CustomTag.
   */
  public static final HTML.Tag ELMATH = getOrCreateTag("elmath", false, true);
  public static final HTML.Tag CHANGE = getOrCreateTag("change", false, true);
  public static final HTML.Tag ABBR = getOrCreateTag("abbr", false, false);
  public static final HTML.Tag ACRONYM = getOrCreateTag("acronym", false, false);
  public static final HTML.Tag FIELDSET = getOrCreateTag("fieldset", true, false);
  public static final HTML.Tag LEGEND = getOrCreateTag("legend", false, false);
  public static final HTML.Tag EMBED = getOrCreateTag("embed", false, true);
  public static final HTML.Tag IFRAME = getOrCreateTag("iframe", false, true);
  public static final HTML.Tag AUDIO = getOrCreateTag("audio", false, true);
  public static final HTML.Tag VIDEO = getOrCreateTag("video", false, true);
  public static final HTML.Tag LABEL = getOrCreateTag("label", false, false);
  public static final HTML.Tag E_COMMENT = getOrCreateTag("e-comment", false, false);
  public static final HTML.Tag MARQUEE = getOrCreateTag("marquee", false, false);
  public static final HTML.Tag BLINK = getOrCreateTag("blink", false, false);

  public static final HTML.Tag ARTICLE = getOrCreateTag("article", true, false);
  public static final HTML.Tag FIGCAPTION = getOrCreateTag("figcaption", true, false);
  public static final HTML.Tag FIGURE = getOrCreateTag("figure", true, false);
  public static final HTML.Tag FOOTER = getOrCreateTag("footer", true, false);
  public static final HTML.Tag HEADER = getOrCreateTag("header", true, false);
  public static final HTML.Tag NAV = getOrCreateTag("nav", true, false);
  public static final HTML.Tag SECTION = getOrCreateTag("section", true, false);
  public static final HTML.Tag ASIDE = getOrCreateTag("aside", true, false);
  public static final HTML.Tag WBR = getOrCreateTag("wbr", false, true);
  /**
   * Looked up only, never created: the value is null unless Swing or the cache already knows
   * "nobr".
   */
  public static final HTML.Tag NOBR = getTag("nobr");

  private static final HTML.Tag TFOOT = getOrCreateTag("tfoot", true, false);
  private static final HTML.Tag THEAD = getOrCreateTag("thead", true, false);
  private static final HTML.Tag COLGROUP = getOrCreateTag("colgroup", true, false);
  private static final HTML.Tag COL = getOrCreateTag("col", false, true);

  private static final HTML.Tag X_DYNAMICIF = getOrCreateTag("dynamicif", true, false);

  private static final Map<String, HTML.Tag> tags;
  static {
    // Snapshot taken after every constant above. Tags created later by getOrCreateTag do not
    // appear in it.
    tags = new HashMap<String, HTML.Tag>(tagCache);
  }

  private final boolean breakOut;

  private CustomTag(final String name, final boolean block, final boolean inline, final boolean breakOut) {
    super(name, block, inline);
    this.breakOut = breakOut;
  }

  /**
   * Existing tags win, and for them the block and inline arguments are ignored. A new tag keeps
   * the caller's spelling as its name but is cached in lowercase, so "Foo" followed by "foo"
   * returns the same instance.
   */
  public static synchronized HTML.Tag getOrCreateTag(final String originalName, final boolean block, final boolean inline) {
    final String name = originalName.toLowerCase();
    HTML.Tag tag = getTag(originalName);
    if (tag == null) {
      tag = tagCache.get(name);
      if (tag == null) {
        tag = new CustomTag(originalName, block, block, inline);
        tagCache.put(name, tag);
      }
    }
    return tag;
  }

  /**
   * Returns null when neither Swing's table nor the cache knows the lowercased name.
   */
  public static synchronized HTML.Tag getTag(String name) {
    name = name.toLowerCase();

    if ("p-implied".equals(name)) {
      return IMPLIED;
    }

    HTML.Tag tag = javax.swing.text.html.HTML.getTag(name);
    if (tag == null) {
      tag = tagCache.get(name);
    }
    return tag;
  }

  public static boolean isCustomTag(HTML.Tag tag) {
    return EditLiveUtils.isCustomTag(tag);
  }

  public final boolean isBreakOut() {
    return breakOut;
  }

  /**
   * True only for a tag that is neither block nor break-out.
   */
  public final boolean isInlineOnly() {
    return !isBlock() && !breakOut;
  }
}
