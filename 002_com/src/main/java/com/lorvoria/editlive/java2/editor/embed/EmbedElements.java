package com.lorvoria.editlive.java2.editor.embed;

import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.htmlparse.CustomTag;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * A class with constants and static functions for dealing with {@link Element}s that are embedded DIVs or [AUDIO|VIDEO].
 */
public final class EmbedElements {

  private EmbedElements() {
  }

  /**
   * Wraps isEmbedDiv so it can be passed as a function value.
   */
  public static final Function<Element, Boolean> IS_EMBED_PREDICATE = new Function<Element, Boolean>() {
    public Boolean apply(final Element element) {
      return isEmbedDiv(element);
    }
  };

  public static final Function<Element, Option2<Element>> FIND_EMBED_FUNCTION = new Function<Element, Option2<Element>>() {
    public Option2<Element> apply(final Element element) {
      return findEmbed(element);
    }
  };

  public static boolean isVideo(final Element element) {
    return EditLiveUtils.hasCustomTag(element, CustomTag.VIDEO);
  }

  public static boolean isAudio(final Element element) {
    return EditLiveUtils.hasCustomTag(element, CustomTag.AUDIO);
  }

  /**
   * Return a video / audio / custom div embed (or None if the given element does not intersect an embed)
   */
  public static Option2<Element> findEmbed(final Element element) {
    return Option2.ofNullable(EditLiveUtils.findAncestor(element, new Function<Element, Boolean>() {
      public Boolean apply(final Element elem) {
        return isVideo(elem) || isAudio(elem) || isEmbedDiv(elem);
      }
    }));
  }

  /**
   * Find an enclosing div embed
   */
  public static Option2<Element> findDivEmbed(final Element element) {
    return Option2.ofNullable(EditLiveUtils.findAncestor(element, new Function<Element, Boolean>() {
      public Boolean apply(Element elem) {
        return isEmbedDiv(elem);
      }
    }));
  }

  /**
   * Whether the given element is in a div embed
   */
  public static boolean isInsideEmbed(final Element element) {
    return findDivEmbed(element).isSome();
  }

  /**
   * Whether the given offset is inside a div embed
   */
  public static boolean isEmbedAt(final EditorDocument doc, final int offset) {
    // Checks the character element at the offset, not the paragraph.
    return findDivEmbed(doc.getCharacterElement(offset)).isSome();
  }

  /**
   * @return true if the given element is a div embed, otherwise false
   */
  public static boolean isEmbedDiv(final Element element) {
    final AttributeSet attrs = element.getAttributes();
    // Only the presence of data-lorvoria-embed is checked, not its value.
    return (EditLiveUtils.tagOf(attrs) == HTML.Tag.DIV) && attrs.isDefined("data-lorvoria-embed");
  }

  /**
   * Return the embed enclosing the character element at {@code offset}
   */
  private static Option2<Element> findEmbedAt(final EditorDocument doc, final int offset) {
    return findEmbed(doc.getCharacterElement(offset));
  }

  /**
   * Determine whether the given selection span an embed.
   */
  public static boolean spansEmbed(int start, int end, EditorDocument doc) {
    // Checked only when assertions are enabled. Reversed bounds are not rejected otherwise.
    assert start <= end;
    // Each end passes if it is outside any embed, or if it sits on the embed's boundary. Start
    // must equal the embed's start, and end must reach its end. Example: an embed at 10–11 passes
    // for (10, 11). It fails for (5, 10), since the character at 10 is inside the embed and 10 <
    // 11.
    return (
        (findEmbedAt(doc, start).forall(new Function<Element, Boolean>() {
          public Boolean apply(final Element element) {
            return (element.getStartOffset() == start);
          }
        }) && findEmbedAt(doc, end).forall(new Function<Element, Boolean>() {
              public Boolean apply(final Element element) {
                return (end >= element.getEndOffset());
              }
            }
        )
    ));
  }

}
