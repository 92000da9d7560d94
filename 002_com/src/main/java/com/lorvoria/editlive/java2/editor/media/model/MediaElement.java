/*
 * Holds the parsed state of one video or audio element and writes it back out as HTML. toHtml
 * gathers the plain attributes, the style entries and the inner markup of sources, tracks and
 * fallback HTML, then hands them to TagWriter under the media type's tag; toString returns the
 * same text. The static function constants each read a single field and are used by MediaAccessors
 * on optional elements. The has-methods feed the readiness checks in MediaPredicates.
 */
package com.lorvoria.editlive.java2.editor.media.model;

import com.lorvoria.editlive.java2.editor.htmlparse.TagWriter;
import com.lorvoria.editlive.model.tree.Attribute;
import com.lorvoria.editlive.util.style.DimensionUnit;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.fn.Joiner;
import com.lorvoria.fn.OptionLists;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Represents a &lt;video&gt; or &lt;audio&gt; element node from the
 * document.
 */
public final class MediaElement {

  private final MediaType type;

  /**
   * Poster, width and height are kept only as non-blank values; an absent value means toHtml
   * leaves that attribute out of the tag.
   */
  public final Option2<NonBlankString> poster;
  public final Option2<NonBlankString> width;
  public final Option2<NonBlankString> height;

  public final boolean controls;

  public final List<MediaSource> sources;
  public final List<TrackSet> trackSets;

  /**
   * Written verbatim inside the tag, after the sources and tracks.
   */
  public final String fallbackHtml;

  /**
   * Becomes a float entry in the style attributes in toHtml, using the unit's CSS value.
   */
  public final Option2<DimensionUnit> floatStyle;

  /**
   * Extra attributes, written out again together with the float style.
   */
  private final List<Attribute> extraAttributes;

  /**
   * Written as ordinary attributes of the tag, after the controls, poster, width and height
   * entries.
   */
  private final TrackSet classList;

  private MediaElement(MediaType type, Option2<NonBlankString> poster, Option2<NonBlankString> width,
      Option2<NonBlankString> height, Boolean controls, List<MediaSource> sources, List<TrackSet> trackSets,
      String fallbackHtml, Option2<DimensionUnit> floatStyle, List<Attribute> extraAttributes, TrackSet classList) {

    this.type = type;
    this.poster = poster;
    this.width = width;
    this.height = height;
    this.controls = controls;
    this.sources = sources;
    this.trackSets = trackSets;
    this.fallbackHtml = fallbackHtml;
    this.floatStyle = floatStyle;
    this.extraAttributes = extraAttributes;
    this.classList = classList;
  }

  public static MediaElement create(MediaType type, Option2<NonBlankString> poster, Option2<NonBlankString> width,
      Option2<NonBlankString> height, Boolean controls, List<MediaSource> sources, List<TrackSet> trackSets,
      String fallbackHtml, Option2<DimensionUnit> floatStyle, List<Attribute> extraAttributes, TrackSet classList) {

    return new MediaElement(type, poster, width, height, controls, sources, trackSets, fallbackHtml, floatStyle,
        extraAttributes, classList);
  }

  /**
   * Example: controls true, width 640, and no poster or height give the attribute list
   * controls=controls, width=640, followed by the class list. Extra attributes and float go into
   * the separate style list. The inner text is every source's string, then one track element per
   * track set, then the fallback HTML.
   */
  public String toHtml() {
    // The four optional pairs are reduced to the present ones, in the fixed order controls,
    // poster, width, height, before the class list is appended.
    List<Pair<String, String>> attributes = Concatenation.concat(OptionLists.presentList(Arrays.asList(Option2.ofConditional(Pair.of("controls", "controls"), controls), poster
        .map(new Function<NonBlankString,Pair<String, String>>() {

          private final String prefix = "poster";

          @Override
          public Pair<String, String> apply(NonBlankString uri) {
            return Pair.of(prefix, uri.toString());
          }
        }), toAttribute(width, HTML.Attribute.WIDTH), toAttribute(height, HTML.Attribute.HEIGHT))),
        // The class list appears in the list as well
        classList.toAttributes());

    // This local shadows the field of the same name: from here on floatStyle means the mapped
    // pair, and the field is reached only through this.
    Option2<Pair<String, String>> floatStyle = this.floatStyle.map(new Function<DimensionUnit,Pair<String, String>>() {

      @Override
      public Pair<String, String> apply(DimensionUnit du) {
        return Pair.of(CSS.Attribute.FLOAT.toString(), du.cssValue());
      }
    });


    List<Pair<String, String>> styleAttributes = Lists.mapCollection(new Function<Attribute, Pair<String, String>>() {

      @Override
      public Pair<String, String> apply(Attribute attribute) {
        return Pair.of(attribute.name, attribute.value);
      }
    }, extraAttributes);
    // The float pair is appended after the extra attributes, so it always comes last in the style
    // list.
    styleAttributes.addAll(floatStyle.toList());
    
    // Sources are joined with no separator using each source's toString, which writes a source
    // element.
    String inner = Joiner.join("", sources) + Joiner.join("", Lists.mapCollection(new Function<TrackSet, String>() {

      @Override
      public String apply(TrackSet track) {
        return "<track " + track + "/>";
      }
    }, trackSets)) + fallbackHtml;

    return TagWriter.toTagString(type.htmlTag, attributes, styleAttributes, inner);
  }


  /**
   * Maps a present value to a pair of the attribute's HTML name and the value's text; an absent
   * value stays absent and is dropped from the attribute list.
   */
  private static Option2<Pair<String, String>> toAttribute(Option2<NonBlankString> value, final HTML.Attribute name) {
    return value.map(new Function<NonBlankString,Pair<String, String>>() {
      @Override
      public Pair<String, String> apply(NonBlankString value) {
        return Pair.of(name.toString(), value.toString());
      }
    });
  }

  public boolean hasWidth() {
    return !width.isNone();
  }

  public boolean hasHeight() {
    return !height.isNone();
  }

  /**
   * False for an empty list, and false as soon as any source has an empty src; for example, a.mp4
   * together with an empty src gives false.
   */
  public boolean hasValidSources() {
    if (sources.isEmpty()) {
      return false;
    }
    for (MediaSource source : sources) {
      if (!source.hasSrc()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }
    if (getClass() != o.getClass()) {
      return false;
    }
    MediaElement other = (MediaElement) o;
    // All eleven fields take part in the comparison; type is an enum compared by identity and
    // controls by value, the rest through equals.
    if (type == other.type && poster.equals(other.poster) && width.equals(other.width) && height.equals(other.height) && controls == other.controls
        && sources.equals(other.sources) && trackSets.equals(other.trackSets)
        && fallbackHtml.equals(other.fallbackHtml) && floatStyle.equals(other.floatStyle)
        && extraAttributes.equals(other.extraAttributes) && classList.equals(other.classList)) {
      return true;
    } else {
      return false;
    }

  }

  @Override
  public String toString() {
    return toHtml();
  }

  /**
   * Function form of toHtml, for mapping over a collection of elements.
   */
  public final static Function<MediaElement, String> TO_HTML = new Function<MediaElement, String>() {

    @Override
    public String apply(MediaElement a) {
      return a.toHtml();
    }
  };
  

  /** {@code MediaElement -> List<MediaSource>} */
  public static final Function<MediaElement, List<MediaSource>> SOURCES_OF = new Function<MediaElement, List<MediaSource>>() {
    @Override
    public List<MediaSource> apply(MediaElement i) {
      return i.sources;
    }
  };

  /**
   * Used by MediaAccessors, with an empty string as the fallback when the element is absent.
   */
  public static final Function<MediaElement, String> FALLBACK_OF = new Function<MediaElement, String>() {
    @Override
    public String apply(MediaElement a) {
      return a.fallbackHtml;
    }
  };

  public static final Function<MediaElement, Option2<NonBlankString>> POSTER_OF = new Function<MediaElement, Option2<NonBlankString>>() {
    @Override
    public Option2<NonBlankString> apply(MediaElement a) {
      return a.poster;
    }
  };

  public static final Function<MediaElement, Option2<NonBlankString>> WIDTH_OF = new Function<MediaElement, Option2<NonBlankString>>() {
    @Override
    public Option2<NonBlankString> apply(MediaElement a) {
      return a.width;
    }
  };

  public static final Function<MediaElement, Option2<NonBlankString>> HEIGHT_OF = new Function<MediaElement, Option2<NonBlankString>>() {
    @Override
    public Option2<NonBlankString> apply(MediaElement a) {
      return a.height;
    }
  };

  /** {@code MediaElement -> List<TrackSet>} */
  public static final Function<MediaElement, List<TrackSet>> TRACK_SETS_OF = new Function<MediaElement, List<TrackSet>>() {
    @Override
    public List<TrackSet> apply(MediaElement i) {
      return i.trackSets;
    }
  };

  /** {@code MediaElement -> Boolean} */
  public static final Function<MediaElement, Boolean> CONTROLS_OF = new Function<MediaElement, Boolean>() {
    @Override
    public Boolean apply(MediaElement i) {
      return i.controls;
    }
  };

  /** {@code MediaElement -> TrackSet} */
  public static final Function<MediaElement, TrackSet> CLASS_LIST_OF = new Function<MediaElement, TrackSet>() {
    @Override
    public TrackSet apply(MediaElement i) {
      return i.classList;
    }
  };

  /**
   * Returns the list held by the element itself, so callers see the same instance the element
   * writes from.
   */
  public static final Function<MediaElement, List<Attribute>> EXTRA_ATTRIBUTES_OF = new Function<MediaElement, List<Attribute>>() {
    @Override
    public List<Attribute> apply(MediaElement i) {
      return i.extraAttributes;
    }
  };
}
