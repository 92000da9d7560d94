package com.lorvoria.editlive.java2.editor.clipboard.flavor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.functional.collection.CollectionUtil;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.h.j.ListMerger;
import com.lorvoria.functional.list.ListSearch;
import com.lorvoria.functional.util.AttributeDefaults;
import com.lorvoria.functional.util.CollectionsUtil;
import com.lorvoria.lists.ListConcat;
import com.lorvoria.version.info.VersionInfo;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JEditorPane;

/**
 * Matches available flavors against an ordered list of matchers.
 */
public final class FlavorMatcher
{
    static final Log log = LogFactory.getLog(FlavorMatcher.class);

    /** Matcher for jvm local object refs with a String representation class. */
    private static final Function<DataFlavor, Boolean> jvmLocalObjectRefMatcher = new Function<DataFlavor, Boolean>()
    {
        public Boolean apply(DataFlavor f)
        {
            // The whole MIME string is tested with a prefix, so a trailing parameter such as the
            // class still matches. stringFlavorMatcher below reads this field during class
            // initialization, so this field must stay declared above it.
            return (f.getMimeType().startsWith("application/x-java-jvm-local-objectref") &&
                    f.getRepresentationClass() == String.class);
        }
    };

    /** Matcher for anything with a String as the representation type. */
    private static final Function<DataFlavor, Boolean> stringClassMatcher = new Function<DataFlavor, Boolean>()
    {
        public Boolean apply(DataFlavor f)
        {
            return (f.getRepresentationClass() == String.class);
        }
    };

    private FlavorMatcher()
    {
    }

    /**
     * True when any matcher, tried in priority order, accepts at least one of the given flavors.
     * An empty flavor list always gives false.
     */
    public static boolean canImport(JEditorPane target, List<DataFlavor> availableFlavors)
    {
        return matchFlavors(availableFlavors, target.getEditorKit().getContentType(), VersionInfoHolder.versionInfo).isPresent();
    }

    /**
     * Finds the best matching flavor in the given transferable.
     *
     * @param t the transferable to search
     * @param pane the editor pane whose content type is preferred
     * @return the matching flavor, if any
     */
    public static Maybe<DataFlavor> getMatchingFlavors(final Transferable t, EditorPane pane)
    {
        // Flavor order only breaks ties within a single matcher. The matcher order decides which
        // flavor wins.
        List<DataFlavor> availableFlavors = Arrays.asList(t.getTransferDataFlavors());

        Maybe<DataFlavor> best = matchFlavors(availableFlavors, pane.getEditorKit().getContentType(), VersionInfoHolder.versionInfo);

        // The listing is built only when debug logging is on, so normal pastes skip the string
        // work.
        if (log.isDebugEnabled())
        {
            StringBuffer sb = new StringBuffer("Available data flavors: \n");
            for (DataFlavor f : availableFlavors)
            {
                sb.append(f.getMimeType()).append(" - ").append(f.getHumanPresentableName()).append('\n');
            }
            log.debug(sb);
        }

        if (log.isDebugEnabled())
        {
            log.debug("Using flavor: " + best.mapOr(new Function<DataFlavor, String>()
            {
                public String apply(DataFlavor f)
                {
                    return f.getMimeType() + '-' + f.getHumanPresentableName();
                }
            }, "none"));
        }

        return best;
    }

    /**
     * The outer loop walks the matchers and the inner loop walks the flavors. An earlier matcher
     * therefore wins even if its flavor is listed last by the transferable. Gives an empty result
     * when no matcher accepts anything.
     */
    private static Maybe<DataFlavor> matchFlavors(final List<DataFlavor> flavors, String contentType, final VersionInfo versionInfo)
    {
        List<NamedMatcher> matchers = buildMatchers(contentType, versionInfo);

        return ListSearch.flatMapFirst(new Function<NamedMatcher, Maybe<DataFlavor>>()
        {
            public Maybe<DataFlavor> apply(NamedMatcher matcher)
            {
                log.trace("Trying matcher: " + matcher.getName());
                Maybe<DataFlavor> match = ListSearch.firstMatch(matcher.getMatcher(), flavors);
                // The Maybe is iterated as a collection of zero or one element, so this logs only
                // on a hit.
                for (DataFlavor flavor : match)
                {
                    log.debug("Match at: " + flavor.toString() + " for matcher [" + matcher.getName() + "]");
                }

                return match;
            }

        }, matchers);
    }

    /**
     * Build the prioritized list of NamedMatchers
     *
     * @param contentType the content type of the editor
     * @param versionInfo the platform in use
     * @return the matchers in the order they should be tried
     */
    private static List<NamedMatcher> buildMatchers(String contentType, final VersionInfo versionInfo)
    {
         log.trace("Flavor matching on [" + contentType + "] for platform [" + versionInfo.toString() + "]");

        // EL native, default html
        List<NamedMatcher> eln = buildMimeMatchers("x-editlive/html", versionInfo);

        // The current content type
        List<NamedMatcher> cur = contentType == "text/html" ? Collections
                .<NamedMatcher>emptyList() : buildMimeMatchers(contentType, versionInfo);

        // Good ol' fashioned html, always supported.
        List<NamedMatcher> html = buildMimeMatchers("text/html", versionInfo);

        // the good ol'e text mime types
        List<NamedMatcher> text = buildMimeMatchers("text/plain", versionInfo);

        // OSX RTF, files and uri lists
        final String mimeType = "text/rtf";
        // The file list must equal javaFileListFlavor exactly, and the uri list must also have a
        // String representation class.
        List<NamedMatcher> rtfFilesAndUris = CollectionsUtil.listOf(
                new NamedMatcher("Mac Mime Matching " + mimeType,
                        new Function<DataFlavor, Boolean>()
                        {
                            public Boolean apply(DataFlavor f)
                            {
                                // The platform is checked on every flavor. Off the Mac this entry
                                // never matches, so RTF is never preferred over plain text
                                // elsewhere.
                                return (VersionUtils.isMac(versionInfo) && mimeTypePrefixMatcher(mimeType).getMatcher().apply(f));
                            }
                        }),
                exactFlavorMatcher(DataFlavor.javaFileListFlavor),
                new NamedMatcher("uri list match", uriListMatcher));

        // Last ditch resort: the string flavor or a jvm local objectref of string type
        List<NamedMatcher> anyText = Collections.singletonList(stringFlavorMatcher);

        // Ok. An image.
        List<NamedMatcher> image = Collections.singletonList(exactFlavorMatcher(DataFlavor.imageFlavor));

        // Matchers are tried in this order
        List<List<NamedMatcher>> matchers = Arrays.asList(eln, cur, html, rtfFilesAndUris, text, anyText, image);

        // The groups are passed in priority order, so the native editor type is tried before the
        // editor's own content type and before plain HTML.
        return ListMerger.merge(matchers);
    }

    /**
     * Returns a list of matcher functions, created using {#buildMatchers} and stripped of their name.
     *
     * @param contentType The requests content type (just a simple mime type, without the extra parameters)
     * @param versionInfo The environment in which this is used (ie. the platform section of the key)
     * @return the matcher functions in the order they should be tried
     */
    public static List<Function<DataFlavor, Boolean>> matchersFor(String contentType, final VersionInfo versionInfo)
    {
        // Keeps the same priority order as buildMatchers; only the names are dropped.
        return CollectionUtil.map(new Function<NamedMatcher, Function<DataFlavor, Boolean>>()
        {
            public Function<DataFlavor, Boolean> apply(NamedMatcher matcher)
            {
                return matcher.getMatcher();
            }
        }, buildMatchers(contentType, versionInfo));
    }

    /**
     * Given a mime type, returns a list of matchers, ordered by preference, which
     * can be wrapped up in a NamedMatcher.  The string version matchers will be returned
     * before the unconstrained representation matchers.
     *
     * @param mimeType The required mime type
     * @param versionInfo The environment in which this is used (ie. the platform section of the key)
     * @return the string matchers followed by the unconstrained matchers
     */
    private static List<NamedMatcher> buildMimeMatchers(String mimeType, final VersionInfo versionInfo)
    {
        // A prefix match on the full MIME string, so "text/html" also accepts
        // "text/html;class=java.lang.String".
        NamedMatcher mimeTypeMatcher = mimeTypePrefixMatcher(mimeType);

        List<NamedMatcher> exactMatchers = Collections.singletonList(mimeTypeMatcher);
        // If fragments are in play
        if (VersionUtils.hasFragmentFlavors(versionInfo))
        {
            exactMatchers = CollectionsUtil.listOf(
                    documentMatcher(mimeTypeMatcher, "all"),
                    documentMatcher(mimeTypeMatcher, "fragment"),
                    documentMatcher(mimeTypeMatcher, "selection"));
        }

        // Derive some string class matchers from the exact match specs
        List<NamedMatcher> stringMatchers = CollectionUtil.map(new Function<NamedMatcher, NamedMatcher>()
        {
            public NamedMatcher apply(final NamedMatcher matcher)
            {
                // Requires both a String representation class and the MIME match. A String form of
                // a type therefore beats a stream or reader of the same type.
                return new NamedMatcher(matcher.getName() + " String", AttributeDefaults.bothOf(stringClassMatcher, matcher.getMatcher()));
            }
        }, exactMatchers);

        // String matchers come first. For example, with fragment flavors "text/html" yields six
        // matchers: the three "... String" variants, then the same three unconstrained.
        return ListConcat.concat(stringMatchers, exactMatchers);
    }

    /**
     * Constrains match on document parameter. Only if the given matcher accepts a flavour should the
     * document parameter then be examined..
     *
     * @param matcher the matcher to constrain
     * @param documentType the accepted value of the document parameter
     * @return the constrained matcher
     */
    private static NamedMatcher documentMatcher(final NamedMatcher matcher, final String documentType)
    {
        return new NamedMatcher(matcher.getName() + " " + documentType, new Function<DataFlavor, Boolean>()
        {
            public Boolean apply(DataFlavor f)
            {
                // The MIME test runs first; the document parameter is read only after it passes. A
                // missing parameter is accepted for any document type, and the comparison ignores
                // case.
                if (matcher.getMatcher().apply(f))
                {
                    String param = f.getParameter("document");
                    return (param == null || documentType.equalsIgnoreCase(param));
                }
                return false;
            }
        });
    }

    private static NamedMatcher mimeTypePrefixMatcher(final String mimeType)
    {
        return new NamedMatcher(mimeType, new Function<DataFlavor, Boolean>()
        {
            public Boolean apply(DataFlavor f)
            {
                return f.getMimeType().startsWith(mimeType);
            }
        });
    }

    /**
     * A notion of the tuple type
     */
    final static class NamedMatcher
    {
        private final String name;
        private final Function<DataFlavor, Boolean> matcher;

        /**
         * The name appears only in log output; matching depends on the function alone.
         */
        NamedMatcher(String name, Function<DataFlavor, Boolean> matcher)
        {
            this.name = name;
            this.matcher = matcher;
        }

        final String getName()
        {
            return name;
        }

        final Function<DataFlavor, Boolean> getMatcher()
        {
            return matcher;
        }
    }

    /** Matches the text/uri-list mime type and makes sure it has a string representation class */
    public static final Function<DataFlavor, Boolean> uriListMatcher = new Function<DataFlavor, Boolean>()
    {
        public Boolean apply(DataFlavor f)
        {
            // isMimeTypeEqual compares primary and sub type only, so charset or other parameters
            // do not prevent a match.
            return (f.isMimeTypeEqual("text/uri-list") && f.getRepresentationClass() == String.class);
        }
    };

    /** Matcher for the string flavor and jvm local object refs of string type */
    private static final NamedMatcher stringFlavorMatcher = new NamedMatcher("String flavor match",
            new Function<DataFlavor, Boolean>()
            {
                private final Function<DataFlavor, Boolean> exact = exactFlavorMatcher(DataFlavor.stringFlavor).getMatcher();

                public Boolean apply(DataFlavor f)
                {
                    return exact.apply(f) || jvmLocalObjectRefMatcher.apply(f);
                }
            });


    /**
     * Creates a matcher for the particular flavour passed
     *
     * @param forFlavor the flavor to match
     * @return a matcher named after the flavor
     */
    private static NamedMatcher exactFlavorMatcher(final DataFlavor forFlavor)
    {
        // The human presentable name serves only as the log label.
        return new NamedMatcher(forFlavor.getHumanPresentableName(),new Function<DataFlavor, Boolean>()
        {
            public Boolean apply(DataFlavor f)
            {
                // Equality follows DataFlavor.equals, so both the MIME type and the representation
                // class must agree.
                return forFlavor.equals(f);
            }
        });
    }
}
