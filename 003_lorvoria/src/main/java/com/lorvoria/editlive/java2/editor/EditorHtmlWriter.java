package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.immutable.Pair;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.java2.editor.attr.CssAttributes;
import com.lorvoria.editlive.java2.editor.internal.filter.html.AttributeFilter;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.internal.tags.EmbeddedTagStack;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.editlive.util.core.Assertions;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.fp.function.ThrowingFunction;
import com.lorvoria.iteration.Enumerations;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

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
 * EditorHtmlWriter writes out the HTML of an EditorDocument.
 *
 * During writing certain embedded tags must be closed off and then reopened,
 * so the open embedded tags are tracked on a stack.
 */
public class EditorHtmlWriter extends HTMLWriter {
    private static final Log log = LogFactory.getLog(EditorHtmlWriter.class);

    /**
     * endTagWriter writes out the end tag
     */
    private Callback<HTML.Tag> endTagWriter = new Callback<HTML.Tag>() {
        @Override
        public final void perform(HTML.Tag tag) {
            write("</");
            write(tag.toString());
            write(">");
        }
    };

    /**
     * embeddedTags maintains a stack of the current embedded tags
     */
    private EmbeddedTagStack embeddedTags = new EmbeddedTagStack(endTagWriter);

    /**
     * inPreformatted will be true when writing the contents of a pre or textarea tag
     */
    private boolean inPreformatted = false;

    /**
     * headWritten is set once a <head></head> tag has been written,
     * this avoids duplicating <head></head>
     */
    private boolean headWritten = false;

    /**
     * Cursor (character) offset. -1 = not writing markers.
     */
    private final int caretPosition;

    /**
     * true if the last character written was a space.  Used to replace consecutive spaces.
     */
    private boolean lastCharWasSpace;

    /**
     * CssDeclarationWriter writes out the style attribute
     */
    private static CssDeclarationWriter cssStyleBuilder = new CssDeclarationWriter();

    /**
     * true while writing text that ends its line.
     */
    private boolean atLineEnd;

    private final AttributeFilter attributeFilter = AttributeFilter.create();

    /**
     * true while writing attribute text.
     */
    private boolean inAttributes;
    private final XMLConfig config;

    /**
     * Creates the EditorHtmlWriter
     * @param writer the handle to write to
     * @param document the resource to write out
     * @param offset the beginning location to write out from
     * @param length the length of data to write out
     * @param config the xml configuration
     * @param caretPosition the caret position (offset) to include markers for
     * @return the EditorHtmlWriter
     */
    public static EditorHtmlWriter create(Writer writer, HTMLDocument document, int offset, int length, XMLConfig config, Maybe<Integer> caretPosition) {
        // Maybe iterates zero or one time, so only a present caret is checked.
        for(Integer caret : caretPosition) {
            if (caret < 0) {
               throw new IllegalArgumentException("Caret position cannot be negative. Pass Optional.none() if you want to indicate no caret markers.");
            }
        }
        // -1 is the "no markers" value that text() tests for.
        return new EditorHtmlWriter(writer, document, offset, length, config, caretPosition.getOrElse(-1));
    }

    private EditorHtmlWriter(Writer writer, HTMLDocument document, int offset, int length, XMLConfig config, int caretPosition) {
        super(writer, document, offset, length);
        this.config = config;
        this.caretPosition = caretPosition;
    }

    public static ThrowingFunction<Element, String, Exception> elementToHtmlFunction(final EditorDocument document) {
        return new ThrowingFunction<Element, String, Exception>() {
            @Override
            public final String apply(Element element) throws Throwable {
                return getInnerHtml(document, element);
            }
        };
    }

    @Override
    protected void setCanWrapLines(boolean canWrapLines) {
        // Line wrapping is always off, whatever the caller passes, including the call in
        // textAreaContent.
        super.setCanWrapLines(false);
    }

    /**
     * Writes a line separator if in the middle of writing the contents of a pre tag
     *
     * @throws IOException
     */
    @Override
    protected void writeLineSeparator() throws IOException {
        // Outside pre and textarea no line separators are written at all.
        if (inPreformatted) {
            super.writeLineSeparator();
        }
    }

    /** Writes an option tag with its attributes and label. */
    @Override
    protected void writeOption(Option option) throws IOException {

        write("<option");

        // Write the selected attribute for a selected option, but don't add it if that attribute is defined.
        MutableAttributeSet attributes = new AttributeSetImpl();
        attributes.addAttributes(option.getAttributes());
        // An unselected option loses SELECTED on the copy, so a stale attribute is not written. A
        // selected option gets " selected" only when its attributes lack it; otherwise
        // writeAttributes writes it.
        if (!option.isSelected()) {
            attributes.removeAttribute(HTML.Attribute.SELECTED);
        } else {
            if (!option.getAttributes().isDefined(HTML.Attribute.SELECTED)) {
                write(" selected");
            }
        }

        writeAttributes(attributes);
        write(">");

        Option htmlOption = option;
        if ((htmlOption.getLabel() != null)) {
            write(htmlOption.getLabel());
        }

        if (this.inPreformatted) {
            writeLineSeparator();
        }
    }

    /** Indentation is disabled. */
    @Override
    protected int getIndentLevel() {
        return 0;
    }

    /** Indentation is disabled. */
    @Override
    protected void indent() throws IOException {
        // This method is intentionally empty.
    }

    @Override
    protected void writeAttributes(AttributeSet attributes) {
        String attributeString = attributesToString(attributes, config);
        // While this flag is set, the space replacement in write(char[],int,int) leaves attribute
        // text alone. AbstractWriter.write(String) routes through that method.
        inAttributes = true;
        write(attributeString);
        inAttributes = false;
    }

    /**
     * Returns the attributes as a string of name=value pairs.
     *
     * @param associatedAttributes the attributes to write
     * @param xmlConfig the xml configuration, may be null
     */
    public static String attributesToString(AttributeSet associatedAttributes, XMLConfig xmlConfig) {
        MutableAttributeSet attributes = new AttributeSetImpl();
        copyAttributes(associatedAttributes, attributes);
        StringBuffer buffer = new StringBuffer();
        Enumeration names = attributes.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();

            // Save name=value in string buffer.
            if ((name instanceof HTML.Tag) || AttributeUtils.isInternalAttribute(name)) {
                continue;
            }

            buffer.append(' ');
            buffer.append(name);
            buffer.append('=');

            // URL attributes are written unescaped unless there is no config or the output is XML or XHTML.
            if (name != HTML.Attribute.HREF && name != HTML.Attribute.DATA && name != HTML.Attribute.SRC ||
                    xmlConfig == null || xmlConfig.htmlFilter_outputXML() || xmlConfig.isXHTMLOutput()) {
                String stringValue = attributes.getAttribute(name).toString();

                // Generally quote with double quotes, but switch to single if double quotes but no single quotes are in stringValue.
                int quoteType = '"';
                boolean isTextAttribute = true;
                // Single quotes are used only when the value has a double quote and no single
                // quote. Then isTextAttribute is false and the double quotes stay raw. Example:
                // a"b is written as 'a"b'. A value with both kinds stays double quoted, and its
                // '"' becomes &#34;.
                if (stringValue.indexOf('"') >= 0 && stringValue.indexOf('\'') < 0) {
                    quoteType = '\'';
                    isTextAttribute = false;
                }

                buffer.append((char) quoteType);

                // CDATA and entities
                int phpDepth = 0;
                int aspDepth = 0;

                for (int i = 0; i < stringValue.length(); i++) {
                    char c = stringValue.charAt(i);

                    // escape & unless it starts &amp;, &#38; or &quot; or we are in php or asp
                    if (c == '&'
                            && !stringValue.substring(i).startsWith("&amp;")
                            && !stringValue.substring(i).startsWith("&#38;")
                            && !stringValue.substring(i).startsWith("&quot;")
                            && aspDepth == 0 && phpDepth == 0) {
                        buffer.append("&#38;");
                    }

                    // write < as &#60; if we are not in php or asp
                    else if (c == '<' && aspDepth == 0 && phpDepth == 0) {
                        buffer.append("&#60;");
                    }

                    // write > as &#62; if we are not in asp
                    else if (c == '>' && aspDepth == 0) {
                        buffer.append("&#62;");
                    }

                    // start an asp block
                    else if (i - 1 >= 0 && c == '%' && aspDepth == 0 && stringValue.charAt(i - 1) == '<') {
                        aspDepth++;
                        writeOpenDelimiter(buffer, c);
                    }

                    // end a block
                    else if (i + 1 < stringValue.length() && c == '%' && aspDepth != 0 && stringValue.charAt(i + 1) == '>') {
                        aspDepth--;
                        writeCloseDelimiter(buffer, c);
                        // Skips the '>' of "%>" so it is written by writeCloseDelimiter and never
                        // reaches the &#62; branch above.
                        i++;
                    }

                    // start a php block
                    else if (i - 1 >= 0 && i + 3 < stringValue.length() && c == '?' && phpDepth == 0
                            && stringValue.charAt(i - 1) == '<' && stringValue.charAt(i + 1) == 'p'
                            && stringValue.charAt(i + 2) == 'h' && stringValue.charAt(i + 3) == 'p') {
                        phpDepth++;
                        writeOpenDelimiter(buffer, c);
                        buffer.append('p');
                        buffer.append('h');
                        buffer.append('p');
                        // Skips "php", which was just appended; the loop increment then moves past
                        // the last 'p'. Example: "<?php x" resumes at the space.
                        i += 3;
                    }

                    // end a block
                    else if (i + 1 < stringValue.length() && c == '?' && phpDepth != 0 && stringValue.charAt(i + 1) == '>') {
                        phpDepth--;
                        writeCloseDelimiter(buffer, c);
                        // Skips the '>' of "?>" so it is not escaped as &#62;.
                        i++;
                    }

                    // replace quote with &#34; if attribute text is enclosed in double quotes - but not in a block
                    else if (isTextAttribute && c == '"' && aspDepth == 0 && phpDepth == 0) {
                        buffer.append("&#34;");
                    } else {
                        buffer.append(c);
                    }
                }
                buffer.append((char) quoteType);

            } else {
                if ("href".equals(name.toString())) {
                    appendHrefAttribute(attributes, buffer, name);
                } else {
                    buffer.append('"');
                    buffer.append(attributes.getAttribute(name).toString());
                    buffer.append('"');
                }
            }
        }
        return buffer.toString();
    }

    private static void appendHrefAttribute(MutableAttributeSet attributes, StringBuffer buffer, Object name) {
       int quoteType;
       String stringValue = attributes.getAttribute(name).toString();

        // Generally quote with double quotes, but switch to single if quotes are anywhere in stringValue.
        if (stringValue.indexOf('\"') == -1) {
            quoteType = '"';
        } else {
            quoteType = '\'';
        }

        buffer.append((char) quoteType);
        for (int i = 0; i < stringValue.length(); i++) {
            char c = stringValue.charAt(i);
            if (c == '&') {
                buffer.append("&");
            } else {
                buffer.append(c);
            }
        }
        buffer.append((char) quoteType);
    }

    /** Replaces the escaped &#60; just written with the opening delimiter of a block. */
    private static void writeOpenDelimiter(StringBuffer buffer, char c) {
        // Precondition: the character before the delimiter was a '<' written outside any block as
        // the five-character "&#60;". Dropping those five characters and appending '<' plus the
        // delimiter restores the raw opener. Example: for the value a<%b, the buffer ends in
        // "a&#60;" when '%' is reached and becomes "a<%".
        buffer.delete(buffer.length() - 5, buffer.length());
        buffer.append('<');
        buffer.append(c);
    }

    private static void writeCloseDelimiter(StringBuffer buffer, char c) {
        buffer.append(c);
        buffer.append('>');
    }

    /**
     * Writes out the opening embedded tags if they are not already active
     * @param set the attributes of the current element
     */
    @Override
    protected void writeEmbeddedTags(AttributeSet set) {
        AttributeSet attributeSet = attributeFilter.filter(set);

        // Each tag is pushed before it is written, so the stack matches the output when
        // endTagWriter later closes it.
        for (Pair element : embeddedTags.tagsToOpen(attributeSet)) {
            Object key = element.first();
            Object value = element.second();
            if (key instanceof HTML.Tag) {

                HTML.Tag tag = (HTML.Tag) key;
                AttributeSet tagAttributes = (AttributeSet) value;

                embeddedTags.push(tag, tagAttributes);
                write("<");
                Assertions.notNull(tag);
                write(String.valueOf(tag));
                writeAttributes(tagAttributes);
                write(">");
            }
        }
    }

    /**
     * Writes an empty tag to the writer
     * @param element the empty tag to write
     * @throws BadLocationException
     * @throws IOException
     */
    @Override
    protected void emptyTag(Element element) throws BadLocationException, IOException {
        super.emptyTag(element);

        // Avoid BR at end of line folded temporarily to a single space.
        if (ElementUtils.getTag(element) == HTML.Tag.BR) {
            // After a BR, a leading space in the next text is likewise written as a non-breaking
            // space.
            lastCharWasSpace = true;
        }
    }

    /**
     * Writes an start tag to the writer
     * @param element the start tag to write
     * @throws IOException
     */
    @Override
    protected void startTag(Element element) throws IOException, BadLocationException {
        // If we are in a pre tag we need to ignore soft wrapping.
        if (ElementUtils.getTag(element) == HTML.Tag.PRE || ElementUtils.getTag(element) == HTML.Tag.TEXTAREA) {
            // Set before super.startTag so line separators inside pre and textarea content are
            // kept. endTag clears it.
            inPreformatted = true;
        }

        // For select and textarea, open embedded tags that the control's attributes no longer
        // carry are closed, and missing ones opened, before its start tag is written.
        if (isFormControl(ElementUtils.getTag(element))) {
            AttributeSet newAttributes = element.getAttributes();
            closeOutUnwantedEmbeddedTags(newAttributes);
            writeEmbeddedTags(newAttributes);
        }

        // Add <head></head> to document if it doesn't exist.
        if ((!headWritten && ElementUtils.getTag(element) == HTML.Tag.BODY && getStartOffset() == 0) ||
                ElementUtils.getTag(element) == HTML.Tag.HEAD) {
            boolean headTagOpen = ElementUtils.getTag(element) == HTML.Tag.HEAD;
            if (headTagOpen) {
                closeOutUnwantedEmbeddedTags(element.getAttributes());
            }
            write("<head");
            if (headTagOpen) {
                writeAttributes(element.getAttributes());
            }
            write(">");
            if (!headTagOpen) {
                writeStyleSheet();
                write("</head>");
            }
            headWritten = true;

            // HTMLWriter keeps its wroteHead flag private, so it is set through reflection.
            try {
                // This must run before super.startTag(BODY) so the superclass does not emit a
                // second head. If the field cannot be set, the error is only logged and writing
                // continues.
                Field field = HTMLWriter.class.getDeclaredField("wroteHead");
                field.setAccessible(true);
                field.setBoolean(this, true);
            } catch (Exception e) {
                log.error("Failed to set wroteHead", e);
            }
        }

        // The head start tag for a HEAD element was written above, so the superclass must not
        // write it again.
        if (ElementUtils.getTag(element) != HTML.Tag.HEAD) {
            super.startTag(element);
        }

        // Preserve existing content spaces.
        if (!isFormControl(ElementUtils.getTag(element))) {
            // A start tag counts as a preceding space, so a leading space in the next text becomes
            // a non-breaking space and is not collapsed by a browser.
            lastCharWasSpace = true;
        }
    }

    private static boolean isFormControl(HTML.Tag tag) {
        return tag == HTML.Tag.SELECT || tag == HTML.Tag.TEXTAREA;
    }

    /**
     * Writes text to the writer.
     *
     * If the element ends its line, atLineEnd is set for the space processing in the
     * write(char[],int,int) method.
     *
     * @param element the element to write out the plain text contents of
     * @throws BadLocationException
     * @throws IOException
     */
    @Override
    protected void text(Element element) throws BadLocationException, IOException {
        // The marker goes before the text of the element whose span [start, end) holds the caret.
        // Example: for an element spanning 10 to 15, caret 10 gets the marker and caret 15 does
        // not.
        if (caretPosition != -1 && element.getStartOffset() <= caretPosition && element.getEndOffset() > caretPosition) {
            // This is the element with the caret
            write("<!--@@ELJ_CARET_POSITION@@-->");
        }

        Element parent = element.getParentElement();
        if (!ElementUtils.isNullOrEmpty(parent)) {
            // atLineEnd is true when this element is the last child. It is also true when it is
            // second-last and the last child is one character long, or when the next sibling is a
            // BR.
            Element lastElement = parent.getElement(parent.getElementCount() - 1);

            // We should only set atLineEnd if this element is the last sibling.
            atLineEnd = lastElement == element;

            // If this is the second last element, check whether the last element holds a single character.
            if (parent.getElementCount() > 1) {
                if (parent.getElement(parent.getElementCount() - 2) == element && lastElement.getStartOffset() + 1 == lastElement.getEndOffset()) {
                    atLineEnd = true;
                }
                int index = ElementUtils.getIndexInParent(element);
                if (index < parent.getElementCount() - 2 && ElementUtils.getTag(parent.getElement(index + 1)) == HTML.Tag.BR) {
                    atLineEnd = true;
                }
            }
        }
        super.text(element);
        // Reset so the flag only applies to this element's own text.
        atLineEnd = false;
    }

    /**
     * Writes an end tag to the writer.
     * @param element the end tag to write
     * @throws IOException
     */
    @Override
    protected void endTag(Element element) throws IOException {
        if (synthesizedElement(element)) {
            return;
        }

        if (matchNameAttribute(element.getAttributes(), HTML.Tag.PRE)) {
            // Check if we were in a pre block and turn it off if so.
            inPreformatted = false;
        }

        if (matchNameAttribute(element.getAttributes(), HTML.Tag.TEXTAREA)) {
            // We are no longer in a pre block.
            inPreformatted = false;
        }

        // Styles are part of the HTMLDocument so they are written into the header when the header is closed.
        if (matchNameAttribute(element.getAttributes(), HTML.Tag.HEAD)) {
            writeStyleSheet();

            // add base href tag
            EditorDocument document = (EditorDocument) getDocument();
            // getDocument() must be an EditorDocument here. The base tag is written only when a
            // base is set and the document is dirty.
            if (document.getBase() != null && document.isDirty()) {
                write("<base href=\"");
                write(document.getBase().toString());
                write("\" >");
            }
        }
        super.endTag(element);
    }

    /**
     * Writes out the Cascading Style Sheet.
     * <p/>
     * Styles are part of the HTMLDocument so they are written into the header.
     */
    private void writeStyleSheet() throws IOException {
        HTMLDocument htmlDocument = (HTMLDocument) getDocument();
        StringBuffer styleBuffer = new StringBuffer();

        // With no config, both flags are false: tags are not uppercased and the output is not XML.
        boolean isXB = hasConfig() && config.isUpperCase();
        boolean isX = hasConfig()
                && (config.isXHTMLOutput() || config.htmlFilter_outputXML());

        OperationStyleSheet styleSheet = (OperationStyleSheet) htmlDocument.getStyleSheet();

        if (styleSheet != null) {
            styleSheet.writeStyles(styleBuffer, getLineSeparator(), isXB, isX, "  ", false);
        }

        // output() writes straight to the writer, so the style text skips the space replacement in
        // write(char[],int,int).
        char[] styleChars = new char[styleBuffer.length()];
        styleBuffer.getChars(0, styleBuffer.length(), styleChars, 0);
        output(styleChars, 0, styleChars.length);
    }

    private boolean hasConfig() {
        return config != null;
    }

    /**
     * Copies attributes from one set to another if attributeSet is not null.
     *
     * @param attributeSet Attributes to be copied.
     * @param destination  Target of copy. Receives CSS and non-CSS attributes.
     */
    public static void copyAttributes(AttributeSet attributeSet, MutableAttributeSet destination) {
        if (attributeSet != null) {
            filterAttributes(attributeSet, destination);
        }
    }

    /*
    * Adds HTML attributes and a STYLE attribute that represents the CSS attributes.
    * <p/>
    * For the CSS attributes, the method adds an STYLE element attribute with
    * all of the style attributes required.
    *
    * @param attributeSet
    * @param destination
    */
    public static void filterAttributes(AttributeSet attributeSet, MutableAttributeSet destination) {

        List needsDomInfoedCssAttributes = CssAttributes.attributesNeedingDomInfo(attributeSet);

        // collect style settings here.
        StringBuilder styleBuilder = new StringBuilder();
        for (Object key : Enumerations.toIterable(attributeSet.getAttributeNames())) {
            if (AttributeUtils.isExcludedAttribute(key)) {
                continue;
            }
            boolean useCss = false;

            if (key instanceof CSS.Attribute) {
                // CSS attributes that need DOM information are dropped entirely here. They add no
                // style rule and are not copied.
                if (!needsDomInfoedCssAttributes.contains(key)) {
                    // css types are only copied over if their HTML attribute is not available or has a different value
                    CSS.Attribute cssAttribute = (CSS.Attribute) key;

                    if (cssAttribute == CSS.Attribute.FONT_SIZE) {
                        useCss = differsFromFontAttribute(cssAttribute, attributeSet, HTML.Attribute.SIZE);
                    } else if (cssAttribute == CSS.Attribute.FONT_FAMILY) {
                        useCss = differsFromFontAttribute(cssAttribute, attributeSet, HTML.Attribute.FACE);
                    } else if (cssAttribute == CSS.Attribute.FONT_STYLE) {
                        // CSS has more options than italic.
                        useCss = differsFromFontAttribute(cssAttribute, attributeSet, HTML.Attribute.STYLE);
                        if (useCss && (attributeSet.isDefined(HTML.Tag.I) || attributeSet.isDefined(HTML.Tag.EM))) {
                            useCss = false;
                        }
                    } else if (cssAttribute == CSS.Attribute.COLOR) {
                        useCss = differsFromFontAttribute(cssAttribute, attributeSet, HTML.Attribute.COLOR);
                    } else if (cssAttribute == CSS.Attribute.FONT_WEIGHT) {
                        // Font weight is left to a B or STRONG tag when one is present.
                        if (attributeSet.isDefined(HTML.Tag.B) || attributeSet.isDefined(HTML.Tag.STRONG)) {
                            useCss = false;
                        } else {
                            useCss = true;
                        }
                    } else if (cssAttribute == CSS.Attribute.TEXT_DECORATION) {
                        Object attribute = attributeSet.getAttribute(cssAttribute);
                        // Text decoration is left to U or STRIKE when the tag's value matches, and
                        // it is skipped when the value is empty.
                        if (hasTagStyle(attributeSet, attribute, HTML.Tag.U, "underline") ||
                            hasTagStyle(attributeSet, attribute, HTML.Tag.STRIKE, "line-through") ||
                            !hasNonEmptyValue(cssAttribute, attributeSet)) {
                            useCss = false;
                        } else {
                            useCss = true;
                        }
                    } else if (cssAttribute == CSS.Attribute.VERTICAL_ALIGN) {
                        Object attribute = attributeSet.getAttribute(cssAttribute);
                        // Vertical alignment is left to SUB or SUP when the value matches. SUP
                        // accepts both "sup" and "super".
                        if (hasTagStyle(attributeSet, attribute, HTML.Tag.SUB, "sub") ||
                            hasTagStyle(attributeSet, attribute, HTML.Tag.SUP, "sup") ||
                            hasTagStyle(attributeSet, attribute, HTML.Tag.SUP, "super") ||
                            !hasNonEmptyValue(cssAttribute, attributeSet)) {
                            useCss = false;
                        } else {
                            useCss = true;
                        }
                    } else if (cssAttribute == CSS.Attribute.TEXT_ALIGN && attributeSet.isDefined(HTML.Tag.CENTER)) {
                        useCss = false;
                    } else {
                        useCss = true;
                    }

                    String styleRule = cssStyleBuilder.declaration(attributeSet, cssAttribute, useCss);
                    styleBuilder.append(styleRule);
                }
            } else if ((key == HTML.Tag.FONT || "color".equals(key)) &&
                    attributeSet.isDefined(HTML.Tag.FONT) &&
                    attributeSet.isDefined("color")) {
                // skip FONT and color when both are defined
            } else {
                destination.addAttribute(key, attributeSet.getAttribute(key));
            }
        }

        // Only add a style attribute when there are style rules.
        String style = styleBuilder.toString();
        // An empty style attribute is never added.
        if (!style.isEmpty()) {
            destination.addAttribute(HTML.Attribute.STYLE, style);
        }
    }

    /*
    * Returns true if the HTML tag style represents the style.
    * <p/>
    * @param attributeSet  Attribute holding the tag style and other tag style
    * @param styleAttribute The style attribute from attributeSet.
    * @param htmlName the HTML tag whose style mirrors the given style, e.g. HTML.Tag.U
    * @param style the value of the style attribute, e.g. underline
    * @return true if the tag is defined and the style value matches
    */
    private static boolean hasTagStyle(AttributeSet attributeSet, Object styleAttribute, HTML.Tag htmlName, String style) {
        boolean isStyle;

        if (attributeSet.isDefined(htmlName) && styleAttribute.toString().equalsIgnoreCase(style)) {
            isStyle = true;
        } else {
            isStyle = false;
        }
        return isStyle;
    }

    private static boolean hasNonEmptyValue(Object attributeName, AttributeSet attributeSet) {
        return !attributeSet.getAttribute(attributeName).toString().isEmpty();
    }

    /**
     * Returns true if the CSS value differs from the HTML attrValue.
     * <p/>
     * The CSS attribute goes into the style element if there is a difference.
     *
     * @param cssAttribute  the CSS attribute defining the style value
     * @param attributeSet the collected CSS and HTML attributes
     * @param htmlAttribute SIZE, FACE, STYLE or COLOR
     * @return true  if the CSS style must be invoked
     */
    private static boolean differsFromFontAttribute(Object cssAttribute,
                                                    AttributeSet attributeSet,
                                                    HTML.Attribute htmlAttribute) {
        Object cssValue = attributeSet.getAttribute(cssAttribute);
        AttributeSet fontAttr = (AttributeSet) attributeSet.getAttribute(HTML.Tag.FONT);

        Object fontValue = null;
        if (fontAttr != null && fontAttr.isDefined(htmlAttribute)) {
            fontValue = fontAttr.getAttribute(htmlAttribute);
            // A FONT value is compared case-insensitively and must be a String. Example: CSS
            // font-family "Arial" against FONT face "arial" returns false, so the CSS rule is not
            // used. With no FONT, or a FONT without this attribute, the result is true.
            return !cssValue.toString().equalsIgnoreCase((String) fontValue);
        }
        return true;
    }

    /**
     * Writes out the content of a TextArea.
     *
     * @param attributeSet the attributes of the TextArea element. They hold the
     *                     document with the text.
     * @throws BadLocationException
     * @throws IOException
     */
    @Override
    protected void textAreaContent(AttributeSet attributeSet) throws BadLocationException, IOException {
        Document document = (Document) attributeSet.getAttribute(StyleConstants.ModelAttribute);
        if (document != null && document.getLength() > 0) {
            incrIndent();
            indent();
            String text = document.getText(0, document.getLength());
            write(text);
            setCanWrapLines(true);
            writeLineSeparator();
            decrIndent();
        }
    }

    /**
     * Closes out the unwanted embedded tags
     * @param attributes
     * @throws IOException
     */
    @Override
    protected void closeOutUnwantedEmbeddedTags(AttributeSet attributes) throws IOException {
        // Null is treated as empty, so every open embedded tag gets closed.
        if (attributes == null) {
            attributes = AttributeCopier.empty();
        }
        embeddedTags.closeUnwanted(attributes);
    }

    /**
     * Writes out the option tags.
     *
     * @param attributeSet holds attributes of the select tag.
     * @throws IOException
     */
    @Override
    protected void selectContent(AttributeSet attributeSet) throws IOException {
        Object model = attributeSet.getAttribute(StyleConstants.ModelAttribute);
        incrIndent();
        if (model instanceof ListModel) {
            ListModel listModel = (ListModel) model;
            // A model that is not a ListModel writes no options.
            for (int i = 0; i < listModel.getSize(); i++) {
                writeOption((Option) listModel.getElementAt(i));
            }
        }
        decrIndent();
    }

    /**
     * Writes the document to the writer.
     * @throws IOException
     * @throws BadLocationException
     */
    @Override
    public void write() throws IOException, BadLocationException {
        // Reset so a new write starts outside any pre block.
        inPreformatted = false;
        super.write();
    }

    /**
     * Writes a string, rethrowing an IOException unchecked.
     * @param s
     */
    @Override
    protected void write(String s) {
        try {
            super.write(s);
        } catch (IOException e) {
            // IOException is rethrown unchecked so that callbacks such as endTagWriter, which
            // cannot declare it, can still write.
            throw new RuntimeException(e);
        }
    }

    /**
     * Write this character array.
     *
     * Outside pre blocks and attributes, any space which follows a space is replaced by a non-breaking
     * space, as is a trailing space at the end of a line.
     *
     * @param chars  An array of characters
     * @param offset Offset from which to start writing characters
     * @param length Number of characters to write
     */
    @Override
    protected void write(char[] chars, int offset, int length) throws IOException {
        int pos = offset;

        // Leave multiple spaces in rendered HTML by replacing any space which follows a space by a &nbsp;
        if (!inPreformatted && !inAttributes) {
            // A clone starts at index 0, so pos is reset. Otherwise the original array is written
            // from offset.
            char[] clone = replaceSpacesWithNbsp(chars, offset, length, atLineEnd, lastCharWasSpace);
            if (clone != null) {
                chars = clone;
                pos = 0;
            }
            // lastCharWasSpace carries over to the next write call. A written non-breaking space
            // also counts as a space.
            if (length > 0) {
                char end = chars[pos + length - 1];
                lastCharWasSpace = end == '\u0020' || end == '\u00A0';
            }
        }

        super.write(chars, pos, length);
    }

    /**
     * Returns array of chars with spaces replaced with nbsp's as per spec of write(char[], ...),
     * or null if nothing needed replacing.
     *
     * We do not clone the chars[] array unless we are going to need to modify it.
     */
    public static char[] replaceSpacesWithNbsp(char[] chars, int offset, int length, boolean atLineEnd, boolean lastCharWasSpace) {
        char[] clone = null;

        // At the end of a line, replace the last space with nbsp.  Needs to clone the chars if not already cloned.
        if (atLineEnd) {
            // If last character is a space, replace it with nbsp.
            if (chars[offset + length - 1] == ' ') {
                clone = copyChars(chars, offset, length);
                clone[length - 1] = '\u00A0';
            }
            // Check for \n preceded by space.
            else if (length > 1 && chars[offset + length - 1] == '\n' && chars[offset + length - 2] == ' ') {
                clone = copyChars(chars, offset, length);
                clone[length - 2] = '\u00A0';
            }
        }

        // Scan through looking for adjacent spaces.  Clone array and replace second space with nbsp.
        for (int i = offset; i < offset + length; ++i) {
            if (chars[i] == ' ') {
                // The first space of a run is kept and each further one is replaced. A space from
                // the previous call, passed in as lastCharWasSpace, makes a leading space count as
                // a second one.
                if (lastCharWasSpace) {
                    if (clone == null) {
                        clone = copyChars(chars, offset, length);
                    }
                    // The clone holds only the slice, so its index is shifted by offset.
                    clone[i - offset] = '\u00A0';
                } else {
                    lastCharWasSpace = true;
                }
            } else {
                lastCharWasSpace = false;
            }
        }

        return clone;
    }

    /** Clones only part of character array. */
    private static char[] copyChars(char[] chars, int offset, int length) {
        char[] copy = new char[length];
        System.arraycopy(chars, offset, copy, 0, length);
        return copy;
    }

    /**
     * Returns the names of the wrapping tags (excluding p-implied).
     *
     * @param element the element to get the wrapping tag names for
     * @return The list of tag names from the innermost outwards.
     */
    public static LinkedList<String> getAncestorNames(Element element) {
        // Starts at the parent, so the element's own tag is excluded. Names run innermost first
        // and skip p-implied.
        Element ancestor = element.getParentElement();
        LinkedList<String> tags = new LinkedList<String>();
        while (ancestor != null) {
            String tagName = ancestor.getName();
            if (!"p-implied".equals(tagName)) {
                tags.add(tagName);
            }
            ancestor = ancestor.getParentElement();
        }
        return tags;
    }

    /**
     * Removes outer tags from the content.
     *
     * @param content    Serialised DOM fragment.
     * @param tagNames    List of wrapping tag names.
     * @return Serialised DOM fragment without wrapping tags.
     */
    public static String stripOuterTags(String content, List<?> tagNames) {
        // strip off outer tags
        for(ListIterator<?> i = tagNames.listIterator(tagNames.size()); i.hasPrevious(); ) {
            Object stripName = i.previous();
            if (content.contains("<" + stripName)) {
                int openEnd1 = content.indexOf('>', content.indexOf("<" + stripName));
                int closeStart1 = content.lastIndexOf("</" + stripName);
                content = content.substring(openEnd1 + 1, closeStart1);
            }
        }
        return trimNewlines(content);
    }

    private static String trimNewlines(String s) {
        int newStart = 0;
        int newEnd = s.length();

        // strip off start
        for ( ; newStart < newEnd && s.charAt(newStart) == '\n'; newStart++);
        // strip off end
        for ( ; newStart < newEnd && s.charAt(newEnd - 1) == '\n'; newEnd--);

        return s.substring(newStart, newEnd);
    }

    /**
     * Utility method to serialize an element as a HTML string.
     *
     * @return Serialised DOM fragment without wrapping tags.
     */
    public static String serializeElement(HTMLDocument doc, Element inlist) throws IOException, BadLocationException {
        StringWriter writeBuffer = new StringWriter();
        // With a null config, href, src and data values go through the escaping path. With no
        // caret, no marker is written.
        EditorHtmlWriter writer = create(writeBuffer, doc, inlist.getStartOffset(), inlist.getEndOffset() - inlist.getStartOffset(), null, Maybe.<Integer>none());
        writer.write();
        return stripOuterTags(writeBuffer.toString(), getAncestorNames(inlist));
    }

    public static String getElementHtml(Element element) throws IOException, BadLocationException {
        return serializeElement((HTMLDocument) element.getDocument(), element);
    }
    
    /**
     * Get the inner content of an element.
     *
     * @param element  The element to write contents of.
     * @return Serialised DOM of element content.
     */
    public static String getInnerHtml(HTMLDocument document, Element element) throws IOException, BadLocationException {
        String serializeElement = serializeElement(document, element);
        Object nameAttribute = element.getAttributes().getAttribute(AttributeSet.NameAttribute);
        // The element's own outer tag is cut only when the output starts with a tag that is not a
        // comment, and the element is neither implied nor a custom tag. Example: "<p>x</p>"
        // becomes "x". The name attribute must be an HTML.Tag.
        if (nameAttribute != HTML.Tag.IMPLIED &&
            serializeElement.indexOf('<') == 0 &&
            serializeElement.indexOf("<!--") != 0 &&
            !CustomHtmlTag.isCustomTag((HTML.Tag) nameAttribute)) {
            int closeStart = serializeElement.lastIndexOf("</");
            serializeElement = serializeElement.substring(serializeElement.indexOf('>') + 1,
                                                          closeStart < 0 ? serializeElement.length() : closeStart);
        }
        return serializeElement;
    }
}
