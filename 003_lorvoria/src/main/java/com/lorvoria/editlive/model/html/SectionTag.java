/*
 * Lists the block tags treated as sections, each wrapping a Swing HTML tag or a custom tag, and
 * answers whether a tag or element is one of them by checking a set built once from every
 * constant.
 */
package com.lorvoria.editlive.model.html;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;

import java.util.HashSet;
import java.util.Set;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public enum SectionTag {

  ARTICLE(CustomHtmlTag.ARTICLE),
  ASIDE(CustomHtmlTag.ASIDE),
  BLOCKQUOTE(HTML.Tag.BLOCKQUOTE),
  DIV(HTML.Tag.DIV),
  FIGCAPTION(CustomHtmlTag.FIGCAPTION),
  FIGURE(CustomHtmlTag.FIGURE),
  FOOTER(CustomHtmlTag.FOOTER),
  HEADER(CustomHtmlTag.HEADER),
  NAV(CustomHtmlTag.NAV),
  SECTION(CustomHtmlTag.SECTION);

  public final HTML.Tag tag;
  private static final Set<HTML.Tag> sectionTags = new HashSet<HTML.Tag>();
  static {
    for(SectionTag tag : values()) {
      sectionTags.add(tag.tag);
    }
  }

  private SectionTag(HTML.Tag tag) {
    this.tag = tag;
  }

  public static boolean isSection(HTML.Tag tag) {
    return sectionTags.contains(tag);
  }

  public static boolean isSection(Element element) {
    return isSection(ElementUtils.getTag(element));
  }

}
