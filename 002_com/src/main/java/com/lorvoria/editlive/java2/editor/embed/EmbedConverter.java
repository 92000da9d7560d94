/*
 * Turns a Swing text element into an optional MediaSelection, and gives none for any element that
 * is not a recognised embed. convert checks for a custom video tag, then an audio tag, then an
 * embed div, and the first match wins. Video and audio elements go through buildMedia, which reads
 * the element's own attributes. It also sorts the child elements returned by the caller's
 * attributesFor function into sources, tracks and leftover markup. Div embeds are rebuilt from
 * their data-lorvoria-* attributes through EmbedFactory.
 */
package com.lorvoria.editlive.java2.editor.embed;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.editlive.java2.editor.AttributeFormatter;
import com.lorvoria.editlive.java2.editor.media.embed.element.EmbedFactory;
import com.lorvoria.editlive.java2.editor.media.embed.element.EmbedSize;
import com.lorvoria.editlive.java2.editor.media.model.MediaElement;
import com.lorvoria.editlive.java2.editor.media.model.MediaSource;
import com.lorvoria.editlive.java2.editor.media.model.MediaSourceType;
import com.lorvoria.editlive.java2.editor.media.model.MediaType;
import com.lorvoria.editlive.java2.editor.media.model.TrackSet;
import com.lorvoria.editlive.java2.editor.media.dialog.selection.MediaSelection;
import com.lorvoria.editlive.java2.editor.attributes.map.MapAttributeSet;
import com.lorvoria.editlive.model.tree.Attribute;
import com.lorvoria.editlive.model.tree.Element2;
import com.lorvoria.editlive.model.xml.ElementSerializer;
import com.lorvoria.editlive.numeric.NumberParsing;
import com.lorvoria.editlive.util.style.DimensionUnit;
import com.lorvoria.either.NonBlankString;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Pair;
import com.lorvoria.functional.data.types.Validation;
import com.lorvoria.functional.function.BiFunction;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.Predicates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import static com.lorvoria.collection.CollectionUtils.collectionOf;
import static com.lorvoria.editlive.common.EditLiveUtils.tagOfElement;
import static com.lorvoria.editlive.java2.editor.embed.EmbedElements.isAudio;
import static com.lorvoria.editlive.java2.editor.embed.EmbedElements.isEmbedDiv;
import static com.lorvoria.editlive.java2.editor.embed.EmbedElements.isVideo;
import static com.lorvoria.editlive.model.tree.Element2.hasName;
import static com.lorvoria.editlive.util.core.StyleAttributes.attributeLookup;
import static com.lorvoria.editlive.util.core.StyleAttributes.getBooleanAttribute;
import static com.lorvoria.editlive.util.core.StyleAttributes.getTypedAttribute;
import static com.lorvoria.functional.collection.Mapping.mapCollection;
import static com.lorvoria.either.Option2.none;
import static com.lorvoria.either.Option2.some;
import static com.lorvoria.fn.Concatenation.concat;
import static com.lorvoria.functional.list.Filtering.filter;
import static com.lorvoria.fn.OptionLists.presentList;

/**
 * Functions to convert an {@link Element} to an {@link MediaSelection}.
 */
public final class EmbedConverter {
	/**
	 * Receives debug messages when a div embed's width or height attribute fails to parse.
	 */
	static final Log LOG = LogFactory.getLog(EmbedConverter.class);

	private EmbedConverter() {}


	// Filter for elements with name "source"
	private static final Function<Element2, Boolean> SOURCE_ATTRIBUTE_FILTER = hasName("source");
	// Filter for elements with name "track"
	private static final Function<Element2, Boolean> TRACK_ATTRIBUTE_FILTER = hasName("track");
	// The subtype of a MIME type, if it has one
	static final Function<NonBlankString, Option2<String>> SUBTYPE_OF_MIME = new Function<NonBlankString, Option2<String>>() {
		// Example: "video/mp4; codecs=x" gives some("mp4"), while a value with no "/" gives none.
		public Option2<String> apply(final NonBlankString mimeType) {
			return subtypeOf(mimeType.toString());
		}
	};

    /**
     * Convert an embedded element to a MediaSelection.
     */
    public static Option2<MediaSelection> convert(Element element, BiFunction<HTML.Tag, String,
			List<Element2>> attributesFor) {
        if (isVideo(element)) {
            return some(MediaSelection.ofEmbed(buildMedia(element, MediaType.VIDEO, attributesFor)));
        } else if (isAudio(element)) {
            // Audio uses MediaSelection.ofFallback, while video above uses ofEmbed.
            return some(MediaSelection.ofFallback(buildMedia(element, MediaType.AUDIO, attributesFor)));
        } else if (isEmbedDiv(element)) {
            // look up the div's attribute values by key
	        final AttributeSet attrs = element.getAttributes();
            // Looks up values by key in the div's attributes; keys can be strings or CSS.Attribute
            // constants.
            final Function<Object, Option2<String>> lookup = attributeLookup(attrs);
            // Both the URL and a parsed embed size are required: zipWith below yields none if
            // either is absent, and so does convert.
            final Option2<String> src = lookup.apply("data-lorvoria-url");
            // None when the attribute is missing or EmbedSize.PARSER rejects its value.
            final Option2<EmbedSize> embedSize = lookup.apply("data-lorvoria-embed").bind(EmbedSize.PARSER);
			// The CSS float value becomes the alignment; it is none when absent or unparseable.
			final Option2<DimensionUnit> alignment = lookup.apply(CSS.Attribute.FLOAT).bind(DimensionUnit.PARSER);
			// Defaults apply when an attribute is absent: user size defaults to false and keeping
			// the aspect ratio defaults to true.
			final boolean isUserSize = getBooleanAttribute(attrs, "data-lorvoria-specify-size", false);
			final boolean keepAspectRatio = getBooleanAttribute(attrs, "data-lorvoria-keep-aspect-ratio",
					true);

            // The function runs only when src and embedSize are both present.
            final Option2 e = Option2.zipWith(src, embedSize,
                    new BiFunction<String, EmbedSize, Object>() {
                        public Object apply(final String src, final EmbedSize embedSize) {
                            // Failures to parse width or height are reported to LOG at debug level
                            // with the given messages before the results reach EmbedFactory.
                            final Function<Object, Validation<Integer>> intParser = NumberParsing.chainIntParser(lookup);
                            return EmbedFactory.create(src,
                                    lookup.apply("data-lorvoria-thumbnail"),
                                    intParser
											.apply("data-lorvoria-width")
											.failWith("Invalid width attribute")
											.reportTo(CollectionLogActions.debugEach(LOG)),
									intParser
											.apply("data-lorvoria-height")
											.failWith("Invalid height attribute")
											.reportTo(CollectionLogActions.debugEach(LOG)),
                                    embedSize,
									isUserSize,
									keepAspectRatio,
									alignment);
                        }
                    });
            // Turns the factory's result into a MediaSelection option.
            return e.flatMap(MediaSelection.FROM_SOURCE);
        } else {
            return none();
        }
    }

    /**
     * Gathers poster, size, controls and float from the element's attributes. It separates out CSS
     * attributes and unrecognised attributes, then splits the child elements into sources, tracks
     * and leftovers to build one MediaElement.
     */
    private static MediaElement buildMedia(Element e, final MediaType type, BiFunction<HTML.Tag, String, List<Element2>>
			attributesFor) {
        final AttributeSet as = e.getAttributes();
        // Only the presence of controls counts, not its value.
        final boolean controls = as.isDefined("controls");
        final Option2<NonBlankString> poster = getTypedAttribute(as, "poster");
        final Option2<NonBlankString> width = getTypedAttribute(as, HTML.Attribute.WIDTH);
        final Option2<NonBlankString> height = getTypedAttribute(as, HTML.Attribute.HEIGHT);
        final Option2<NonBlankString> src = getTypedAttribute(as, HTML.Attribute.SRC);
        final Option2<NonBlankString> float_ = getTypedAttribute(as, CSS.Attribute.FLOAT);

        // Separate out CSS attributes
        final List<Object> attributeNames = collectionOf(as.getAttributeNames());

        // All CSS attributes except float become name/value pairs; float is handled separately as
        // the anchor unit.
        final List<Attribute> cssAttributes = mapCollection(toAttributePairs(as),
				filter(new Function<Object, Boolean>() {
                    public Boolean apply(Object o) {
                        return o instanceof CSS.Attribute && o != CSS.Attribute.FLOAT;
                    }
                }, attributeNames));


        // Filter out any known attributes
        final MutableAttributeSet copiedAttributes = new MapAttributeSet();
        // The formatter's copy of the attributes is the basis for the extra attributes kept in
        // tracksForCopy.
        AttributeFormatter.copyInto(as, copiedAttributes);
        final List<Object> copiedAttributeNames = collectionOf(copiedAttributes.getAttributeNames());

        // Keys listed here have their own MediaElement fields or are internal, so they are not
        // carried over as extra attributes.
        final List<Object> knownAttributes = Arrays.asList(
                "controls",
                "poster",
                HTML.Attribute.WIDTH,
                HTML.Attribute.HEIGHT,
                HTML.Attribute.SRC,
                "eljcontent",
                HTML.Attribute.STYLE,
                AttributeSet.NameAttribute);

		// Keeps copied keys that are neither HTML.Tag values nor known keys. For example,
		// HTML.Attribute.ID is kept, but "poster" and the element's NameAttribute are dropped.
		final TrackSet tracksForCopy = TrackSet.of(mapCollection(toAttributePairs(copiedAttributes),
				filter(Predicates.not(new Function<Object, Boolean>() {
					public Boolean apply(final Object o) {
						return o instanceof HTML.Tag || knownAttributes.contains(o);
					}
				}), copiedAttributeNames))
		);

		// Get the element's child fragment.
		String fragment = (String) e.getAttributes().
				getAttribute("eljcontent");

		// Get the child elements for the element's tag and fragment
		final List<Element2> tags = attributesFor.apply(tagOfElement(e), fragment);

		// Split out all the parts we can use
		final Pair<List<Element2>, List<Element2>> partitionSource = partition(SOURCE_ATTRIBUTE_FILTER, tags);
		final List<Element2> source = partitionSource.first;
		final Pair<List<Element2>, List<Element2>> partitionTrack = partition(TRACK_ATTRIBUTE_FILTER, partitionSource.second);
		final List<Element2> track = partitionTrack.first;
		final List<Element2> unknownCustom = partitionTrack.second;

		// Sources from child elements come first, followed by the element's own src, if any. A
		// child without src, or one that MediaSource.create rejects, is dropped by presentList.
		final List<MediaSource> sources = concat(
				presentList(mapCollection(new Function<Element2, Option2<MediaSource>>() {
					public Option2<MediaSource> apply(final Element2 element2) {
						// The source child's attributes other than src and type are kept with the
						// source.
						final List<Attribute> sourceAttributes = filter(Predicates.not(new SourceOrTypeAttributeFilter()),
								element2.attributes.asList());
						// Example: type="video/webm" maps "webm" through
						// MediaSourceType.FROM_STRING. A missing type, or one that is malformed or
						// unrecognised, falls back to NONE.
						final MediaSourceType sourceType = element2.attributes
								.find(HTML.Attribute.TYPE)
								.bind(SUBTYPE_OF_MIME)
								.bind(MediaSourceType.FROM_STRING)
								.orValue(MediaSourceType.NONE);
						return element2.attributes
								.find(HTML.Attribute.SRC)
								.flatMap(new Function<NonBlankString, Option2<MediaSource>>() {
									public Option2<MediaSource> apply(final NonBlankString src) {
										return MediaSource.create(type, sourceType, src.toString(), TrackSet.of(sourceAttributes));
									}
								});
					}
				}, source)),
				src.flatMap(new Function<NonBlankString, Option2<MediaSource>>() {
					public Option2<MediaSource> apply(final NonBlankString src) {
						// The element's own src carries no type or extra attributes.
						return MediaSource.create(type, MediaSourceType.NONE, src.toString(), TrackSet.empty());
					}
				}).toList());

		// Each track child becomes one TrackSet holding all of its attributes.
		final List<TrackSet> tracks = mapCollection(new Function<Element2, TrackSet>() {
			public TrackSet apply(final Element2 element2) {
				return TrackSet.of(element2.attributes.asList());
			}
		}, track);

		// Children that are neither source nor track are serialized back into a markup string so
		// the MediaElement can keep them.
		final String unknownAttributesFragment = ElementSerializer.serializeAll(unknownCustom);

		// None when float is absent or DimensionUnit.PARSER rejects it.
		final Option2<DimensionUnit> anchorUnit = float_.bind(new Function<NonBlankString, Option2<DimensionUnit>>() {
			public Option2<DimensionUnit> apply(final NonBlankString float_) {
				return DimensionUnit.PARSER.apply(float_.toString());
			}
		});

        return MediaElement.create(type, poster, width, height, controls, sources, tracks, unknownAttributesFragment, anchorUnit, cssAttributes, tracksForCopy);
    }

	// Map an attribute key of the given AttributeSet to a name/value Attribute
	private static Function<Object, Attribute> toAttributePairs(final AttributeSet as) {
		// Uses the toString of both the key and its value; it expects the key to be present in the
		// set, as it is for names taken from getAttributeNames.
		return new Function<Object, Attribute>() {
			public Attribute apply(final Object o) {
				return Attribute.of(o.toString(), as.getAttribute(o).toString());
			}
		};
	}

	/*
	 * Partition for lists: the items passing the test first, the rest second.
	 */
	private static <T> Pair<List<T>, List<T>> partition(final Function<T, Boolean> test, final List<T> collection) {
		// Both lists keep the input order; the picked items go first in the returned pair.
		final List<T> skipped = new ArrayList<T>();
		final List<T> picked = new ArrayList<T>();
		for (final T item: collection)
			(test.apply(item)
					? picked
					: skipped)
				.add(item);
		return Pair.of(picked, skipped);
	}

	// The part after "/" of a MIME type, ignoring any ";" parameters
	private static Option2<String> subtypeOf(final String mimeType) {
		// The text before the first ";" must split into exactly two parts. For example,
		// "audio/ogg" gives "ogg", while "video", "a/b/c" and "video/" (where split drops the
		// trailing empty part) all give none.
		final String[] parts = mimeType.split(";")[0].split("/");
		if (parts.length == 2) {
			return some(parts[1]);
		}
		return none();
	}
}
