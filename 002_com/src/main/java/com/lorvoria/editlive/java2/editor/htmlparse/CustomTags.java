/*
 * Holds the default mapping from tags to CustomTagType and the default list of tags that break out
 * of inline tags. It merges both with caller-supplied CustomTagData. Entries from the map come
 * first and replace the default entry for the same tag, and the defaults fill in the rest.
 * getDefaultTags exposes only the tags of the default table, in table order.
 */
package com.lorvoria.editlive.java2.editor.htmlparse;

import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.CustomTagType;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.Predicates;
import com.lorvoria.fn.sequence.Filters;
import com.lorvoria.lists.ListFilters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.text.html.HTML;

public final class CustomTags {

  /**
   * Order matters, because getDefaultTags and getCustomTagTypes both keep it. SPAN, OBJECT and
   * APPLET are Swing's own tags, not CustomTag instances.
   */
  private static final List<Pair<HTML.Tag, CustomTagType>> CUSTOM_TAG_TYPES =
          Arrays.asList(Pair.of(CustomTag.ARTICLE, CustomTagType.BLOCK),
                  Pair.of(CustomTag.ASIDE, CustomTagType.BLOCK),
                  Pair.of(CustomTag.FIGCAPTION, CustomTagType.BLOCK),
                  Pair.of(CustomTag.FIGURE, CustomTagType.BLOCK),
                  Pair.of(CustomTag.FOOTER, CustomTagType.BLOCK),
                  Pair.of(CustomTag.HEADER, CustomTagType.BLOCK),
                  Pair.of(CustomTag.NAV, CustomTagType.BLOCK),
                  Pair.of(CustomTag.SECTION, CustomTagType.BLOCK),
                  Pair.of(CustomTag.ABBR, CustomTagType.INLINE),
                  Pair.of(CustomTag.ACRONYM, CustomTagType.INLINE),
                  Pair.of(CustomTag.BLINK, CustomTagType.INLINE),
                  Pair.of(CustomTag.LABEL, CustomTagType.INLINE),
                  Pair.of(CustomTag.MARQUEE, CustomTagType.INLINE),
                  Pair.of(HTML.Tag.SPAN, CustomTagType.INLINE),
                  Pair.of(CustomTag.FIELDSET, CustomTagType.BLOCK),
                  Pair.of(CustomTag.LEGEND, CustomTagType.INLINE),
                  Pair.of(HTML.Tag.OBJECT, CustomTagType.COLLAPSIBLE),
                  Pair.of(HTML.Tag.APPLET, CustomTagType.COLLAPSIBLE),
                  Pair.of(CustomTag.IFRAME, CustomTagType.COLLAPSIBLE),
                  Pair.of(CustomTag.EMBED, CustomTagType.COLLAPSIBLE),
                  Pair.of(CustomTag.VIDEO, CustomTagType.COLLAPSIBLE),
                  Pair.of(CustomTag.AUDIO, CustomTagType.COLLAPSIBLE),
                  Pair.of(CustomTag.E_COMMENT, CustomTagType.INLINE),
                  Pair.of(CustomTag.WBR, CustomTagType.EMPTY));



  /**
   * A list of html tags that can be put inside an inlineTag (like a span tag) and will break that inlineTag.
   */
  private static final List<HTML.Tag> BREAK_OUT_TAGS = Arrays.asList(
          HTML.Tag.A,
          CustomTag.E_COMMENT);



  public static List<HTML.Tag> getDefaultTags() {
    // Maps Pair.firstFunction over the table, giving ARTICLE, ASIDE, FIGCAPTION and so on. The raw
    // Collection cast suits the untyped mapCollection.
    return Lists.mapCollection(Pair.firstFunction(), (Collection) CUSTOM_TAG_TYPES);
  }

  /**
   * Returns a new list: one pair per map entry with its data's type, in the map's iteration order,
   * then each default pair whose tag is not a key. For example, a map holding SPAN with a BLOCK
   * type yields (SPAN, BLOCK) first and drops the default (SPAN, INLINE). An empty map yields the
   * defaults alone.
   */
  public static List<Pair<HTML.Tag, CustomTagType>> getCustomTagTypes(final Map<HTML.Tag, CustomTagData> tagData) {
    final Function containsTag = new Function() {
      @Override
      public Object apply(Object o) {
        final Pair tagType = (Pair) o;
        return tagData.containsKey(tagType.first);
      }
    };
    final Function typeOf = new Function() {
      @Override
      public Object apply(Object o) {
        return ((CustomTagData) o).getType();
      }
    };
    final List list = new ArrayList();
    for (Map.Entry<HTML.Tag, CustomTagData> entry : tagData.entrySet()) {
      list.add(Pair.of(entry.getKey(), typeOf.apply(entry.getValue())));
    }
    for (Pair<HTML.Tag, CustomTagType> tagType : CUSTOM_TAG_TYPES) {
      // containsTag checks the pair's tag against the map's keys, so only defaults for tags the
      // caller did not configure are added.
      if (!(Boolean) containsTag.apply(tagType)) {
        list.add(tagType);
      }
    }
    return list;
  }

  /**
   * Collects the map keys whose behaviour breaks out of inline tags, then appends A and E_COMMENT
   * if they are absent. Those two are therefore always present and never duplicated, even when the
   * map marks A as not breaking out.
   */
  public static List<HTML.Tag> getBreakOutTags(final Map<HTML.Tag, CustomTagData> tagData) {
    final Function breaksOut = new Function() {
      @Override
      public Object apply(Object o) {
        return ((CustomTagData) o).getBehaviour().isBreakOutOfInlineTag();
      }
    };
    final List list = new ArrayList();
    for (Map.Entry<HTML.Tag, CustomTagData> entry : tagData.entrySet()) {
      final HTML.Tag key = entry.getKey();
      if ((Boolean) breaksOut.apply(entry.getValue())) {
        list.add(key);
      }
    }
    for (HTML.Tag tag : BREAK_OUT_TAGS) {
      if (!list.contains(tag)) {
        list.add(tag);
      }
    }
    return list;
  }

}
