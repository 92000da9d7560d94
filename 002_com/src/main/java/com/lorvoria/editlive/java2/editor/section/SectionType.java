package com.lorvoria.editlive.java2.editor.section;

import com.lorvoria.collections.immutable.EnumMapping;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.either.Option2;

import javax.swing.Icon;

/**
 * Display texts and icon for each {@link SectionTag}, looked up with
 * {@link #fromTag(SectionTag)}.
 */
public enum SectionType {
  /**
   * Each constant takes two language keys and an optional icon. FIGCAPTION alone has none, so
   * callers of icon must handle the empty case.
   */
  ARTICLE(1670, 1671, Option2.some(Icons.getArticleIcon())),
  ASIDE(1672, 1673, Option2.some(Icons.getAsideIcon())),
  BLOCKQUOTE(1674, 1675, Option2.some(Icons.getBlockquoteIcon())),
  DIV(1676, 1677, Option2.some(Icons.getDivIcon())),
  FIGCAPTION(1678, 1679, Option2.<Icon>none()),
  FIGURE(1680, 1681, Option2.some(Icons.getFigureIcon())),
  FOOTER(1682, 1683, Option2.some(Icons.getFooterIcon())),
  HEADER(1684, 1685, Option2.some(Icons.getHeaderIcon())),
  NAV(1686, 1687, Option2.some(Icons.getNavIcon())),
  SECTION(1545, 1546, Option2.some(Icons.getSectionIcon()));

  /**
   * Language key of the text returned by {@link #getDescription()}.
   */
  private final int titleKey;

  /**
   * Language key of the text returned by {@link #getTitle()}.
   */
  private final int descriptionKey;

  /**
   * Icon of the section, if it has one.
   */
  public final Option2<Icon> icon;


  /**
   * The first key is stored as titleKey and the second as descriptionKey; the getters below show
   * which text each one returns.
   */
  SectionType(final int titleKey, final int descriptionKey, final Option2<Icon> icon) {
    this.titleKey = titleKey;
    this.descriptionKey = descriptionKey;
    this.icon = icon;
  }

  /**
   * Generates the text for the dialog's title.
   * 
   * @return name of the section in dialog form.
   */
  public final String getTitle() {return Languages.getString(descriptionKey);}

  /**
   * Returns the description text of the section.
   *
   * @return the description text.
   */
  public final String getDescription() {return Languages.getString(titleKey);}

  /**
   * Static fields of an enum initialise after its constants, so this mapping is built once all
   * SectionType values exist.
   */
  private static final EnumMapping<SectionTag, SectionType> byTag =
      EnumMapping.pairwise(SectionTag.class, SectionType.class);

  /**
   * Looks up the section type for the given tag.
   *
   * @param sectionTag tag to look up.
   * @return the section type mapped to the tag.
   */
  public static SectionType fromTag(final SectionTag sectionTag) {
    return byTag.get(sectionTag);
  }
}
