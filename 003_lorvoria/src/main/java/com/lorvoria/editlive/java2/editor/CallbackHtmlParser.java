/*
 * Feeds parsed HTML into a Swing HTMLEditorKit.ParserCallback. parse stores the callback and the
 * charset flag, then runs the inherited parse, and the overridden handle methods forward each
 * start tag, end tag, empty tag, comment, text run and error to that callback with the current
 * position. Counters updated on body, head, title and style start and end tags decide which text
 * and empty tags are forwarded, so most content outside body is dropped. The style and link DTD
 * elements are read by reflection once per class, because the handlers compare each tag's element
 * against them by identity.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.contentmodel.BaseHtmlParser;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.f.Predicates;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

import javax.swing.text.ChangedCharSetException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Element;
import javax.swing.text.html.parser.TagElement;

class CallbackHtmlParser extends BaseHtmlParser {

    private static final Log log = LogFactory.getLog(CallbackHtmlParser.class);

    /**
     * Nesting counters for body, title, head and style, raised in handleStartTag and lowered in
     * handleEndTag; a nonzero value means parsing is currently inside that element.
     */
    private int bodyDepth;
    private int titleDepth;
    private int headDepth;
    private int styleDepth;
    /**
     * Set at the first title end tag and never cleared, so handleText drops the text of any later
     * title element.
     */
    private boolean titleSeen;

    /**
     * Both are assigned by parse before parsing starts, and every handle method reads callback, so
     * the handlers must not run before parse has set it.
     */
    private HTMLEditorKit.ParserCallback callback;
    private boolean ignoreCharset;

    /**
     * Instance initializers run only after the superclass constructor returns, so dtd here is
     * whatever that constructor set; a failed lookup leaves this null.
     */
    private final Element styleTag = styleLookup.apply(dtd);
    /**
     * Static, so the reflective field lookup happens once per class; class initialization finishes
     * before any instance field above is set, even though this is declared after its use.
     */
    private static final Function<DTD, Element> styleLookup = lookupDtdElement("style");

    private final Element linkTag = linkLookup.apply(dtd);
    private static final Function<DTD, Element> linkLookup = lookupDtdElement("link");

    public CallbackHtmlParser(DTD dtd) {
        super(dtd);
    }

    /**
     * Use a custom Tag Element.
     * @param element the wrapped element of this instance.
     * @param fictional whether the element is a dtd fictional element.
     * @return a HtmlTagElement instance.
     */
    @Override
    protected final TagElement makeTag(Element element, boolean fictional) {
        return new CustomHtmlEditorKit.HtmlTagElement(element, fictional);
    }

    public final void parse(Reader reader, HTMLEditorKit.ParserCallback callback,
                      boolean ignoreCharset, boolean showComments)
            throws IOException {

        // Stored before parsing because the handlers invoked from parse(reader, showComments) read
        // them.
        this.ignoreCharset = ignoreCharset;
        this.callback = callback;
        parse(reader, showComments);
        // Reached only when parsing returns normally, so an IOException or ChangedCharSetException
        // thrown during parsing skips it.
        callback.handleEndOfLineString(getEndOfLineString());
    }

    @Override
    protected final void handleStartTag(TagElement tag) {

        // Don't allow implied ul tags
        if (tag.fictional() && tag.getHTMLTag() == HTML.Tag.UL) {
            return;
        }

        final Element elem = tag.getElement();

        if (elem == dtd.body) {
            bodyDepth++;
        } else if (elem == dtd.head) {
            headDepth++;
        } else if (elem == dtd.title) {
            titleDepth++;
        } else if (elem == styleTag) {
            styleDepth++;
        }
        // Implied tags carry no parsed attributes, so the callback gets a fresh set marked IMPLIED
        // instead.
        if (tag.fictional()) {
            AttributeSetImpl attr = new AttributeSetImpl();
            attr.addAttribute(HTMLEditorKit.ParserCallback.IMPLIED, Boolean.TRUE);
            callback.handleStartTag(tag.getHTMLTag(), attr, getCurrentPos());
        }
        else {
            callback.handleStartTag(tag.getHTMLTag(), getAttributes(),
                                    getCurrentPos());
            // Clears the attributes just handed to the callback so they are not carried over to
            // the next tag.
            flushAttributes();
        }
    }

    @Override
    protected final void handleComment(char[] data) {
        callback.handleComment(data, getCurrentPos());
    }

    @Override
    protected final void handleEmptyTag(TagElement tag) throws ChangedCharSetException {

        Element elem = tag.getElement();

        // A meta content type or charset declaration signals a charset change.
        if (elem == dtd.meta && !ignoreCharset) {
            MutableAttributeSet atts = getAttributes();
            if (atts != null) {
                String content = (String) atts.getAttribute
                        (HTML.Attribute.CONTENT);
                if (content != null) {
                    String equiv = (String) atts.getAttribute
                            (HTML.Attribute.HTTPEQUIV);
                    // The second constructor argument tells the receiver whether content is a bare
                    // charset name (true) or a full content-type value (false); throwing aborts
                    // the parse at this tag.
                    if ("content-type".equalsIgnoreCase
                            (equiv)) {
                        throw new ChangedCharSetException(content, false);
                    }
                    if ("charset".equalsIgnoreCase
                            (equiv)) {
                        throw new ChangedCharSetException(content, true);
                    }
                }
            }
        }
        // Outside body only the head-level empty tags meta, base, isindex, style and link reach
        // the callback; for example an img before any body start tag is dropped.
        if (bodyDepth != 0 || elem == dtd.meta ||
            elem == dtd.base || elem == dtd.isindex || elem==styleTag || elem==linkTag) {
            if (tag.fictional()) {
                AttributeSetImpl attr = new AttributeSetImpl();
                attr.addAttribute(HTMLEditorKit.ParserCallback.IMPLIED, Boolean.TRUE);
                callback.handleSimpleTag(tag.getHTMLTag(), attr, getCurrentPos());
            }
            else {
                callback.handleSimpleTag(tag.getHTMLTag(), getAttributes(),
                                         getCurrentPos());
                flushAttributes();
            }
        }
    }

    @Override
    protected final void handleEndTag(TagElement tag) {

        Element elem = tag.getElement();

        if (elem == dtd.body) {
            bodyDepth--;
        } else if (elem == dtd.title) {
            titleDepth--;
            // Marks the title as done, so handleText ignores text in any later title.
            titleSeen = true;
        } else if (elem == dtd.head) {
            headDepth--;
        } else if (elem == styleTag) {
            styleDepth--;
        }
        callback.handleEndTag(tag.getHTMLTag(), getCurrentPos());
    }

    @Override
    protected final void handleText(char[] data) {
        // Text passes only inside body, inside style, or inside the first title; for example
        // whitespace between the head and body tags is dropped, and a null array never reaches the
        // callback.
        if (data != null && (bodyDepth != 0 || styleDepth != 0 || (titleDepth != 0 && !titleSeen))) {
            callback.handleText(data, getCurrentPos());
        }
    }

    @Override
    protected final void handleError(String errorMessage) {
        callback.handleError(errorMessage, getErrorPosition());
    }

    /**
     * Opens the named declared field of DTD reflectively and returns a function that reads it from
     * a given DTD, logging and yielding null if the read fails.
     */
    private static Function<DTD, Element> lookupDtdElement(String name) {
        try {
            final Field field = DTD.class.getDeclaredField(name);
            field.setAccessible(true);
            return new Function<DTD, Element>() {

                private Element lookup(DTD dtd) {
                    try {
                        return (Element) field.get(dtd);
                    } catch (Exception ex) {
                        log.error("Failed to retrieve HTML DTD field value.", ex);
                        return null;
                    }
                }

                @Override
                public Element apply(DTD dtd) {
                    return lookup(dtd);
                }

            };
        } catch (Exception ex) {
            log.error("Failed to retrieve HTML DTD field.", ex);
            // When the field does not exist or cannot be opened, the error is logged once and
            // every lookup yields null.
            return Predicates.constant((Element)null);
        }
    }

}
