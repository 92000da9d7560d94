/*
 * Turns a video, audio or embed element of the editor document into a MediaContent wrapped in
 * Maybe. For video and audio, parseMedia reads the element's attributes into dedicated fields, a
 * list of CSS style attributes and a list of remaining attributes. It then asks the caller's
 * childParser to parse the element's eljcontent text into nodes. Those nodes are split into source
 * children, track children and everything else, which is written back out as inner HTML. Embeds
 * are built from the element's own attributes and never call childParser.
 */
package com.lorvoria.editlive.java2.editor.media.parse;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorAttributes;
import com.lorvoria.editlive.java2.editor.media.html.AttributeList;
import com.lorvoria.editlive.java2.editor.media.html.AudioVideo;
import com.lorvoria.editlive.java2.editor.media.html.MediaFormat;
import com.lorvoria.editlive.java2.editor.media.html.MediaKind;
import com.lorvoria.editlive.java2.editor.media.model.MediaSource;
import com.lorvoria.editlive.java2.editor.media.model.content.Embed;
import com.lorvoria.editlive.java2.editor.media.model.content.MediaContent;
import com.lorvoria.editlive.java2.editor.media.type.EmbedType;
import com.lorvoria.editlive.java2.editor.text.html.attributes.EditableAttributeSet;
import com.lorvoria.editlive.model.html.node.Node;
import com.lorvoria.editlive.model.html.node.NodeAttribute;
import com.lorvoria.editlive.model.html.writer.NodeWriter;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.editlive.util.view.FloatStyle;
import com.lorvoria.functional.collection.CollectionUtil;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.c.a.Pair;
import com.lorvoria.functional.data.value.StringValue;
import com.lorvoria.functional.function.BinaryFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.j.Collectors;
import com.lorvoria.h.j.ListMerger;
import com.lorvoria.h.j.Lists;
import com.lorvoria.functional.util.AttributeDefaults;
import com.lorvoria.iteration.Enumerations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Parses the video, audio and embed elements of the editor document into media content.
 */
public final class MediaElementParser {

  static final Log LOG = LogFactory.getLog(MediaElementParser.class);

  private MediaElementParser() {}

  /**
   * Node name tests used by partitionBy: sources are split off the child nodes first, then tracks
   * are split off what remains.
   */
  private static final Function<Node, Boolean> SOURCE_ATTRIBUTE = Node.named("source");
  private static final Function<Node, Boolean> TRACK_ATTRIBUTE = Node.named("track");

  /**
   * Video and audio are checked before embeds, and an element matching none of them gives nothing.
   * An embed needs both data-lorvoria-url and a recognised data-lorvoria-embed type, otherwise nothing
   * is returned.
   */
  public static Maybe<MediaContent> parse(Element element, BinaryFunction<HTML.Tag, String, List<Node>> childParser) {
    if (EmbedElements.isVideo(element)) {
      return Maybe.just(MediaContent.video(parseMedia(element, MediaKind.VIDEO, childParser)));
    } else if (EmbedElements.isAudio(element)) {
      return Maybe.just(MediaContent.audio(parseMedia(element, MediaKind.AUDIO, childParser)));
    } else if (EmbedElements.isEmbed(element)) {
      AttributeSet attributes = element.getAttributes();
      final Function<Object, Maybe<String>> attributeLookup = AttributeUtils.getAttributeFunction(attributes);
      Maybe<String> url = attributeLookup.apply("data-lorvoria-url");
      Maybe<EmbedType> embedType = attributeLookup.apply("data-lorvoria-embed").bind(EmbedType.BY_NAME);
      // A float value that FloatStyle cannot read becomes nothing, and the embed is still built,
      // just without a float.
      final Maybe<FloatStyle> floatStyle = attributeLookup.apply(CSS.Attribute.FLOAT).bind(FloatStyle.FROM_STRING);

      // When these attributes are missing, specify-size defaults to false and keep-aspect-ratio to
      // true.
      final boolean specifySize = AttributeUtils.getBooleanAttribute(attributes, "data-lorvoria-specify-size", false);
      final boolean keepAspectRatio = AttributeUtils.getBooleanAttribute(attributes, "data-lorvoria-keep-aspect-ratio", true);
      // An embed is only produced when both the url and the embed type are present
      return Maybe.combine(url, embedType, new BinaryFunction<String, EmbedType, Embed>() {
        public Embed apply(String embedUrl, EmbedType type) {
          // Width and height stay optional, so an embed with no size attributes is still created.
          return Embed.create(embedUrl, type, attributeLookup.apply(HTML.Attribute.WIDTH),
              attributeLookup.apply(HTML.Attribute.HEIGHT), specifySize, keepAspectRatio, floatStyle);
        }
      }).map(MediaContent.FROM_EMBED);
    } else {
      return Maybe.nothing();
    }
  }

  private static AudioVideo parseMedia(Element element, final MediaKind mediaKind, BinaryFunction<HTML.Tag, String, List<Node>> childParser) {
    AttributeSet attributes = element.getAttributes();
    // Controls counts by presence alone, so controls with an empty value still gives true.
    boolean hasControls = attributes.isDefined("controls");
    Maybe<StringValue> poster = AttributeUtils.getAttributeMaybe(attributes, "poster");
    Maybe<StringValue> width = AttributeUtils.getAttributeMaybe(attributes, HTML.Attribute.WIDTH);
    Maybe<StringValue> height = AttributeUtils.getAttributeMaybe(attributes, HTML.Attribute.HEIGHT);
    Maybe<StringValue> src = AttributeUtils.getAttributeMaybe(attributes, HTML.Attribute.SRC);
    Maybe<StringValue> floatValue = AttributeUtils.getAttributeMaybe(attributes, CSS.Attribute.FLOAT);

    // Every CSS attribute except float becomes a style NodeAttribute; float is left out here
    // because it is carried separately as floatStyle.
    List<Object> styleNames = Enumerations.toList(attributes.getAttributeNames());
    List<NodeAttribute> styleAttributes = CollectionUtil.map(toAttributeFunction(attributes), Lists.filter(new Function<Object, Boolean>() {
      public Boolean apply(Object input) {
        return input instanceof CSS.Attribute && input != CSS.Attribute.FLOAT;
      }
    }, styleNames));

    MutableAttributeSet filtered = new EditableAttributeSet();
    EditorAttributes.copyAttributes(attributes, filtered);
    // The remaining attribute names come from the copy made by EditorAttributes.copyAttributes,
    // not from the element's own set.
    List<Object> filteredNames = Enumerations.toList(filtered.getAttributeNames());
    // Names already held in dedicated fields, plus eljcontent, style and the element name key, are
    // kept out of otherAttributes; keys that are HTML tags are dropped as well.
    final List<Object> ignoredAttributes = Arrays.<Object>asList("controls", "poster",
            HTML.Attribute.WIDTH, HTML.Attribute.HEIGHT, HTML.Attribute.SRC,
            "eljcontent", HTML.Attribute.STYLE, AttributeSet.NameAttribute);
    List<Object> attributeNames = Lists.filter(AttributeDefaults.not(new Function<Object, Boolean>() {
      public Boolean apply(Object attributeName) {
        return attributeName instanceof HTML.Tag || ignoredAttributes.contains(attributeName);
      }
    }), filteredNames);
    AttributeList otherAttributes = AttributeList.of(CollectionUtil.map(toAttributeFunction(filtered), attributeNames));

    // The child nodes come from parsing the eljcontent text with the element's own tag.
    final List<Node> elements = childParser.apply(ElementUtils.getTag(element), (String) element.getAttributes().getAttribute("eljcontent"));
    // For children [source, track, p, source], sources.left is [source, source] and sources.right
    // is [track, p]. Then tracks.left is [track] and tracks.right is [p], which becomes
    // innerContent.
    Pair<List<Node>, List<Node>> sources = partitionBy(SOURCE_ATTRIBUTE, elements);
    Pair<List<Node>, List<Node>> tracks = partitionBy(TRACK_ATTRIBUTE, sources.right);

    List<Maybe<MediaSource>> sourceElements = CollectionUtil.map(new Function<Node, Maybe<MediaSource>>() {
      public Maybe<MediaSource> apply(Node source) {
        final AttributeList sourceAttributes = AttributeList.of(source.attributes.toList());
        // For a type of video/mp4; codecs=avc1 the subtype mp4 is passed to fromSubtype; a missing
        // or malformed type passes nothing.
        final MediaFormat format = MediaFormat.fromSubtype(sourceAttributes.get("type").bind(SOURCE_TYPE_FUNCTION));
        // A source child without src maps to nothing and is dropped when the list is flattened.
        return sourceAttributes.get("src").map(new Function<StringValue, MediaSource>() {
          public MediaSource apply(StringValue url) {
            return MediaSource.create(mediaKind, format, url.toString(), sourceAttributes);
          }
        });
      }
    }, sources.left);

    // The element's own src becomes one more source with format NONE and no attributes; with no
    // src this list is empty.
    List<MediaSource> sourceUris = src.map(new Function<StringValue, MediaSource>() {
      public MediaSource apply(StringValue input) {
        return MediaSource.create(mediaKind, MediaFormat.NONE, input.toString(), AttributeList.empty());
      }
    }).toList();

    // The <source> children come first, then the src attribute of the element itself
    List<MediaSource> mediaSources = ListMerger.concat(Collectors.flatten(sourceElements), sourceUris);

    // Each track keeps all of its attributes, in node order.
    List<AttributeList> trackAttributes = CollectionUtil.map(new Function<Node, AttributeList>() {
      public AttributeList apply(Node track) {
        return AttributeList.of(track.attributes.toList());
      }
    }, tracks.left);

    // Everything that is neither source nor track is serialised back to HTML.
    String innerContent = NodeWriter.write(tracks.right);

    // An unreadable float value becomes nothing rather than failing the parse.
    Maybe<FloatStyle> floatStyle = floatValue.bind(new Function<StringValue, Maybe<FloatStyle>>() {
      public Maybe<FloatStyle> apply(StringValue input) {
        return FloatStyle.FROM_STRING.apply(input.toString());
      }});

    return AudioVideo.create(mediaKind, poster, width, height, hasControls, mediaSources, trackAttributes, innerContent, floatStyle, styleAttributes, otherAttributes);
  }

  /**
   * Keys and values are both turned into strings; callers pass only names enumerated from this
   * same set, so getAttribute finds a value for each.
   */
  private static Function<Object, NodeAttribute> toAttributeFunction(final AttributeSet attributes) {
    return new Function<Object, NodeAttribute>() {
      public NodeAttribute apply(Object input) {
        return NodeAttribute.create(input.toString(), attributes.getAttribute(input).toString());
      }
    };
  }

  /**
   * Stable split: elements keep their relative order in both lists.
   */
  private static <T> Pair<List<T>, List<T>> partitionBy(Function<T, Boolean> predicate, List<T> list) {
    List<T> left = new ArrayList<T>();
    List<T> right = new ArrayList<T>();

    for (T source : list) {
      List<T> to = predicate.apply(source) ? left : right;
      to.add(source);
    }

    return Pair.of(left, right);
  }

  /**
   * Used to read the subtype of a source's type attribute when choosing its MediaFormat.
   */
  static final Function<StringValue, Maybe<String>> SOURCE_TYPE_FUNCTION = new Function<StringValue, Maybe<String>>() {
    public Maybe<String> apply(StringValue input) {
      return mediaSubtype(input.toString());
    }
  };

  // The subtype of a MIME type, ignoring any parameters after ';'
  private static Maybe<String> mediaSubtype(String mediaType) {
    // For audio/ogg; codecs=opus the text before ; is audio/ogg, which splits into two parts and
    // gives ogg. The value mp4 has one part and a/b/c has three, so both give nothing.
    String[] parts = mediaType.split(";")[0].split("/");
    return parts.length == 2 ? Maybe.just(parts[1]) : Maybe.<String>nothing();
  }
}
