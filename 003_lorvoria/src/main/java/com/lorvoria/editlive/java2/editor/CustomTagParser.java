/*
 * Parses HTML using a DTD that is extended at runtime so the editor's custom tags are accepted
 * inside ordinary elements. Each parse call first performs one-time setup, then defines a DTD
 * element for each custom view tag it has not seen before. It then ORs every recorded custom
 * element index into the inclusions of every element except html, head, title, style and script.
 * Finally it hands the reader to a CallbackHtmlParser over that DTD. The DTD, the set of defined
 * tags and the index bits are static, so definitions made through one instance apply to all later
 * parses.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.CustomTagType;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.contentmodel.TagListUtils;
import com.lorvoria.h.c.a.Pair;

import java.io.IOException;
import java.io.Reader;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.AttributeList;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Element;

public final class CustomTagParser extends HTMLEditorKit.Parser {

  /**
   * Static and shared by every instance, so elements defined here stay in the DTD for the life of
   * the class.
   */
  private static final DTD dtd = HtmlDtds.load();

  private static boolean initialized = false;

  /**
   * Records tags already handled so each one is defined in the DTD only once, even across
   * different command handlers.
   */
  private static final Collection<HTML.Tag> customTags = new HashSet<HTML.Tag>();

  private final EditorCommandHandler commandHandler;

  /**
   * Accumulates the DTD indexes of all custom elements; it only ever grows, and it is merged into
   * other elements on every parse.
   */
  private static final BitSet customTagBits = new BitSet();

  public CustomTagParser(final EditorCommandHandler commandHandler) {
    this.commandHandler = commandHandler;
  }

  @Override
  public final void parse(Reader reader, HTMLEditorKit.ParserCallback callback, boolean ignoreCharSet) throws IOException {
    // Runs once: lets img appear inside map, and adds elmath to the custom bits so it becomes
    // allowed everywhere too.
    if (!initialized) {
      final Element map = dtd.getElement("map");
      if (map.inclusions == null) {
        map.inclusions = new BitSet();
      }
      final int imgIndex = dtd.getElement("img").getIndex();
      map.inclusions.set(imgIndex);
      customTagBits.set(dtd.getElement("elmath").getIndex());
      initialized = true;
    }

    // With no command handler, no new tags are defined, but tags recorded by earlier parses are
    // still merged in below.
    if (commandHandler != null) {
      for (Pair<HTML.Tag, CustomTagType> entry : TagListUtils.toPairs(commandHandler.getCustomTagController().getCustomViews())) {
        HTML.Tag tag = entry.first;

        if (!customTags.contains(tag)) {
          customTags.add(tag);

          // Tags of other types are still added to customTags, but they get no DTD element.
          if (tag instanceof CustomHtmlTag || tag == HTML.Tag.SPAN) {
            String tagName = tag.toString().toLowerCase();
            // A block tag copies div's content model and attributes, and gets cloned inclusions so
            // that the changes below do not alter div itself.
            if (tag.isBlock()) {
              final Element element = dtd.getElement("div");
              BitSet includes = element.inclusions != null ? (BitSet) element.inclusions.clone() : new BitSet();
              AttributeList attribs = null;

              if (element.getAttributes() != null) {
                AttributeList attributes = element.getAttributes();
                attribs =
                  new AttributeList(attributes.getName(), attributes.getType(), attributes.getModifier(), attributes.getValue(), attributes.values, attributes.getNext());
              }

              final Element newElement =
                dtd.defineElement(tagName, element.getType(), element.omitStart(), element.omitEnd(), element.getContent(), element.exclusions, includes, attribs);

              // Lets list items, table rows and cells, and definition-list parts appear directly
              // inside the custom block element.
              final int actionIndex = dtd.getElement("li").getIndex();
              newElement.inclusions.set(actionIndex);

              final int trIndex = dtd.getElement("tr").getIndex();
              newElement.inclusions.set(trIndex);

              final int tdIndex = dtd.getElement("td").getIndex();
              newElement.inclusions.set(tdIndex);

              final int dtIndex = dtd.getElement("dt").getIndex();
              newElement.inclusions.set(dtIndex);

              final int dlIndex = dtd.getElement("dl").getIndex();
              newElement.inclusions.set(dlIndex);

              if (newElement.inclusions == null) {
                BitSet bs = new BitSet();
                for (int i = 0; i < newElement.getIndex(); i++) {
                  bs.set(i);
                }
              }

              customTagBits.set(newElement.getIndex());
            } else {
              // Non-block tags are defined with no content model and no attributes, using content
              // type 19 for INLINE views and 17 otherwise.
              if (entry.second == CustomTagType.INLINE) {
                Element element = dtd.defineElement(tagName, 19, false, false, null, null, null, null);
                customTagBits.set(element.getIndex());
              } else {
                Element element = dtd.defineElement(tagName, 17, false, false, null, null, null, null);
                customTagBits.set(element.getIndex());
              }
            }
          }
        }
      }
    }

    // allow custom tags inside all tags except html, head, title etc
    for (Element element : dtd.elements) {
      if ("html".equalsIgnoreCase(element.name)
        || "head".equalsIgnoreCase(element.name)
        || "title".equalsIgnoreCase(element.name)
        || "style".equalsIgnoreCase(element.name)
        || "script".equalsIgnoreCase(element.name)) {
        continue;
      }
      // Elements without an inclusion set get a fresh copy of the bits rather than sharing the
      // customTagBits instance.
      if (element.inclusions == null) {
        BitSet inclusions = new BitSet();
        inclusions.or(customTagBits);
        element.inclusions = inclusions;
      } else {
        element.inclusions.or(customTagBits);
      }
    }

    // Whitespace is trimmed by default when there is no handler; otherwise the
    // htmlFilter_trimSpace config setting decides.
    final boolean trimSpace = commandHandler == null || commandHandler.getConfig().htmlFilter_trimSpace();
    final CallbackHtmlParser parser = new CallbackHtmlParser(dtd);
    parser.parse(reader, callback, ignoreCharSet, trimSpace);
  }
}
