package com.lorvoria.editlive.java2.editor.section;

import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.fn.Iterables;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

import java.util.EnumSet;

import javax.swing.text.html.HTML;

public final class SectionFilters {

  /**
   * Looks up the section matching the given html tag.
   * 
   * @param tag tag to match.
   * @return section if the tag could be matched.
   */
  public static Option2<SectionTag> findSectionsByTag(final HTML.Tag tag) {
    // Compares by identity, so only the same HTML.Tag instance matches; returns none when no
    // SectionTag uses the tag.
    return Iterables.find(new Function<SectionTag,Boolean>() {@Override public Boolean apply(final SectionTag tag2) {
      return tag2.tag == tag;
    }}, EnumSet.allOf(SectionTag.class));
  }

  /**
   * Wraps SectionTag.isSection as a Function for use with the functional helpers.
   */
  public static final Function<HTML.Tag,Boolean> sectionPredicate = new Function<HTML.Tag,Boolean>() {
	@Override public Boolean apply(final HTML.Tag tag) {
	  return SectionTag.isSection(tag);
	}
  };
}
