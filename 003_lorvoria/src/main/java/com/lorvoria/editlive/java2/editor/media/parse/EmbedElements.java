package com.lorvoria.editlive.java2.editor.media.parse;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.Function;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public final class EmbedElements {

  private EmbedElements() {}

  public static boolean isVideo(Element element) {
    return ElementUtils.isTag(element, CustomHtmlTag.VIDEO);
  }

  public static boolean isAudio(Element element) {
    return ElementUtils.isTag(element, CustomHtmlTag.AUDIO);
  }

  public static Maybe<Element> findMediaElement(Element start) {
    return ElementUtils.findAncestorMatching(start, new Function<Element, Boolean>() {
      public Boolean apply(final Element input) {
        return isVideo(input) || isAudio(input) || isEmbed(input);
      }
    });
  }

  public static Maybe<Element> findEmbedElement(Element start) {
    return ElementUtils.findAncestorMatching(start, IS_EMBED);
  }

  public static boolean isInEmbed(Element start) {
    return findEmbedElement(start).isJust();
  }

  /**
   * Tests the leaf element that holds the character at offset.
   */
  public static boolean isInEmbedAt(EditorDocument document, int offset) {
    return findEmbedElement(document.getCharacterElement(offset)).isJust();
  }

  public static final Function<Element, Boolean> IS_EMBED = new Function<Element, Boolean>() {
   public Boolean apply(Element input) {
     return isEmbed(input);
   }
  };

  public static final Function<Element, Maybe<Element>> FIND_MEDIA_ELEMENT = new Function<Element, Maybe<Element>>() {
   public Maybe<Element> apply(Element input) {
     return findMediaElement(input);
   }
  };

  /**
   * Any div carrying data-lorvoria-embed counts, whatever the attribute's value. The parser may still
   * produce nothing for it if the type is not recognised.
   */
  public static boolean isEmbed(Element input) {
    AttributeSet attributes = input.getAttributes();
    return ElementUtils.getTag(attributes) == HTML.Tag.DIV && attributes.isDefined("data-lorvoria-embed");
  }

  private static Maybe<Element> findMediaAt(EditorDocument document, int offset) {
    return findMediaElement(document.getCharacterElement(offset));
  }

  /**
   * True only when start is the start offset of a media element enclosing start, and end reaches
   * the end offset of a media element enclosing the character before end. These may be two different elements.
   */
  public static boolean coversRange(final int start, final int end, EditorDocument document) {
    // Callers must pass start <= end; this is only checked when assertions are enabled.
    assert start <= end;

    final Function<Element, Boolean> atEnd = new Function<Element, Boolean>() {
      public Boolean apply(Element input) {
        return end >= input.getEndOffset();
      }
    };

    // The range must start at the start of a media element and reach the end of one
    return findMediaAt(document, start).exists(new Function<Element, Boolean>() {
      public Boolean apply(Element input) {
        return input.getStartOffset() == start;
      }})

          && findMediaAt(document, end - 1).exists(atEnd);
  }
}
