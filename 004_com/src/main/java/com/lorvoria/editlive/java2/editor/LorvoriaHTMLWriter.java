package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.attributes.attribute.Attr;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.filter.core.AttributeSetFilter;
import com.lorvoria.editlive.java2.editor.attributes.filter.factory.TagsOnlyAttributeSetFilter;
import com.lorvoria.editlive.java2.editor.attributes.tag.CloseTagHook;
import com.lorvoria.editlive.java2.editor.attributes.tag.DefaultOpenedTags;
import com.lorvoria.editlive.java2.editor.attributes.tag.OpenedTags;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.util.core.AttributeUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;
import javax.swing.text.html.Option;

/**
 * An HTMLWriter that writes without line breaks or indentation outside pre. It turns CSS
 * attributes into a style attribute, keeps ASP and PHP blocks in attribute values, marks the caret
 * position and keeps spaces with U+00A0.
 */
public class LorvoriaHTMLWriter extends HTMLWriter {

    /** Marker written into the output at the caret position */
    public static final String CARET_POSITION_MARKER = "<!--@@ELJ_CARET_POSITION@@-->";

    private static final Log log = LogFactory.getLog(LorvoriaHTMLWriter.class);

    /**
     * Used when we need a mutable set of attributes to deal with various conversions ...
     */
    private final static AttributeSetFactory attributeSetFactory = new DefaultAttributeSetFactory();

    /**
     * This buffer is reused for every writeAttributes call on this writer.
     */
    private final MutableAttributeSet convAttr = attributeSetFactory.ordered();

    /**
     * Writes a closing tag on callback
     */
    final CloseTagHook hook = new CloseTagHook() {
        // Called by opened when it closes a tag; writes "</tag>".
        public void call(HTML.Tag tag) {
            writeCloseTag(tag);
        }

        private void writeCloseTag(HTML.Tag tag) {
            write("</");
            write(tag.toString());
            write(">");
        }
    };

    /**
     * Keeps track of all html tags we have currently opened ie need to be closed
     */
    final OpenedTags opened = new DefaultOpenedTags(hook);

    /**
     * True while writing the content of a pre or textarea tag
     */
    boolean _inPre;

    /**
     * Null when one of the first two constructors is used; every lookup checks for null.
     */
    private XMLConfig _conf;

    /**
     * Once true, the body no longer triggers a generated head.
     */
    boolean _wroteHead;

    /**
     * The position to write the caret marker at, or -1 for none
     */
    int _caretPos = -1;

    /**
     * Want to know if there was whitespace on the last text string
     */
    boolean _lastWasWhitespace;

    static LorvoriaHTMLWriterStaticInstance _instance = new LorvoriaHTMLWriterStaticInstance();

    private boolean _lastContentInParagraph;
    private final AttributeSetFilter tagsonly = new TagsOnlyAttributeSetFilter();

    /**
     * The normal HTMLWriter constructor
     *
     * @param writer A writer where the output is sent.
     * @param doc    The HTML document to output.
     */
    public LorvoriaHTMLWriter(Writer writer, HTMLDocument doc) {
        super(writer, doc);
    }

    /**
     * The normal HTMLWriter constructor (with range)
     *
     * @param writer A writer where the output is sent.
     * @param doc    The HTML document to output.
     * @param pos    The position within the document to start the output.
     * @param len    The length to cover.
     */
    public LorvoriaHTMLWriter(Writer writer, HTMLDocument doc, int pos, int len) {
        super(writer, doc, pos, len);
    }

    public LorvoriaHTMLWriter(Writer writer, HTMLDocument doc, int pos, int len, XMLConfig conf) {
        super(writer, doc, pos, len);
        this._conf = conf;
    }

    public void setCaretPos(int pos) {
        _caretPos = pos;
    }

    /**
     * Line wrapping is always disabled, whatever value is requested.
     */
    protected void setCanWrapLines(boolean b) {
        // The requested value is ignored, so textAreaContent's setCanWrapLines(true) does not
        // enable wrapping.
        super.setCanWrapLines(false);
    }

    /**
     * Line separators are only written while inside pre or textarea content.
     */
    protected void writeLineSeparator() throws IOException {
        // Outside pre and textarea the whole document is written on one line. Inside them, line
        // breaks are content and are kept.
        if (_inPre) {
            superWriteLineSeparator();
        }
    }

    /**
     * Gives access to the superclass line separator output.
     */
    void superWriteLineSeparator() throws IOException {
        super.writeLineSeparator();
    }

    /**
     * Writes an option tag with its attributes and label.
     *
     * @param option
     */
    protected void writeOption(Option option) throws IOException {
        writeOptionTag(option);
        writeLabelIfPresent(option);
        writeLineSeparatorIfRequired();
    }

    private void writeOptionTag(Option option) {
        writeStartOfOptionTag();
        writeOptionAttributes(option);
        writeEndOfOptionTag();
    }

    private void writeOptionAttributes(Option option) {
        // The option's attributes are copied into a new set so that removing SELECTED does not
        // change the option itself.
        MutableAttributeSet optionAttributes = attributeSetFactory.ordered();
        optionAttributes.addAttributes(option.getAttributes());
        // An unselected option loses any SELECTED attribute it had. A selected option without one
        // gets " selected" written before its other attributes, as in <option selected value="a">.
        if (!option.isSelected()) {
            optionAttributes.removeAttribute(HTML.Attribute.SELECTED);
        } else if (!option.getAttributes().isDefined(HTML.Attribute.SELECTED)) {
            write(" selected");
        }
        writeAttributes(optionAttributes);
    }

    private void writeEndOfOptionTag() {
        write(">");
    }

    private void writeStartOfOptionTag() {
        write("<option");
    }

    private void writeLineSeparatorIfRequired() throws IOException {
        if (_inPre) {
            writeLineSeparator();
        }
    }

    private void writeLabelIfPresent(Option option) {
        if (option.getLabel() != null) {
            write(option.getLabel());
        }
    }

    /**
     * Indentation is disabled.
     */
    protected int getIndentLevel() {
        return 0;
    }

    /**
     * Used in conjunction with getIndentLevel to try to prettyprint
     */
    protected void indent() throws IOException {
    }

    /**
     * Writes the attributes, converting CSS attributes into a style attribute where needed.
     */
    protected void writeAttributes(AttributeSet attr) {
        write(getAttributesAsString(attr, convAttr, _conf));
    }

    public static String getAttributesAsString(AttributeSet attr, XMLConfig conf) {
        return getAttributesAsString(attr, attributeSetFactory.ordered(), conf);
    }

    /**
     * As above but using the given set as the conversion buffer
     */
    public static String getAttributesAsString(AttributeSet attr, MutableAttributeSet convAttr, XMLConfig conf) {
        // The buffer may be the shared instance field, so it is emptied first; otherwise
        // attributes from the previous element would be written again.
        convAttr.removeAttributes(convAttr);
        convertToHTML32(attr, convAttr);
        StringBuffer buf = new StringBuffer();
        Enumeration names = convAttr.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            // Tag keys such as b or font are written as embedded tags, not as attributes, and
            // internal document attributes are never written.
            if (!(name instanceof HTML.Tag) && !AttributeUtils.isInternalDocumentAttributeType(name)) {
                buf.append(' ');
                buf.append(name);
                buf.append('=');
                //href, data and src values are written unescaped, apart from double quotes outside ASP and PHP blocks, unless XML or XHTML output is enabled
                if ((isHrefAttribute(name) || isDataAttribute(name) || isImageSrcAttribute(name)) && conf != null && isHtmlFilterOutputXML(conf) && isHtmlFilterOutputXHTML(conf)) {
                    buf.append('"');
                    appendWithQuotesEscaped(buf, convAttr.getAttribute(name).toString());
                    buf.append('"');
                } else {
                    boolean escapeQuotes = false;
                    String val = convAttr.getAttribute(name).toString();

                    //Test to see if our value has single quotes or double quotes in it
                    char quote = '"';
                    // For the value say "hi", the output is 'say "hi"' with the inner quotes
                    // untouched. A value holding both quote kinds, such as it's "x", is wrapped in
                    // double quotes and each inner " becomes &#34;.
                    if (val.indexOf('"') >= 0 && val.indexOf('\'') < 0) {
                        //Val contains quote and not single quote
                        quote = '\'';
                    } else {
                        //Double quotes inside the value are escaped
                        escapeQuotes = true;
                    }
                    buf.append(quote);
                    boolean startASPTagFound = false;
                    boolean startPHPTagFound = false;
                    // Each character is handled by the first check that matches, and the order
                    // matters. For "a<%=x%>b", the '<' at index 1 is first written as &#60;. The
                    // '%' at index 2 then starts an ASP block, and handleStartTag swaps those five
                    // characters back to "<%". Inside the block nothing is encoded, and "%>" ends
                    // it, so the value comes out unchanged.
                    for (int i = 0; i < val.length(); i++) {
                        char c = val.charAt(i);
                        //Encode markup characters, leaving ASP and PHP blocks intact
                        if (shouldEncodeAmpersend(val, startASPTagFound, startPHPTagFound, i, c)) {
                            //Encode a bare ampersand as &#38;
                            buf.append("&#38;");
                        } else if (isStartOfTag(startASPTagFound, startPHPTagFound, c)) {
                            buf.append("&#60;");
                        } else if (isEndOfTag(startASPTagFound || startPHPTagFound, c)) {
                            buf.append("&#62;");
                        } else if (isStartOfASPTagFound(startASPTagFound, c, val, i)) {
                            startASPTagFound = true;
                            handleStartTag(buf, c);
                        } else if (isEndOfASPTagFound(startASPTagFound, c, val, i)) {
                            startASPTagFound = false;
                            handleEndTag(buf, c);
                            // handleEndTag has already appended the '>', so it must not be read
                            // again.
                            i++;  //skip the closing >
                        } else if (isStartOfPHPTagFound(startPHPTagFound, c, val, i)) {
                            startPHPTagFound = true;
                            handleStartOfPHPTag(buf, c);
                            // handleStartOfPHPTag has already appended "php", so this lands on the
                            // last 'p' and the loop increment moves past it. For "<?php", the '?'
                            // is at i and the next character read is at i + 4.
                            i = i + 3;  //skip the php bit
                        } else if (isEndOfPHPTagFound(startPHPTagFound, c, val, i)) {
                            startPHPTagFound = false;
                            handleEndTag(buf, c);
                            i++;  //skip the closing >
                        } else if (shouldEacapeQuotes(escapeQuotes, startASPTagFound, startPHPTagFound, c)) {
                            buf.append("&#34;");
                        } else {
                            buf.append(c);
                        }
                    }
                    buf.append(quote);
                }
            }
        }
        return buf.toString();
    }

    /**
     * The value is always wrapped in double quotes here. Only a '"' outside ASP and PHP blocks is
     * changed, to &#34;, while '<', '>' and '&' pass through.
     */
    private static void appendWithQuotesEscaped(StringBuffer buf, String val) {
        boolean inASP = false;
        boolean inPHP = false;
        for (int i = 0; i < val.length(); i++) {
            char c = val.charAt(i);
            if (isStartOfASPTagFound(inASP, c, val, i)) {
                inASP = true;
            } else if (isEndOfASPTagFound(inASP, c, val, i)) {
                inASP = false;
            } else if (isStartOfPHPTagFound(inPHP, c, val, i)) {
                inPHP = true;
            } else if (isEndOfPHPTagFound(inPHP, c, val, i)) {
                inPHP = false;
            }
            if (shouldEacapeQuotes(true, inASP, inPHP, c)) {
                buf.append("&#34;");
            } else {
                buf.append(c);
            }
        }
    }

    private static void handleStartTag(StringBuffer buf, char c) {
        // Precondition: the last five characters in buf are the "&#60;" written for the '<' just
        // before c. That holds only because isStartOfTag is checked before the ASP and PHP start
        // checks.
        buf.delete(buf.length() - 5, buf.length());//remove the encoded &#60;
        buf.append('<');
        buf.append(c);
    }

    private static void handleEndTag(StringBuffer buf, char c) {
        buf.append(c);
        buf.append('>');
    }

    private static void handleStartOfPHPTag(StringBuffer buf, char c) {
        handleStartTag(buf, c);
        buf.append('p');
        buf.append('h');
        buf.append('p');
    }

    private static boolean isStartOfPHPTagFound(boolean startPHPTagFound, char c, String val, int i) {
        // A PHP block starts only at "<?php" with room left in the value. A bare "<?" is not a
        // block, so its '<' stays encoded and the '?' is copied as is.
        return (i - 1 >= 0) && i + 3 < val.length() && c == '?' && !startPHPTagFound && val.charAt(i - 1) == '<' &&
                val.charAt(i + 1) == 'p' && val.charAt(i + 2) == 'h' && val.charAt(i + 3) == 'p';
    }

    private static boolean isEndOfPHPTagFound(boolean startPHPTagFound, char c, String val, int i) {
        return i + 1 < val.length() && c == '?' && startPHPTagFound && val.charAt(i + 1) == '>';
    }

    private static boolean shouldEncodeAmpersend(String val, boolean startASPTagFound, boolean startPHPTagFound, int i, char c) {
        return c == '&' && !val.substring(i).startsWith("&amp;") && !val.substring(i).startsWith("&#38;") &&
                !val.substring(i).startsWith("&quot;") && !startASPTagFound && !startPHPTagFound;
    }

    private static boolean isStartOfTag(boolean startASPTagFound, boolean startPHPTagFound, char c) {
        return c == '<' && !startASPTagFound && !startPHPTagFound;
    }

    private static boolean isEndOfTag(boolean startASPTagFound, char c) {
        return c == '>' && !startASPTagFound;
    }

    private static boolean shouldEacapeQuotes(boolean escapeQuotes, boolean startASPTagFound, boolean startPHPTagFound, char c) {
        return escapeQuotes && c == '"' && !startASPTagFound &&
                !startPHPTagFound;
    }

    private static boolean isEndOfASPTagFound(boolean startASPTagFound, char c, String val, int i) {
        return i + 1 < val.length() && c == '%' && startASPTagFound && val.charAt(i + 1) == '>';
    }

    private static boolean isStartOfASPTagFound(boolean startASPTagFound, char c, String val, int i) {
        return (i - 1 >= 0) && c == '%' && !startASPTagFound && val.charAt(i - 1) == '<';
    }

    private static boolean isHtmlFilterOutputXHTML(XMLConfig conf) {
        // True only when the item equals "false", ignoring case.
        return conf.getItem("htmlFilter.outputXHTML").equalsIgnoreCase("false");
    }

    private static boolean isHtmlFilterOutputXML(XMLConfig conf) {
        return conf.getItem("htmlFilter.outputXML").equalsIgnoreCase("false");
    }

    private static boolean isImageSrcAttribute(Object name) {
        return name == HTML.Attribute.SRC;
    }

    private static boolean isDataAttribute(Object name) {
        return name == HTML.Attribute.DATA;
    }

    private static boolean isHrefAttribute(Object name) {
        return name == HTML.Attribute.HREF;
    }

    /**
     * Writes the opening tags of the embedded tags in the set (eg font, span) that are not
     * already open.
     */
    protected void writeEmbeddedTags(AttributeSet set) {
        write(set);
    }

    private void write(AttributeSet set) {
        AttributeSet tags = tagsonly.filter(set);
        // Only tags not already open are written, so an inner run inside an open b does not repeat
        // <b>.
        Attr[] attrs = opened.unclosed(tags);
        write(attrs);
    }

    private void write(Attr[] attributes) {
        for (Attr attribute : attributes) {
            write(attribute);
        }
    }

    private void write(Attr attribute) {
        Object key = attribute.k();
        Object value = attribute.v();
        write(key, value);
    }

    private void write(Object key, Object value) {
        if (!(key instanceof HTML.Tag)) {
            return;
        }
        HTML.Tag tag = (HTML.Tag) key;
        // The value of a tag key is expected to be an AttributeSet; any other value fails the
        // cast.
        AttributeSet attr = (AttributeSet) value;
        write(tag, attr);
    }

    /**
     * Records the tag as opened and writes its open tag
     */
    private void write(HTML.Tag tag, AttributeSet set) {
        // The tag is recorded as open before it is written so that the hook can close it later.
        opened.open(tag, set);
        write("<");
        write(tag);
        writeAttributes(set);
        write(">");
    }

    /**
     * Sets our flag and the private wroteHead field of HTMLWriter through reflection.
     */
    protected void setWroteHead(boolean b) {
        _wroteHead = true;
        try {
            // Sets HTMLWriter's private wroteHead field. If reflection fails, the error is logged
            // and writing continues.
            Field field = HTMLWriter.class.getDeclaredField("wroteHead");
            field.setAccessible(true);
            if (b) {
                field.set(this, Boolean.TRUE);
            } else {
                field.set(this, Boolean.FALSE);
            }
        } catch (Exception e) {
            log.error("Failed to set wroteHead", e);
        }
    }

    /**
     * Sets _inPre for pre and textarea tags and writes the head where required.
     */
    protected void startTag(Element element) throws IOException, BadLocationException {
        // The order matters. _inPre must be set before content is written, embedded tags go before
        // the select or textarea tag, and the head must be written before the body tag. A head
        // element skips super.startTag because writeHeadIfRequired has already written its open
        // tag.
        setInPreIfRequired(element);
        writeEmbeddedTagsIfRequired(element);
        writeHeadIfRequired(element);
        callSuperStartTagIfRequired(element);
        setLastIsWhiteSpaceIfRequired(element);        
    }

    private void writeEmbeddedTagsIfRequired(Element element) throws IOException {
        HTML.Tag tag = ElementUtils.getTag(element);
        if (isSelectOrTextareaTag(tag)) {
            AttributeSet attributeSet = element.getAttributes();
            closeOutUnwantedEmbeddedTags(attributeSet);
            writeEmbeddedTags(attributeSet);
        }
    }

    private boolean isSelectOrTextareaTag(HTML.Tag tag) {
        return tag == HTML.Tag.SELECT || tag == HTML.Tag.TEXTAREA;
    }

    private void writeHeadIfRequired(Element element) throws IOException {
        if (isBodyTagAtStartOfDocumentBeforeHeadTagOrIsHeadTag(element)) {
            //For a head tag only the open tag is written here; for a body tag a whole head with the styles is written
            boolean isHeadTag = ElementUtils.getTag(element) == HTML.Tag.HEAD;
            if (isHeadTag) closeOutUnwantedEmbeddedTags(element.getAttributes());
            write("<head");
            if (isHeadTag) writeAttributes(element.getAttributes());
            write(">");
            // For a body tag a whole head is written holding only the styles. For a head tag the
            // styles and base are written later by endTag, before the closing tag.
            if (!isHeadTag) {
                writeStyles();
                write("</head>");
            }
            setWroteHead(true);
        }
    }

    private void callSuperStartTagIfRequired(Element element) throws IOException, BadLocationException {
        if (ElementUtils.getTag(element) != HTML.Tag.HEAD) {
            superStartTag(element);
        }
    }

    //Leading spaces after any start tag other than select or textarea are treated as following whitespace
    private void setLastIsWhiteSpaceIfRequired(Element element) {
        HTML.Tag tag = ElementUtils.getTag(element);
        // Setting this makes a leading space in the next text become U+00A0. After select and
        // textarea the flag is left unchanged.
        if (!isSelectOrTextareaTag(tag)) _lastWasWhitespace = true;
    }

    private void setInPreIfRequired(Element element) {
        HTML.Tag tag = ElementUtils.getTag(element);
        if (isPreOrTextAreaTag(tag)) _inPre = true;
    }

    private boolean isPreOrTextAreaTag(HTML.Tag tag) {
        return tag == HTML.Tag.PRE || tag == HTML.Tag.TEXTAREA;
    }

    private boolean isBodyTagAtStartOfDocumentBeforeHeadTagOrIsHeadTag(Element element) {
        HTML.Tag tag = ElementUtils.getTag(element);
        // Only a write starting at offset 0 creates a head for the body. Range writes such as
        // getOuterHTML therefore get no head.
        return (!_wroteHead && tag == HTML.Tag.BODY && getStartOffset() == 0) || tag == HTML.Tag.HEAD;
    }

    // gives access to the superclass start tag output
    void superStartTag(Element element) throws IOException, BadLocationException {
        super.startTag(element);
    }

    //writes CARET_POSITION_MARKER if the caret is within this element
    //and records whether this text is the last content in its paragraph, so that
    //write(char[], int, int) can replace a trailing space with &#160;
    protected void text(Element elem) throws BadLocationException, IOException {
        if (_caretPos != -1) {
            // The marker goes before the text of the element that holds the caret, where start <=
            // caret < end. With an element spanning 10 to 15, caret 15 falls in the next element.
            if (elem.getStartOffset() <= _caretPos && elem.getEndOffset() > _caretPos) {
                write(CARET_POSITION_MARKER);
            }
        }
        Element parent = elem.getParentElement();
        // Text in an implied paragraph is never treated as last content.
        if (!ElementUtils.isImpliedP(parent)) {
            Element lastElementInParagraph = parent.getElement(parent.getElementCount() - 1);
            _lastContentInParagraph = lastElementInParagraph == elem;
            //also treat as last content if second last element and the last one
            //has one char
            if (parent.getElementCount() > 1) {
                if (parent.getElement(parent.getElementCount() - 2) == elem) {
                    // The element is also treated as last when the final sibling spans exactly one
                    // character.
                    if (lastElementInParagraph.getStartOffset() + 1 ==
                            lastElementInParagraph.getEndOffset()) {
                        _lastContentInParagraph = true;
                    }
                }
                checkContentBeforeBR(elem, parent);
            }
        }
        super.text(elem);
        // The flag is cleared so that later writes, including those of other elements, do not
        // replace trailing spaces.
        _lastContentInParagraph = false;
    }

    /**
     * If there is a BR directly after this element treat as last content
     * @param elem The text element to check if there is a BR straight after it
     * @param parent Parent of the element to check inside.  If it is not within a valid range this call will have no impact
     */
    private void checkContentBeforeBR(Element elem, Element parent) {
        int elementOffsetInParent = ElementUtils.getIndexInParent(elem);
        if (elementOffsetInParent < parent.getElementCount() - 2) {
            Element next = parent.getElement(elementOffsetInParent + 1);
            if (ElementUtils.getTag(next) == HTML.Tag.BR) {
                _lastContentInParagraph = true;
            }
        }
    }

    /**
     * Resets _inPre at the end of pre and textarea tags and writes styles and base at the end of
     * the head
     */
    protected void endTag(Element elem) throws IOException {
        if (synthesizedElement(elem)) return;
        // _inPre is cleared before super.endTag writes the closing tag.
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.PRE)) _inPre = false;
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.TEXTAREA)) _inPre = false;
        //write out stylesheets
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.HEAD)) {
            // Styles and base are written inside the head, before super.endTag writes </head>.
            writeStyles();
            // and write the base
            LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) getDocument();
            if (doc.getBase() != null) {
                if (doc.hasBaseTag()) {
                    write("<base href=\"");
                    write(doc.getBase().toString());
                    write("\" >");
                }
            }
        }
        super.endTag(elem);
    }

    /**
     * Writes the document's style sheet styles to the output.
     * 
     * @throws IOException 
     */
    void writeStyles() throws IOException {
        HTMLDocument doc = (HTMLDocument) getDocument();
        StringBuffer buf = new StringBuffer();
        boolean addComment = true; //By default comment
        // Comments are turned off only by the exact string "false", while the other items ignore
        // case.
        if (_conf != null && "false".equals(_conf.getItem("htmlFilter.commentStyles"))) {
            addComment = false;
        }
        boolean upperCaseTags = _conf != null && "true".equalsIgnoreCase(_conf.getItem("htmlFilter.uppercaseTags"));
        // XHTML style output is used when either outputXHTML or outputXML is "true".
        boolean xhtml = _conf != null && ("true".equalsIgnoreCase(_conf.getItem("htmlFilter.outputXHTML")) ||
                "true".equalsIgnoreCase(_conf.getItem("htmlFilter.outputXML")));
        LorvoriaStyleSheet sheet = (LorvoriaStyleSheet) doc.getStyleSheet();
        if (sheet != null) {
            sheet.writeStyles(buf, getLineSeparator(), addComment, upperCaseTags, xhtml, "  ", false);
        }
        char[] chars = new char[buf.length()];
        buf.getChars(0, buf.length(), chars, 0);
        // output() writes the characters directly, so the styles skip the space conversion in
        // write(char[], int, int).
        output(chars, 0, chars.length);
    }

    /**
     * Recreates the old attributes that were used, namely font attributes and spacing.
     *
     * @param from           set of attributes to read from.
     * @param to             set of attributes to write old attributes to.
     */
    public static void convertToHTML32(AttributeSet from, MutableAttributeSet to) {
        if (from != null) {
            convertAttributes(from, to);
        }
    }

    private static void convertAttributes(AttributeSet from, MutableAttributeSet to) {
        Enumeration keys = from.getAttributeNames();
        StringBuffer styleValue = new StringBuffer();
        while (keys.hasMoreElements()) {
            // All CSS keys are joined into one style value, and every other key is copied across.
            styleValue.append(processKey(keys.nextElement(), from, to));
        }
        addStyleElementIfRequired(to, styleValue.toString());
    }

    private static String processKey(Object key, AttributeSet from, MutableAttributeSet to) {
        String styleValue = "";
        if (keyIsACssAttribute(key)) {
            styleValue = processCSSKeys(key, from);
        } else {
            processKeysOtherThanCSSAttributes(key, from, to);
        }
        return styleValue;
    }

    private static String processCSSKeys(Object key, AttributeSet from) {
        boolean addToStyle = true;
        addToStyle = processCSSKeys(key, from, addToStyle);
        return getCSSAttributeAsText(from, key, addToStyle);
    }

    /**
     * This decides whether a CSS value repeats markup that is already present. If font size="3"
     * and the CSS font-size is "3" (compared ignoring case), the CSS is dropped; with different
     * values it is kept.
     */
    private static boolean processCSSKeys(Object key, AttributeSet from, boolean addToStyle) {
        if (key == CSS.Attribute.FONT_SIZE) {
            return shouldAddCssAttributeFromStyleAttributeIfEquivalentHtmlFontAttributeIsNotSet(key, from, HTML.Attribute.SIZE);
        } else if (key == CSS.Attribute.FONT_FAMILY) {
            return shouldAddCssAttributeFromStyleAttributeIfEquivalentHtmlFontAttributeIsNotSet(key, from, HTML.Attribute.FACE);
        } else if (key == CSS.Attribute.FONT_STYLE) {
            return processFontStyle(key, from);
        } else if (key == CSS.Attribute.COLOR) {
            return shouldAddCssAttributeFromStyleAttributeIfEquivalentHtmlFontAttributeIsNotSet(key, from, HTML.Attribute.COLOR);
        } else if (key == CSS.Attribute.FONT_WEIGHT) {
            return !tagIsPresentThatMeansShouldNotAddCSSFontWeight(from);
        } else if (key == CSS.Attribute.TEXT_DECORATION) {
            return processTextDecoration(key, from, addToStyle);
        } else if (key == CSS.Attribute.VERTICAL_ALIGN) {
            return processVerticalAlign(key, from, addToStyle);
        } else if (key == CSS.Attribute.TEXT_ALIGN) {
            // text-align is dropped when a center tag is present.
            return !from.isDefined(HTML.Tag.CENTER);
        }
        return addToStyle;
    }

    private static boolean processVerticalAlign(Object key, AttributeSet from, boolean addToStyle) {
        Object cssAttribute = from.getAttribute(key);
        // The sup tag is matched against both "sup" and "super". An empty vertical-align value is
        // always dropped.
        return !tagAndCSSValueAreBothDefined(from, cssAttribute, HTML.Tag.SUB, "sub") &&
                !tagAndCSSValueAreBothDefined(from, cssAttribute, HTML.Tag.SUP, "sup") &&
                !tagAndCSSValueAreBothDefined(from, cssAttribute, HTML.Tag.SUP, "super") &&
                doNotAddToStyleIfKeyValueIsEmpty(key, from, addToStyle);
    }

    private static boolean processTextDecoration(Object key, AttributeSet from, boolean addToStyle) {
        Object cssAttribute = from.getAttribute(key);
        return !tagAndCSSValueAreBothDefined(from, cssAttribute, HTML.Tag.U, "underline") &&
                !tagAndCSSValueAreBothDefined(from, cssAttribute, HTML.Tag.STRIKE, "line-through") &&
                doNotAddToStyleIfKeyValueIsEmpty(key, from, addToStyle);
    }

    private static boolean processFontStyle(Object key, AttributeSet from) {
        boolean addToStyle = shouldAddCssAttributeFromStyleAttributeIfEquivalentHtmlFontAttributeIsNotSet(key, from, HTML.Attribute.STYLE);
        // font-style is also dropped when i or em is present.
        if (addToStyle && tagIsPresentThatMeansShouldNotAddCSSFontStyle(from)) {
            addToStyle = false;
        }
        return addToStyle;
    }

    private static boolean tagAndCSSValueAreBothDefined(AttributeSet from, Object cssAttribute, HTML.Tag tag, String cssHTML) {
        return from.isDefined(tag) && cssAttribute.toString().equalsIgnoreCase(cssHTML);
    }

    private static boolean doNotAddToStyleIfKeyValueIsEmpty(Object key, AttributeSet from, boolean addToStyle) {
        Object value = from.getAttribute(key);
        return value.toString().length() != 0 && addToStyle;
    }

    private static boolean tagIsPresentThatMeansShouldNotAddCSSFontWeight(AttributeSet from) {
        return from.isDefined(HTML.Tag.B) || from.isDefined(HTML.Tag.STRONG);
    }

    private static boolean tagIsPresentThatMeansShouldNotAddCSSFontStyle(AttributeSet from) {
        return from.isDefined(HTML.Tag.I) || from.isDefined(HTML.Tag.EM);
    }

    private static boolean shouldAddCssAttributeFromStyleAttributeIfEquivalentHtmlFontAttributeIsNotSet(Object key, AttributeSet from, HTML.Attribute htmlAttributeKey) {
        Object cssAttributeValue = from.getAttribute(key);
        AttributeSet fontAttributes = (AttributeSet) from.getAttribute(HTML.Tag.FONT);
        return determineWhetherOrNotCSSAttributeShouldBeAddToStyleTag(htmlAttributeKey, cssAttributeValue, fontAttributes);
    }

    private static boolean determineWhetherOrNotCSSAttributeShouldBeAddToStyleTag(HTML.Attribute htmlAttributeKey, Object cssAttributeValue, AttributeSet fontAttributes) {
        boolean addToStyle = true;
        //Only skip the style when the font tag already defines the same value for the attribute
        if ((fontAttributes != null) && fontAttributes.isDefined(htmlAttributeKey)) {
            // The cast assumes font attribute values are Strings.
            String htmlAtribute = (String) fontAttributes.getAttribute(htmlAttributeKey);
            addToStyle = !cssAttributeValue.toString().equalsIgnoreCase(htmlAtribute);
        }
        return addToStyle;
    }

    // copies the key unless it is the font tag or color while both font and color are defined
    static void processKeysOtherThanCSSAttributes(Object key, AttributeSet from, MutableAttributeSet to) {
        if (fontAndColorAreNotBothDefined(key, from)) {
            to.addAttribute(key, from.getAttribute(key));
        }
    }

    private static boolean fontAndColorAreNotBothDefined(Object key, AttributeSet from) {
        // "color" here is a String key, not HTML.Attribute.COLOR. The font tag and that key are
        // dropped only when both are defined.
        return (key != HTML.Tag.FONT &&
                !key.equals("color")) ||
                !from.isDefined(HTML.Tag.FONT) || !from.isDefined("color");
    }

    private static boolean keyIsACssAttribute(Object key) {
        return key instanceof CSS.Attribute;
    }

    private static void addStyleElementIfRequired(MutableAttributeSet to, String styleValue) {
        // No style attribute is added when no CSS survives. Otherwise it replaces any STYLE value
        // already copied.
        if (styleValue.length() != 0) {
            to.addAttribute(HTML.Attribute.STYLE, styleValue);
        }
    }

    static String getCSSAttributeAsText(AttributeSet from, Object key, boolean addToStyle) {
        return _instance.getCSSAttributeAsText(from, key, addToStyle);
    }    

    protected void textAreaContent(AttributeSet attr) throws BadLocationException, IOException {
        Document doc = (Document) attr.getAttribute(StyleConstants.ModelAttribute);
        // A missing or empty model writes nothing.
        if ((doc != null) && (doc.getLength() > 0)) {
            incrIndent();
            indent();
            write(doc.getText(0, doc.getLength()));
            setCanWrapLines(true);
            // This writes a line separator only because startTag set _inPre for the textarea.
            writeLineSeparator();
            decrIndent();
        }
    }

    /**
     * Closes opened embedded tags according to the given attributes; null is treated as an empty set
     */
    protected void closeOutUnwantedEmbeddedTags(AttributeSet attr) throws IOException {
        AttributeSet set = attr == null ? empty() : attr;
        opened.close(set);
    }

    private AttributeSet empty() {
        return attributeSetFactory.asla();
    }

    protected void selectContent(AttributeSet attr) throws IOException {
        Object model = attr.getAttribute(StyleConstants.ModelAttribute);
        incrIndent();
        // A model that is not a ListModel writes no options, and each element is cast to Option.
        if (model instanceof ListModel) {
            ListModel listModel = (ListModel) model;
            for (int i = 0; i < listModel.getSize(); i++) {
                writeOption((Option) listModel.getElementAt(i));
            }
        }
        decrIndent();
    }

    public void write() throws IOException, BadLocationException {
        // This stops _inPre from a previous pass from carrying over.
        _inPre = false;
        super.write();
    }

    protected void write(String content) {
        try {
            // IOException is wrapped as unchecked so that the hook and attribute writers need no
            // throws clause.
            super.write(content);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the string value of the object.
     *
     * @param o the object to write, must not be null
     */
    private void write(Object o) {
        // Null is rejected rather than written as "null".
        if (o == null) throw new IllegalArgumentException();
        write(String.valueOf(o));
    }

    protected void write(char[] text, int offset, int length) throws IOException {
        char[] chars = text;
        int startIndex = offset;
        // Inside pre or textarea, text is written unchanged.
        if (!_inPre) {
            char[] copy = convertContinuousSpacesToNBSP(chars, startIndex, length, _lastContentInParagraph, _lastWasWhitespace);
            if (copy != null) {
                // The copy holds only the requested range, so it is indexed from zero.
                chars = copy;
                startIndex = 0;
            }
            // The trailing whitespace state carries across calls, so a space at the start of the
            // next chunk continues a run. A zero-length write keeps the previous state.
            if (length > 0) _lastWasWhitespace = isLastCharWhitespaceOrNBSP(chars[startIndex + length - 1]);
        }
        super.write(chars, startIndex, length);
    }

    private boolean isLastCharWhitespaceOrNBSP(char lastChar) {
        return lastChar == ' ' || lastChar == '\u00A0';
    }

    /**
     * "If the text element is the fina element in a paragraph, each space at the end of the text
     * element and up until a piece of text that cant be replaced by &nbsp; will be replaced by
     * &nbsp;. If the text element is not the final section in a pragraph any double spaced eg
     * "cake  soup" areas will have the second space replaced by &nbsp;"
     *
     * @param chars chars to convert
     * @param startIndex start index
     * @param length length
     * @param lastContentInParagraph whether tetx should be treated as if it is the last in the
     * paragraph
     * @param lww whether last sequence of characters was whitespace
     * @return a copy of the chars where each character mentioned above is replaced by &nbsp; or
     * null if no change was made
     */
    public static char[] convertContinuousSpacesToNBSP(final char[] chars, int startIndex, int length, boolean lastContentInParagraph, boolean lww) {
        boolean lastWasWhitespace = lww;
        char[] copy = null;
        if (lastContentInParagraph) {
            if (chars[startIndex + length - 1] == ' ') {
                copy = createTextCopy(chars, startIndex, length);
                copy[length - 1] = '\u00A0';
            } else if (length > 1 && chars[startIndex + length - 1] == '\n' && chars[startIndex + length - 2] == ' ') {
                copy = createTextCopy(chars, startIndex, length);
                copy[length - 2] = '\u00A0';
            }
        }
        for (int i = startIndex; i < startIndex + length; i++) {
            if (chars[i] == ' ') {
                if (lastWasWhitespace) {
                    if (copy == null) {
                        copy = createTextCopy(chars, startIndex, length);
                    }
                    copy[i - startIndex] = '\u00A0';
                } else {
                    lastWasWhitespace = true;
                }
            } else {
                lastWasWhitespace = false;
            }
        }
        return copy;
    }

    private static char[] createTextCopy(char[] chars, int startIndex, int length) {
        char[] copy = new char[length];
        System.arraycopy(chars, startIndex, copy, 0, length);
        return copy;
    }

    /**
     * Retrieve the parent tags of an element in a list. Returns a List of Strings of the tag
     * names such as [b,div,p] This is mostly needed so that we can strip out the un-necessary parent
     * tags of a selection of html document ie get the text marked with the cursor only!
     *
     * @param e the tag element whose parents are to be checked
     * @return list of tags
     */
    public static List<String> getParentTags(Element e) {
        Element eTemp = e;
        // The element itself is excluded, and the list runs from innermost to outermost. Text in p
        // in body in html gives [p, body, html].
        eTemp = eTemp.getParentElement();
        List<String> elListTypes = new ArrayList<>();
        while (eTemp != null) {
            if (!eTemp.getName().equals("p-implied")) {
                elListTypes.add(eTemp.getName());
            }
            eTemp = eTemp.getParentElement();
        }
        return elListTypes;
    }

    /**
     * Remove the open tag and close tag of each of the given parent tag names.
     *
     * @param eTemp    The html string to strip
     * @param listTypes the names of the parent tags that are to be stripped off the html string
     * @return The html of the tag with the parent tags stripped off ie just content etc
     */
    public static String stripParentTags(String eTemp, List listTypes) {
        String sElem = eTemp;
        // The loop strips the outermost tag first. Each pass keeps the text between the end of the
        // first "<name" open tag and the last "</name". "<html><body><p>hi</p></body></html>"
        // becomes "hi". A matching closing tag is required; without one, lastIndexOf returns -1
        // and substring throws.
        for (int i = listTypes.size() - 1; i >= 0; i--) {
            if (sElem.contains("<" + listTypes.get(i))) {
                sElem = sElem.substring(sElem.indexOf('>', sElem.indexOf("<" + listTypes.get(i))) + 1, sElem.lastIndexOf("</" + listTypes.get(i)));
            }
        }
        return sElem;
    }

    /**
     * Prints the outer HTML of an Element.
     *
     * @return The html string of that element so <p>blah</p> of <br> for that element
     * @throws IOException
     */
    public static String getOuterHTML(HTMLDocument doc, Element el) throws IOException, BadLocationException {
        StringWriter wString = new StringWriter();
        // The range usually starts after offset 0, so no head is written. The parent tags it still
        // includes are stripped next.
        LorvoriaHTMLWriter wHTML = new LorvoriaHTMLWriter(wString, doc, el.getStartOffset(), (el.getEndOffset() - el.getStartOffset()));        
        wHTML.write();
        String html = wString.toString();
        html = stripParentTags(html, getParentTags(el));
        return html;
    }

    public static String getOuterHTML(Element el) throws IOException, BadLocationException {
        return getOuterHTML((HTMLDocument) el.getDocument(), el);
    }

    /**
     * Fetches the inner HTML of an Element.
     *
     * @param doc  The document from which the Element comes.
     * @param el   The element for which the inner HTML is desired.
     * @return The inner html of the element
     */
    public static String getInnerHTML(HTMLDocument doc, Element el) throws IOException, BadLocationException {
        String html = getOuterHTML(doc, el);
        Object tagName = el.getAttributes().getAttribute(StyleConstants.NameAttribute);
        if (tagName != HTML.Tag.IMPLIED) {
            // Comments, implied elements and tags that ETag.isEmptyTag reports are returned whole.
            // Otherwise the outer tag is removed, so "<p>hi</p>" becomes "hi".
            leading:
            if (html.indexOf('<') == 0 && html.indexOf("<!--") != 0) {
                //do not get inner html if its one of these tags
                if (ETag.isEmptyTag((HTML.Tag) tagName)) break leading;
                //strip the outer tag if it starts with a tag that is not a comment
                html = html.substring(html.indexOf('>') + 1, html.lastIndexOf("</"));
            }
        }
        return html;
    }
}
