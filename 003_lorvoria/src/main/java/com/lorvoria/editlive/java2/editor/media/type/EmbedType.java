/*
 * Lists the kinds of embedded object. Each constant holds an optional icon, the type name that
 * BY_NAME matches against the embed attribute, a key for a localised label, and a sized flag.
 * NamedLookup builds BY_NAME over the Named interface, which this enum meets through getTypeName.
 */
package com.lorvoria.editlive.java2.editor.media.type;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.Function;
import com.lorvoria.named.Named;
import com.lorvoria.named.NamedLookup;

import javax.swing.Icon;

/**
 * The type of an embedded object.
 */
public enum EmbedType implements Named {

  /**
   * PHOTO and LINK carry no icon; LINK is the only type that is not sized.
   */
  PHOTO(Maybe.<Icon>nothing(), "photo", 1661, true),
  RICH(Maybe.just(Icons.getRichIcon()), "rich", 1659, true),
  VIDEO(Maybe.just(Icons.getVideoIcon()), "video", 1645, true),
  LINK(Maybe.<Icon>nothing(), "link", 1660, false);

  /**
   * Exposes getIcon as a function, giving nothing for PHOTO and LINK.
   */
  public static final Function<EmbedType, Maybe<Icon>> ICON_FUNCTION = new Function<EmbedType, Maybe<Icon>>() {
    public Maybe<Icon> apply(EmbedType input) {
      return input.getIcon();
    }
  };
  /**
   * The parser uses this to turn the data-lorvoria-embed attribute into a type; when it gives
   * nothing, the parser produces no embed.
   */
  public static final Function<String, Maybe<EmbedType>> BY_NAME = NamedLookup.byName(EmbedType.class);

  private final Maybe<Icon> icon;
  private final String typeName;
  private final int labelKey;
  private final boolean sized;

  private EmbedType(Maybe<Icon> icon, String typeName, int labelKey, boolean sized) {
    this.icon = icon;
    this.typeName = typeName;
    this.labelKey = labelKey;
    this.sized = sized;
  }

  public final Maybe<Icon> getIcon() {
    return this.icon;
  }

  @Override
  public final String getTypeName() {
    return this.typeName;
  }

  public final String getLabel() {
    // The label is looked up through Languages on every call rather than stored.
    return Languages.getString(labelKey);
  }

  public final boolean isSized() {
    return sized;
  }
}
