/*
 * Chooses which clipboard data flavor to import by building an ordered list of flavor predicates
 * and trying them one by one against everything the transferable offers. The predicate list
 * depends on the editor's content type and on the platform; on Mac OS 8 each MIME type expands
 * into three document-parameter variants. findBestFlavor and canImportFlavors both go through
 * selectFlavor with the same arguments, so the import check and the flavor actually chosen follow
 * the same rules.
 */
package com.lorvoria.editlive.java2.editor.transfer.flavor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorConstants;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.PlatformVersions;
import com.lorvoria.functional.function.Function;
import com.lorvoria.either.Option2;
import com.lorvoria.fn.Concatenation;
import com.lorvoria.fn.Iterables;
import com.lorvoria.functional.Lists;
import com.lorvoria.functional.Predicates;
import com.lorvoria.version.platform.PlatformInfo;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JEditorPane;

public final class ClipboardFlavors {
	private static final Log log = LogFactory.getLog(ClipboardFlavors.class);

	/**
	 * Selects the most suitable flavor offered by the transferable for the given editor pane.
	 *
	 * Flavors in order of preference:
	 *
	 * 1: x-editlive/html
	 * 2: the editor's content type
	 * 3: text/html
	 * 4: text/rtf (mac only), DataFlavor.javaFileListFlavor, text/uri-list
	 * 5: text/plain
	 * 6: DataFlavor.stringFlavor or application/x-java-jvm-local-objectref with a String representation
	 * 7: DataFlavor.imageFlavor
	 *
	 * For 1, 2, 3 and 5 flavors with a String representation are preferred.
	 *
	 * @param contents the transferable to select a flavor from
	 * @param ep the editor pane receiving the data
	 * @return the most suitable flavor offered by contents, if any
	 */
	public static Option2<DataFlavor> findBestFlavor(final Transferable contents, final EditorPane ep) {
		// Preference comes from the order of the predicates, not from the order in which the
		// transferable lists its flavors.
		final List<DataFlavor> flavors = Arrays.asList(contents.getTransferDataFlavors());
		final Option2<DataFlavor> selected = selectFlavor(flavors, ep.getEditorKit().getContentType(), EditorConstants.PLATFORM_INFO);

		// The guard keeps the flavor listing from being built when debug logging is off.
		if(log.isDebugEnabled()) {
			final StringBuffer message = new StringBuffer();
			message.append("Available data flavors: \n");
			for (final DataFlavor flavor : flavors) {
				message.append(flavor.getMimeType());
				message.append(" - ");
				message.append(flavor.getHumanPresentableName());
				message.append('\n');
			}
			log.debug(message);
		}

		if(log.isDebugEnabled()) {
			// mapOr yields "none" when no flavor was selected.
			final String flavorDescription = selected.mapOr(new Function<DataFlavor, String>() {
				@Override
				public String apply(DataFlavor i) {
					return i.getMimeType() + '-' + i.getHumanPresentableName();
				}
			}, "none");
			log.debug("Using flavor: " + flavorDescription);
		}

		return selected;
	}

	public static boolean canImportFlavors(final JEditorPane ep, final List<DataFlavor> flavors) {
		return selectFlavor(flavors, ep.getEditorKit().getContentType(), EditorConstants.PLATFORM_INFO).isSome();
	}

	private static Option2<DataFlavor> selectFlavor(final List<DataFlavor> flavors,
																				 final String contentType,
																				 final PlatformInfo info) {
		// The whole preference chain is rebuilt on every call from the current content type and
		// platform.
		final List<Function<DataFlavor, Boolean>> flavorPredicates = createFlavorPredicates(contentType, info);

		final Function<Function<DataFlavor, Boolean>, Option2<DataFlavor>> findMatch = new Function<Function<DataFlavor, Boolean>, Option2<DataFlavor>>() {
			@Override
			public Option2<DataFlavor> apply(Function<DataFlavor, Boolean> i) {
				// Each predicate is searched across all offered flavors. For example, if a
				// text/html editor is offered text/plain as a String and text/html as an
				// InputStream, the plain html predicate comes before any text/plain predicate, so
				// the InputStream html flavor is chosen.
				return Iterables.find(i, flavors);
			}
		};

		return Iterables.firstPresent(findMatch, flavorPredicates);
	}

	/**
	 * Only text/uri-list flavors with a String representation count.
	 */
	public static final Function<DataFlavor, Boolean> uriListFlavorFilter = new Function<DataFlavor, Boolean>() {
		@Override
		public Boolean apply(final DataFlavor i) {
			return i.isMimeTypeEqual("text/uri-list")
				&& i.getRepresentationClass() == String.class;
		}
	};

	/**
	 * This is a prefix match, so anything after the base type is ignored, but the representation
	 * must still be String.
	 */
	private static final Function<DataFlavor, Boolean> localObjectRefFilter =
		new Function<DataFlavor, Boolean>() {
			@Override
			public Boolean apply(final DataFlavor i) {
				return i.getMimeType().startsWith("application/x-java-jvm-local-objectref")
					&& i.getRepresentationClass() == String.class;
			}
		};

	private static final Function<DataFlavor, Boolean> stringRepresentationFilter =
		new Function<DataFlavor, Boolean>() {
			@Override
			public Boolean apply(final DataFlavor i) {
				return i.getRepresentationClass() == String.class;
			}
		};

	/**
	 * This field must stay below localObjectRefFilter. Static fields initialise in declaration
	 * order, so moving this line above it would capture a null predicate.
	 */
	private static final Function<DataFlavor, Boolean> stringFlavorFilter = Predicates.or(equalsFlavorPredicate(DataFlavor.stringFlavor), localObjectRefFilter);

	/**
	 * Each MIME group is tried first with a String representation, then with any representation.
	 * Outside Mac OS 8 the list holds 13 predicates. On Mac OS 8 each of the four MIME groups
	 * becomes three predicates in both its String and plain forms, giving 24 + 3 + 1 + 1 = 29.
	 */
	public static List<Function<DataFlavor, Boolean>> createFlavorPredicates(final String contentType, final PlatformInfo platform) {
		List<Function<DataFlavor, Boolean>> editlivePredicates = createMimePredicates("x-editlive/html", platform);
		List<Function<DataFlavor, Boolean>> documentPredicates = createMimePredicates(contentType, platform);
		List<Function<DataFlavor, Boolean>> htmlPredicates = createMimePredicates("text/html", platform);
		List<Function<DataFlavor, Boolean>> txtPredicates = createMimePredicates("text/plain", platform);
		List<Function<DataFlavor, Boolean>> stringRepresentationEditlivePredicates =
			filterStringPredicates(editlivePredicates);
		List<Function<DataFlavor, Boolean>> stringRepresentationDocPredicates =
			filterStringPredicates(documentPredicates);
		List<Function<DataFlavor, Boolean>> stringRepresentationHtmlPredicates =
			filterStringPredicates(htmlPredicates);
		List<Function<DataFlavor, Boolean>> fileListPredicates =
			Lists.listOf(
				new Function<DataFlavor, Boolean>() {
					@Override
					public Boolean apply(DataFlavor flavor) {
						// The Mac check runs on each call against the platform captured here. Off
						// Mac, this predicate never matches, so RTF is not ranked at this
						// position.
						return PlatformVersions.isMac(platform) && mimeTypePrefixPredicate("text/rtf").apply(flavor);
					}
				},
				equalsFlavorPredicate(DataFlavor.javaFileListFlavor),
				uriListFlavorFilter);
		List<Function<DataFlavor, Boolean>> stringRepresentationTxtPredicates =
			filterStringPredicates(txtPredicates);

		List<Function<DataFlavor, Boolean>> stringFlavorPredicates =
			Collections.singletonList(stringFlavorFilter);

		List<Function<DataFlavor, Boolean>> imagePredicates = Collections.singletonList(equalsFlavorPredicate(DataFlavor.imageFlavor));

		return Concatenation.concat(
			Arrays.asList(stringRepresentationEditlivePredicates,
				   editlivePredicates,
				   stringRepresentationDocPredicates,
				   documentPredicates,
				   stringRepresentationHtmlPredicates,
				   htmlPredicates,
				   fileListPredicates,
				   stringRepresentationTxtPredicates,
				   txtPredicates,
				   stringFlavorPredicates,
				   imagePredicates));
	}

	/**
	 * Each predicate is wrapped so that it also requires a String representation; this is how the
	 * "String preferred" groups above are made.
	 */
	private static List<Function<DataFlavor, Boolean>> filterStringPredicates(final List<Function<DataFlavor, Boolean>> predicates) {
		return com.lorvoria.h.combinators.Lists.mapCollection(new Function<Function<DataFlavor, Boolean>, Function<DataFlavor, Boolean>>() {
			@Override
			public Function<DataFlavor, Boolean> apply(Function<DataFlavor, Boolean> predicate) {
				return Predicates.and(stringRepresentationFilter, predicate);
			}
		}, predicates);
	}

	/**
	 * On Mac OS 8, one MIME type yields three predicates, preferring document=all, then fragment,
	 * then selection. On other platforms it yields a single prefix predicate.
	 */
	private static List<Function<DataFlavor, Boolean>> createMimePredicates(final String mimeType, final PlatformInfo platform) {
		final Function<DataFlavor, Boolean> mimeTypePredicate = mimeTypePrefixPredicate(mimeType);

		if(PlatformVersions.isMacOsVersion8(platform)) {
			return Lists.listOf(
				documentParameterPredicate(mimeTypePredicate, "all"),
				documentParameterPredicate(mimeTypePredicate, "fragment"),
				documentParameterPredicate(mimeTypePredicate, "selection"));
		} else {
			return Collections.singletonList(mimeTypePredicate);
		}
	}

	/**
	 * getMimeType includes the parameters, so a prefix such as "text/html" also matches
	 * "text/html; charset=UTF-8".
	 */
	private static Function<DataFlavor, Boolean> mimeTypePrefixPredicate(final String prefix) {
		return new Function<DataFlavor, Boolean>() {
			@Override
			public Boolean apply(final DataFlavor i) {
				return i.getMimeType().startsWith(prefix);
			}
		};
	}

	private static Function<DataFlavor, Boolean> documentParameterPredicate(final Function<DataFlavor, Boolean> predicate, final String documentName) {
		return new DocumentFlavorPredicate(predicate, documentName);
	}

	/**
	 * DataFlavor.equals is used rather than identity, so an equal flavor instance supplied by the
	 * transferable also matches.
	 */
	private static Function<DataFlavor, Boolean> equalsFlavorPredicate(final DataFlavor dataFlavor) {
		return new Function<DataFlavor, Boolean>() {
			@Override
			public Boolean apply(
				final DataFlavor i) {
				return dataFlavor.equals(i);
			}
		};
	}

	// utility class
	private ClipboardFlavors() { }
}
