package com.lorvoria.editlive.java2.editor.clipboard.importer;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.dom.NodeLists;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.clipboard.flavor.FlavorMatcher;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.Assertions;
import com.lorvoria.editlive.util.core.XmlUtils;
import com.lorvoria.functional.collection.CollectionUtil;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.data.value.Accumulated;
import com.lorvoria.h.c.a.ActionResult;
import com.lorvoria.h.c.a.Validation;
import com.lorvoria.h.j.Lists;
import com.lorvoria.functional.list.StringJoin;
import com.lorvoria.types.TypeKeys;
import com.lorvoria.uri.Uris;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Node;

public final class UriListImporter
{
    static final Log log = LogFactory.getLog(UriListImporter.class);

    private UriListImporter()
    {
    }

    /** Splits uri lists into lines. */
    private static final Pattern newlinePattern = Pattern.compile("[\\r\\n]+");

    /**
     * The same test as the uri-list entry in FlavorMatcher: text/uri-list with a String
     * representation class.
     */
    public static boolean isUriListFlavor(DataFlavor f)
    {
        return FlavorMatcher.uriListMatcher.apply(f);
    }

    /**
     * Imports the images referenced by the uri list held in the given flavour of a transferable.
     *
     * @param t The transferable holding the uri list
     * @param pane The editor pane in play
     * @param documentModifier The document modifier in play
     * @param flavor An flavour representing the uri list with string context
     * @return A possible result action
     */
    public static Validation<ActionResult> importUriList(Transferable t, EditorPane pane, DocumentModifier documentModifier, DataFlavor flavor)
    {
        // Get the transfer data
        Validation<String> uriListString = getUriListString(t, flavor);

        // Parse it into a list of uris
        Validation<List<URI>> parsedList = uriListString.flatMap(uriListParser);

        // Map it into a list of image urls.
        Validation<String> imageStrings = uriListToString(parsedList);

        // Finally, map the actual string into a workable result.
        return imageStrings.map(new HtmlInserter(pane, documentModifier));
    }

    /**
     * Parses the given string into a list of URIs
     *
     * @param uriList The uri list, either as lines or as xml
     * @return The parsed URIs
     */
    public static Validation<List<URI>> parseUriList(String uriList)
    {
        // Null input becomes an invalid result rather than an exception.
        if (uriList == null)
        {

            return Validation.invalid("Uri list string was null");
        }

        // some uri-list values can be in xml, check for this first.
        if (uriList.startsWith("<?xml"))
        {
            // Takes the text of every "string" element, wherever it sits in the document.
            return parseXmlUriList(uriList);
        }
        else
        {
            // Otherwise split into lines.
            List<String> strings = Arrays.asList(newlinePattern.split(uriList));
            // Runs of CR and LF collapse into one split, so "a\r\n\r\nb" gives two lines. A
            // leading newline yields an empty first entry, which toUriResult drops.
            return toUriResult(strings);
        }
    }


    /**
     * parses the uri list where uris are the text of xml string elements.
     *
     * @return A list of the uris found
     */
    private static Validation<List<URI>> parseXmlUriList(String uriXml)
    {
        try
        {
            List<Node> nodes = NodeLists.toList(XmlUtils.parse(uriXml).getElementsByTagName("string"));
            return toUriResult(CollectionUtil.map(new Function<Node, String>()
            {
                public String apply(Node node)
                {
                    // An empty element gives "". A first child that is not text can give a null
                    // value. toUriResult drops both.
                    Node textValue = node.getFirstChild();
                    if (textValue == null)
                    {
                        return "";
                    }

                    return textValue.getNodeValue();
                }
            }, nodes));
        }
        catch (Exception e)
        {
            // Any parse failure is returned as an invalid result instead of being thrown.
            return Validation.fromThrowable(e);
        }
    }

    /**
     * Null, blank and "#"-prefixed lines are skipped without an error, while lines that fail to
     * parse add an error. A comment line, a blank line and one valid URI give a one-element list
     * with no errors. If nothing survives, the result is invalid with the gathered errors plus "No
     * URIs to import". Otherwise it is valid and still carries the errors.
     */
    private static Validation<List<URI>> toUriResult(List<String> strings)
    {
        Accumulated<List<URI>> maybes = CollectionUtil.mapAccumulating(new Function<String, Validation<URI>>()
        {
            public Validation<URI> apply(String uri)
            {
                if (uri == null)
                {
                    return Validation.empty();
                }
                uri = uri.trim();
                if (uri.isEmpty() || uri.startsWith("#"))
                {
                    return Validation.empty();
                }

                return Uris.parse(uri);
            }
        }, strings);

        List<URI> uris = maybes.getValue();

        if (uris.isEmpty())
        {
            return Validation.invalidWithErrors(Lists.append(maybes.getErrors(), "No URIs to import"));
        }
        else
        {
            return Validation.withErrors(uris, maybes.getErrors());
        }
    }


    /**
     * Returns if possible the string held in the uri list flavor. May or may not have a uri list in it.
     *
     * @param t the transferable to read
     * @param uriListFlavor the flavor to read
     * @return the transfer data as a string
     */
    private static Validation<String> getUriListString(Transferable t, DataFlavor uriListFlavor)
    {
        try
        {
            Object transferData = t.getTransferData(uriListFlavor);

            // The transfer data must be a String; anything else becomes invalid, and the message
            // includes the data.
            return Validation.liftWithError(
                    TypeKeys.cast(transferData, String.class),
                    "data/uri-list flavour did not produce a string. transfer data=\n" + transferData);

        }
        catch (UnsupportedFlavorException e)
        {
            return Validation.fromThrowable(e);
        }
        catch (IOException e)
        {
            return Validation.fromThrowable(e);
        }
    }

    /* ---[ Functions ]--- */

    // Parse a uri list string
    private final static Function<String, Validation<List<URI>>> uriListParser = new Function<String, Validation<List<URI>>>()
    {
        public Validation<List<URI>> apply(String uriList)
        {
            return parseUriList(uriList);
        }
    };

    // Import the images of a uri list
    private final static Function<List<URI>, Validation<String>> uriImporter = new Function<List<URI>, Validation<String>>()
    {
        public Validation<String> apply(List<URI> uris)
        {
            return importImages(uris);
        }
    };

    public static Validation<String> uriListToString(Validation<List<URI>> uris)
    {
        return uris.flatMap(uriImporter);
    }

    /* ---[ Imagey things ]--- */

    public static Validation<String> importImages(List<URI> source)
    {
        // Only paths ending in the listed extensions, in any case, are kept; others are dropped
        // without an error. For example, "A.PNG" is kept and "doc.pdf" is dropped.
        List<URI> images = Lists.filter(imageExtensionMatcher, source);
        Accumulated<List<String>> acc = Validation.sequence(CollectionUtil.map(imageImporter, images));
        // Import errors are gathered rather than stopping at the first failure. An empty tag list
        // is turned into a failure, and the tags are joined end to end with no separator.
        return acc.filterWith(notEmpty).orElse(StringJoin.CONCAT);
    }

    /* ---[ Functions ]--- */

    // Can the url URI be imported as an image
    private final static Function<URI, Boolean> imageExtensionMatcher = new Function<URI, Boolean>()
    {
        public Boolean apply(URI uri)
        {
            String path = uri.getPath();
            if (path == null)
            {
                return Boolean.FALSE;
            }
            // URI.getPath is null for opaque URIs; a non-null path is required here before
            // lowercasing.
            Assertions.notNull(path);
            String lower = path.toLowerCase();
            return (lower.endsWith(".gif") || lower.endsWith(".jpeg") || lower.endsWith(".jpg") ||
                    lower.endsWith(".tiff") || lower.endsWith(".png") || lower.endsWith(".bmp"));
        }
    };

    // URI to image tag
    private final static Function<URI, Validation<String>> imageImporter = new Function<URI, Validation<String>>()
    {
        public Validation<String> apply(URI uri)
        {
            return ImageImporter.importImage(uri);
        }
    };

    // Is the list of strings non empty?
    private static final Function<List<String>, Accumulated<Boolean>> notEmpty = new Function<List<String>, Accumulated<Boolean>>()
    {
        public Accumulated<Boolean> apply(List<String> strings)
        {
            // Empty when no URI had an image extension or no image was imported.
            if (strings.isEmpty())
            {
                return Accumulated.<Boolean>of(Boolean.FALSE, "No suitable files to import.");
            }
            else
            {
                return Accumulated.of(true);
            }
        }
    };
}
