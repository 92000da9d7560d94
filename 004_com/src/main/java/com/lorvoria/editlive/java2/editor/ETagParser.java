package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.CustomTagData;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.util.core.Ferret;

import java.io.IOException;
import java.io.Reader;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.AttributeList;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Element;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Parser delegator that extends the shared DTD with the editor's custom tags
 * before parsing the content with an EDocumentParser.
 */
public class ETagParser extends ParserDelegator implements Ferret {

    /**
     * Auto generated serial version UID.
     */
    private static final long serialVersionUID = 6727338587351333221L;

    /**
     * The DTD that all parsing will use.
     */
    private static DTD _dtd;

    /**
     * Whether the set up tags have been added yet.
     */
    private static boolean tagsAdded = false;

    /**
     * Tags that the parser has regsitered, so they aren't registered twice.
     */
    private static final Collection<HTML.Tag> _registeredCustomTags = new HashSet<HTML.Tag>();

    /**
     * The Editor command handler, to load or store information from or in.
     */
    private final EditorCommandHandler _edCommand;

    /**
     * A BitSet containing all inclusions to be added to every tag.
     */
    private static final BitSet _addInclusions = new BitSet();

    /**
     * Creates a Parser, which contains the DTD.
     *
     * @param edCommand The EditorComandHandler to use to get information, or
     *                  null  if one is not being used.
     */
    public ETagParser(EditorCommandHandler edCommand) {
        _edCommand = edCommand;
        // The DTD is static, so only the first parser ever built loads it; every later instance,
        // and every custom tag defined below, shares and changes that one DTD.
        if (_dtd == null) {
            final DtdGetter dtdGetter = new DefaultDtdGetter();
            _dtd = dtdGetter.dtd();
        }
    }

    /**
     * Reads in the HTML and returns the processed information via the cb.
     *
     * @param r The reader to convert the information from.
     * @param cb The callback to return the information through.
     * @param ignoreCharSet Whether or not the charset should be ignored.
     * @exception IOException If an IO exception occurs, by loading from the
     * Reader.
     */
    public void parse(Reader r, HTMLEditorKit.ParserCallback cb, boolean ignoreCharSet) throws IOException {
            // tagsAdded is static, so this setup runs once per class, on the first parse by any
            // instance.
            if (!tagsAdded) {
                Element mapElement = _dtd.getElement("map");

                // map may have no inclusions set yet; one is created so the img bit can be set.
                if (mapElement.inclusions == null)
                    mapElement.inclusions = new BitSet();

                // This lets img appear inside map. The elmath index goes into the shared
                // inclusions that the loop below adds to nearly every element.
                mapElement.inclusions.set(_dtd.getElement("img").getIndex());
                _addInclusions.set(_dtd.defineElement("elmath", DTD.EMPTY, false, true, null, null, null, null).getIndex()); // an empty tag: the equation is kept by its id
                tagsAdded = true;
            }

            // With no handler or no custom views, no custom tags are defined, but the shared
            // inclusions are still applied below.
            if (_edCommand != null && !_edCommand.getCustomTagController().getCustomViews().keySet().isEmpty()) {
                final Collection<HTML.Tag> customViews = _edCommand.getCustomTagController().getCustomViews().keySet();
                for (HTML.Tag tag : customViews) {
                    // If this tag has been registered, don't bother to register it.
                    if (_registeredCustomTags.contains(tag)) {
                        continue;
                    }
                    // A tag is recorded before its kind is checked, so a tag that is neither an
                    // ETag nor SPAN is recorded but never defined, and is skipped on every later
                    // parse.
                    _registeredCustomTags.add(tag);

                    // If this is an ETag, then get the information from it and
                    // set up the new tag.
                    if (tag instanceof ETag || tag == HTML.Tag.SPAN) {
                        // The lower-cased tag text is the DTD element name, so tags differing only
                        // in case map to one element.
                        final String tagName = tag.toString().toLowerCase();
                        if (tag.isBlock()) {
                            final Element element = defineBlockElement(tagName);

                            if (element.inclusions == null) {
                                BitSet inclusions = new BitSet();
                                for (int j = 0; j < element.getIndex(); j++)
                                    inclusions.set(j);
                            }

                            // Adding the element's index to the shared inclusions lets the new
                            // block tag appear inside every element the loop below reaches.
                            _addInclusions.set(element.getIndex());
                        } else if (_edCommand.getCustomTagController().getCustomViews().get(tag).getType() == CustomTagData.INLINE) {
                            final Element element =
                                    _dtd.defineElement(tagName, DTD.ANY, false, false, null, null, null, null);
                            _addInclusions.set(element.getIndex());
                        } else {
                            final Element element =
                                    _dtd.defineElement(tagName, DTD.EMPTY, false, false, null, null, null, null);
                            _addInclusions.set(element.getIndex());
                        }
                    }
                }
            }

            // This runs on every parse, so tags registered since the last call reach every
            // element. OR-ing the same bits again changes nothing. The html, head, title, style
            // and script elements never get these inclusions.
            for (Element next : _dtd.elements) {
                if (!next.name.equalsIgnoreCase("html") && !next.name.equalsIgnoreCase("head") && !next.name.equalsIgnoreCase("title") && !next.name.equalsIgnoreCase("style") && !next.name.equalsIgnoreCase("script"))
                    if (next.inclusions == null) {
                        BitSet tempSet = new BitSet();
                        // A copy is stored, so later bits set in _addInclusions reach this element
                        // only through this loop, not through a shared set.
                        tempSet.or(_addInclusions);
                        next.inclusions = tempSet;
                    } else {
                        next.inclusions.or(_addInclusions);
                    }
            }

            // Create the parser, and parse the text.
            new EDocumentParser(_dtd).parse(r, cb, ignoreCharSet);
    }

    /**
     * Defines a simple block element. This creates a new block element based on
     * the div tag. It then fills the inclusions with those necessary for a body
     * of content as well.
     * 
     * @param tagName The tagname to create the block element for.
     * @return The newly created block element, for the given block tagname.
     */
    private Element defineBlockElement(String tagName) {
        // The new element copies div's type, omit flags, content model and exclusions, so it
        // parses like a div.
        final Element div = _dtd.getElement("div");
        // A copy, so div's own set is left alone; an empty set stands in for a missing one so that
        // the inclusions read back below are never null.
        BitSet inclusions = div.inclusions == null ? new BitSet() : (BitSet) div.inclusions.clone();
        AttributeList atts = null;
        // Only the first attribute node is copied. getNext() is passed through, so the rest of
        // div's attribute chain is shared.
        if (div.getAttributes() != null) {
            AttributeList existingAtts = div.getAttributes();
            atts =
                    new AttributeList(existingAtts.getName(), existingAtts.getType(),existingAtts.getModifier(),
                                      existingAtts.getValue(), existingAtts.values, existingAtts.getNext());

        }
        final Element definedElement =
                _dtd.defineElement(tagName, div.getType(), div.omitStart(), div.omitEnd(), div.getContent(),
                                   div.exclusions, inclusions, atts);
        BitSet newInclusions = definedElement.inclusions;
        // Besides div's own inclusions, the block may directly hold li, tr, td, dt and dl, as a
        // body of content can.
        newInclusions.set(_dtd.getElement("li").getIndex());
        newInclusions.set(_dtd.getElement("tr").getIndex());
        newInclusions.set(_dtd.getElement("td").getIndex());
        newInclusions.set(_dtd.getElement("dt").getIndex());
        newInclusions.set(_dtd.getElement("dl").getIndex());
        return definedElement;
    }
}
