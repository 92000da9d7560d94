package com.lorvoria.editlive.java2.editor.htmlreader;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.stack.AslaAttributeStack;
import com.lorvoria.editlive.java2.editor.attributes.stack.AttributeStack;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.editlive.util.core.StringUtils;

import java.awt.font.TextAttribute;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument.ElementSpec;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * Applies the rules for adding ElementSpecs.
 */
public class ElementSpecRulesEngine {
    private static final Log log = LogFactory.getLog(ElementSpecRulesEngine.class);

    private static final String I18N = "i18n";

    private final AttributeStack textAttributeStack = stack();

    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    private LorvoriaHTMLDocument _document;

    /**
     * The number of tags that need to be popped off the stack before inserting the new element
     */
    private int _popDepth;

    /**
     * The number of tags that need to be pushed onto the stack before inserting the new element
     */
    private int _pushDepth;

    private static final char[] SPACE = new char[]{' '};

    static final char[] NEWLINE = new char[]{'\n'};

    /**
     * Tags listed here open a paragraph context and may merge with one another.
     */
    private static final List<HTML.Tag> PARAGRAPH_TAGS = Arrays.asList(HTML.Tag.IMPLIED, HTML.Tag.P, HTML.Tag.H1, HTML.Tag.H2, HTML.Tag.H3, HTML.Tag.H4, HTML.Tag.H5, HTML.Tag.H6, HTML.Tag.ADDRESS);

    private boolean _inParagraph;

    private boolean _lastWasNewLine;

    private final List<ElementSpec> _elements;

    private AttributeStack stack() {
        return new AslaAttributeStack();
    }

    public ElementSpecRulesEngine() {
        _elements = new ArrayList<ElementSpec>();
    }

    public ElementSpecRulesEngine(LorvoriaHTMLDocument document, int popDepth, int pushDepth) {
        this();
        if (log.isTraceEnabled())
            log.trace("Created ElementSpecRulesEngine. Pop depth: "+popDepth+" Push depth: "+pushDepth);
        setDocument(document);
        setPopDepth(popDepth);
        setPushDepth(pushDepth);
    }


    public void setPushDepth(int pushDepth) {
        _pushDepth = pushDepth;
    }

    public void setPopDepth(int popDepth) {
        _popDepth = popDepth;
    }

    public List<ElementSpec> getElementSpecs() {
        return _elements;
    }

    public void addSimpleTag(HTML.Tag tag, MutableAttributeSet attrs) {
        if (log.isTraceEnabled()) log.trace("Handle simple tag: "+tag);

        // An HR closes the current paragraph before it. Setting _lastWasNewLine afterwards stops a
        // newline being appended to the HR's paragraph.
        if (tag == HTML.Tag.HR) {
            closeParagraphIfOpen(null);
        }
        ensureInParagraph();

        // ISINDEX gets an implied start tag before its content
        if (tag == HTML.Tag.ISINDEX) {
            MutableAttributeSet aset = asf.ordered();
            aset.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
            addStartTagSpec(aset, ElementSpec.OriginateDirection);
        }

        // Simple tags inherit the attributes of the inline tags currently open.
        attrs.addAttributes(textAttributeStack.current());
        parseInlineStyles(attrs);
        // A single space stands as the tag's content character.
        appendContentSpec(tag, asf.clone(attrs), SPACE);
        if (tag == HTML.Tag.HR) {
            _lastWasNewLine = true;
        }
    }

    public void openTag(HTML.Tag tag, MutableAttributeSet s) {
        // A block tag first closes the implied paragraph in progress. MAP is excepted and stays
        // inside it.
        if (_inParagraph && tag != HTML.Tag.MAP) {
            // A single end spec results, since IMPLIED is a paragraph tag and closeParagraphIfOpen
            // adds none.
            closeTag(HTML.Tag.IMPLIED);
        }
        // Cloned so the caller's attribute set is not modified.
        s = asf.clone(s);
        // set attribute for tag name
        s.addAttribute(StyleConstants.NameAttribute, tag);

        parseInlineStyles(s);

        addStartTagSpec(s, ElementSpec.OriginateDirection);

        if (isParagraphTag(tag)) {
            _inParagraph = true;
        }
        _lastWasNewLine = false;
    }

    private boolean isParagraphTag(HTML.Tag tag) {
        return PARAGRAPH_TAGS.contains(tag);
    }

    public void closeTag(HTML.Tag tag) {
        if (tag == HTML.Tag.P && !_inParagraph)
            // if closeTag is for P, but inParagraph is false,
            // this indicates the parsing of an invalid
            // <p></p></p>. In this case, no end tag specs are
            // added.
            return;

        ensureLastWasNewline(tag);
        closeParagraphIfOpen(tag);
        addEndTagSpec();
    }

    private void closeParagraphIfOpen(HTML.Tag currentEndingTag) {
        // When the ending tag is itself a paragraph tag, closeTag's own end spec closes it.
        // Otherwise, including for null, an extra end spec closes the open paragraph first.
        if (_inParagraph && !isParagraphTag(currentEndingTag)) {
            ensureLastWasNewline();
            addEndTagSpec();
        }
        _inParagraph = false;
    }

    public void ensureLastWasNewline() {
        ensureLastWasNewline(null);
    }

    private void ensureLastWasNewline(HTML.Tag currentEndingTag) {
        // A table cell that ends right after an HR gets its newline in a fresh implied paragraph,
        // not in the one holding the HR.
        if (ElementUtils.isATableCell(currentEndingTag) && lastIsHR()) {
            closeParagraphIfOpen(null);
            _lastWasNewLine = false;
        }
        if (!_lastWasNewLine) {
            ensureInParagraph();
            appendContentSpec(NEWLINE);
        }
    }

    private boolean lastIsHR() {
        int elementSpecCount = getElementSpecCount();
        if (elementSpecCount > 0) {
            ElementSpec last = getElementSpecs().get(elementSpecCount - 1);
            return ElementUtils.getTag(last.getAttributes()) == HTML.Tag.HR;
        }
        return false;
    }

    public void insertText(char[] data) {
        insertText(data, 0, data.length, false);
    }

    public void insertText(final char[] data, final int offset, final int length, final boolean isPreformatted) {
        // The current attributes are cloned so later pushes and pops on the stack do not alter
        // this text's spec.
        final MutableAttributeSet attrs = textAttributeStack.cloneCurrent();
        insertText(attrs, data, offset, length, isPreformatted);
    }

    public void insertText(MutableAttributeSet attrs, final char[] data, final int offset, final int length, final boolean isPreformatted) {
        updateInternationalizationProperty(data);
        MutableAttributeSet impliedAttrs = asf.ordered();
        // The white-space setting only takes effect if this call opens the implied paragraph.
        if (isPreformatted) impliedAttrs.addAttribute(CSS.Attribute.WHITE_SPACE, "pre");

        ensureInParagraph(impliedAttrs);

        appendContentSpec(HTML.Tag.CONTENT, attrs, data, offset, length, ElementSpec.OriginateDirection);
    }

    private void updateInternationalizationProperty(final char[] data) {
        // Once the flag is Boolean.TRUE it is never checked again. It is compared by identity, so
        // only that instance counts.
        if (_document.getProperty(I18N) != Boolean.TRUE) {
            if (TextAttribute.RUN_DIRECTION_RTL.equals(_document.getProperty(TextAttribute.RUN_DIRECTION))) {
                _document.putProperty(I18N, Boolean.TRUE);
            } else if (Bidi.requiresBidi(data, 0, data.length) || hasComplexCharacters(data)) {
                _document.putProperty(I18N, Boolean.TRUE);
            }
        }
    }

    private boolean hasComplexCharacters(char[] data) {
        for (char c : data) {
            // Indic script and Thai ranges
            if ((0x0900 <= c && c <= 0x0D7F) || (0x0E00 <= c && c <= 0x0E7F)) {
                return true;
            }
        }
        return false;
    }

    public void insertComment(final char[] data)  {
        ensureInParagraph();
        MutableAttributeSet attrs = asf.ordered();
        attrs.addAttribute(HTML.Attribute.COMMENT, new String(data));
        appendContentSpec(HTML.Tag.COMMENT, attrs, SPACE);
        // Marking a newline here stops closing tags from appending one after the comment.
        _lastWasNewLine = true;
    }

    public void addCSS(String css) {
        _document.getStyleSheet().addRule(css);
    }

    public void putDocumentProperty(Object key, Object value) {
        _document.putProperty(key, value);
    }

    /**
     * When want to insert a whole doc in to existing doc we need to do a setup to push
     * up the tree till we get to the top
     * @param pos
     */
    public void setupForInsertingEntireDocumentIntoExistingDoc(int pos) {
        if (isNewlineRequired(_document, pos)) {
            appendContentSpec(NEWLINE);
        }

        // We need to push out of the element that will be linked into the tree.
        int numberOfEndSpecsRequired = 0;
        Element element;
        // This starts from the paragraph holding the character before pos, and one end spec is
        // counted per ancestor below BODY or HTML.
        element = _document.getParagraphElement(pos - 1);
        while (notBodyOrHtml(element)) {
            numberOfEndSpecsRequired++;
            element = element.getParentElement();
        }

        for (int i = 0; i < numberOfEndSpecsRequired; i++) {
            addEndTagSpec();
        }
        // If the climb stopped at HTML rather than BODY, a JoinNext start re-enters the existing
        // structure.
        if (ElementUtils.getTag(element) == HTML.Tag.HTML) {
            addStartTagSpec(null, ElementSpec.JoinNextDirection);
        }
    }

    private boolean notBodyOrHtml(Element element) {
        return ElementUtils.getTag(element) != HTML.Tag.BODY && ElementUtils.getTag(element) != HTML.Tag.HTML;
    }

    public void generateSpecsForPopAndPush(int pos) {
        if (_popDepth != 0) {
            // The newline joins the previous paragraph rather than starting its own, before the
            // pops run.
            if (isNewlineRequired(_document, pos)) appendContentSpec(null, null, NEWLINE, ElementSpec.JoinPreviousDirection);
            for (int i = 0; i < _popDepth; i++) {
                addEndTagSpec();
            }
        }
        for (int i = 0; i < _pushDepth; i++) {
            // Push specs carry no attributes and join the existing elements at the insertion
            // point.
            addStartTagSpec(null, ElementSpec.JoinNextDirection);
        }
    }

    public void openInlineTag(HTML.Tag tag, MutableAttributeSet htmlAttributes, MutableAttributeSet cssAttributes) {
        // The attributes are saved before being changed so closeInlineTag can restore them. Open
        // and close calls must be paired.
        saveInlineAttributes();
        parseInlineStyles(htmlAttributes, cssAttributes);
        mergeHtmlAttributes(tag, htmlAttributes);
        // The CSS attributes already include any declarations parsed from the HTML style
        // attribute.
        textAttributeStack.addAttributes(cssAttributes);
    }

    public void closeInlineTag() {
        restoreInlineAttributes();
    }

    private void saveInlineAttributes() {
        textAttributeStack.saveAttributes();
    }

    private void restoreInlineAttributes() {
        textAttributeStack.restoreAttributes();
    }

    private void mergeHtmlAttributes(HTML.Tag tag, MutableAttributeSet toNest) {
        textAttributeStack.mergeHtmlAttributes(tag, toNest);
    }

    public StyleSheet getStyleSheet() {
        return _document.getStyleSheet();
    }

    /**
     * This is the workhorse of the class.  It takes the ElementSpecs held within
     * and inserts them into the document.
     *
     * @param allowMergingTags if true, the inserted specs may be joined with an existing
     *                         element at the insertion point, removing the leftover trailing element afterwards
     * @throws BadLocationException
     */
    public void flush(int offset, boolean allowMergingTags, boolean mergeWhenNotAtEnd, boolean wantsTrailingNewline) throws BadLocationException {

        // An empty document is built wholesale from the specs; no stripping or merging of end
        // specs applies.
        if (_document.getLength() == 0) {
            // bootstrap the document
            ElementSpec[] specs = getElementSpecs().toArray(new ElementSpec[getElementSpecs().size()]);
            traceElementSpecs(specs);
            _document.create(specs);
            if (allowMergingTags) _document.fixEndOfDocument();
        } else {
            // This must run before joinWithExistingEmptyElement, because the join searches the
            // spec list and may edit it.
            removeExtraEndSpecsIfRequired(wantsTrailingNewline);

            Element trailingElementToRemove = null;
            if (allowMergingTags) {
                trailingElementToRemove = joinWithExistingEmptyElement(offset, mergeWhenNotAtEnd);
            }

            // The array is taken only after the list edits above, so those edits are what gets
            // inserted.
            ElementSpec[] specs = getElementSpecs().toArray(new ElementSpec[getElementSpecs().size()]);
            removeNBSPIfRequired(offset, specs);
            traceElementSpecs(specs);

            int originalDocumentLength = _document.getLength();
            _document.insert(offset, specs);

            if (trailingElementToRemove != null) {
                // Swing keeps element offsets as live positions, but this code treats the trailing
                // element's end offset as if it predates the insert and shifts it by the inserted
                // length. Example: the document grows from 20 to 27 characters, so lengthDelta is
                // 7.
                final int lengthDelta = _document.getLength() - originalDocumentLength;
                // A span of exactly 1 means the element holds nothing but its own newline, so the
                // whole element goes.
                if (trailingElementToRemove.getEndOffset() - trailingElementToRemove.getStartOffset() == 1) {

                    // exact match, remove the whole element
                    _document.removeElementAtEndOfDocument(trailingElementToRemove);

                } else if (trailingElementToRemove.getEndOffset() + lengthDelta < _document.getLength()) {
                    // the element does not end the document, so remove its trailing character
                    _document.remove(trailingElementToRemove.getEndOffset() + lengthDelta - 1, 1);
                    _document.removedNewLineFromInsertedSpecs();

                } else {
                    // remove the last paragraph (or its parent, if implied) at the end of the document
                    Element lastParagraphElement = _document.getParagraphElement(_document.getLength());
                    if (ElementUtils.getTag(lastParagraphElement) == HTML.Tag.IMPLIED) {
                        lastParagraphElement = lastParagraphElement.getParentElement();
                    }
                    _document.removeElementAtEndOfDocument(lastParagraphElement);
                }
            }
        }
    }

    private void removeNBSPIfRequired(int offset, ElementSpec[] specs) throws BadLocationException {
        // skip track changes markers
        int searchOffset = offset;
        // Track-changes markers are skipped so the check sees the real character that will follow
        // the inserted text.
        while (searchOffset < _document.getLength() && getCharacterTagAtOffset(searchOffset) == ETag.TRACK_CHANGES_MARKER) {
            searchOffset++;
        }
        // The final position is excluded, and only plain content is checked.
        if (searchOffset < _document.getLength() - 1 && getCharacterTagAtOffset(searchOffset) == HTML.Tag.CONTENT) {
            // If a space already follows, the trailing no-break space is left as it is.
            if (" ".equals(_document.getText(searchOffset, 1)))
                return;

            // This walks back to the last content spec, passing over end specs and stopping at any
            // start spec.
            for (int i = specs.length - 1; i >= 0; i--) {
                final ElementSpec spec = specs[i];
                if (spec.getType() == ElementSpec.StartTagType) {
                    break;
                } else if (spec.getType() == ElementSpec.EndTagType) {
                    // keep going
                } else if (spec.getType() == ElementSpec.ContentType) {
                    final char[] data = spec.getArray();
                    // At least two characters are needed to inspect the one before the last.
                    if (data.length <= 1) {
                        // Skip content with fewer than 2 characters
                        continue;
                    }
                    final char lastChar = data[data.length - 1];
                    final char beforeLastChar = data[data.length - 2];
                    // A trailing no-break space becomes a plain space only when a non-whitespace
                    // character precedes it. The spec hands out a copy of its text, so it is replaced.
                    if (lastChar == '\u00a0' && !StringUtils.isWhitespace(beforeLastChar)) {
                        data[data.length - 1] = ' ';
                        specs[i] = new ElementSpec(spec.getAttributes(), spec.getType(), data, spec.getOffset(), spec.getLength());
                        specs[i].setDirection(spec.getDirection());
                    }
                    // or we are done
                    return;
                }
            }
        }
    }

    private HTML.Tag getCharacterTagAtOffset(int searchOffset) {
        try {
            return ElementUtils.getTag(_document.getCharacterElement(searchOffset));
        } catch (ArrayIndexOutOfBoundsException e) {
            // Returning null makes both callers' tag comparisons fail, so the search and the
            // no-break-space check simply stop.
            log.debug("Exception looking for content tag.  This is normal when deleting the contents of a table cell, use trace level for details");
            if (log.isTraceEnabled()) log.trace("Search offset was "+searchOffset, e);
            return null;
        }
    }

    private void traceElementSpecs(ElementSpec[] elementSpecs) {
        if (log.isTraceEnabled()) {
            log.trace("---- Element Specs ----");
            for (int i = 0; i < elementSpecs.length; i++) {
                log.trace(i + ": " + getElementDetails(elementSpecs[i]));
            }
            log.trace("-- End Element Specs --");
        }
    }

    private String getElementDetails(ElementSpec item) {
        String data = "";
        if (item.getArray() != null) {
            data = new String(item.getArray());
            // The newline is escaped so the trace entry stays on one line.
            if (data.equals("\n")) data = "\\n";
            data = " data=:" + data + ":";
        }
        return item + " " + item.getAttributes() + data;
    }


    /**
     * This method handles the case where a start tag is provided
     * which will need to be merged with an end tag if that end tag
     * is the last tag applied elsewhere.
     */
    private Element joinWithExistingEmptyElement(final int offset, final boolean mergeWhenNotAtEnd) {
        int lastUnnestedStartSpecIndex = getLastUnnestedStartSpec();
        if (lastUnnestedStartSpecIndex >= 0) {
            ElementSpec lastUnnestedStart = getElementSpec(lastUnnestedStartSpecIndex);
            HTML.Tag requiredTagToMerge = (HTML.Tag) lastUnnestedStart.getAttributes().getAttribute(StyleConstants.NameAttribute);
            Element elementToMergeWith = getElementEndingAt(offset, requiredTagToMerge, mergeWhenNotAtEnd);
            if (log.isDebugEnabled()) {
                log.debug("Required to merge: " + requiredTagToMerge);
                log.debug("Element to merge with: " + elementToMergeWith);
            }
            if (elementToMergeWith != null) {
                boolean canInsertWithMatchingEnds = elementsAtSameDepth(offset, elementToMergeWith);
                if (canInsertWithMatchingEnds) {

                    // When inserting at the very end, the element is returned so flush removes the
                    // leftover after insertion.
                    if (_document.getLength() == offset) {
                        log.debug("Length is offset");
                        return elementToMergeWith;
                    } else if (offset != elementToMergeWith.getStartOffset() && AttributeUtils.areAttributeSetsEqual(lastUnnestedStart.getAttributes(), elementToMergeWith.getAttributes())) {
                        // Inserting into the middle of an element with the same attributes,
                        // e.g. <b>text|<b>
                        lastUnnestedStart.setDirection(ElementSpec.JoinFractureDirection);

                        // A start tag directly following is marked as a join fracture too
                        if (lastUnnestedStartSpecIndex + 1 < getElementSpecs().size()) {
                            ElementSpec secondLastUnnestedStartSpec = getElementSpec(lastUnnestedStartSpecIndex + 1);
                            if (secondLastUnnestedStartSpec.getType() == ElementSpec.StartTagType) {
                                secondLastUnnestedStartSpec.setDirection(ElementSpec.JoinFractureDirection);
                            }
                        }
                    } else {
                        // special case for when inserting at the start just before an existing tag we need to join like this:
                        //
                        // <p>|</p><p>text</p>
                        //
                        if (getElementSpec(0).getDirection() == ElementSpec.JoinPreviousDirection){
                            log.debug("Join previous direction");
                            return elementToMergeWith;
                        } else {
                            // join with the next element
                            lastUnnestedStart.setDirection(ElementSpec.JoinNextDirection);
                            // A JoinNext start reuses the following element, which keeps its own
                            // newline, so the extra newline before the end spec would leave an
                            // empty line.
                            removeIncorrectNewlines(lastUnnestedStartSpecIndex);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes the first newline content spec directly followed by an end tag spec,
     * starting from the given index.
     * @param lastUnnestedStartSpecIndex
     */
    private void removeIncorrectNewlines(int lastUnnestedStartSpecIndex) {
        final List<ElementSpec> specs = getElementSpecs();
        for (int i = lastUnnestedStartSpecIndex; i < specs.size(); i++) {
            // notAtEnd guards the lookahead at i + 1.
            if (notAtEnd(i, specs) && isJustNewline(specs.get(i)) && isEndTagType(specs.get(i + 1))) {
                specs.remove(i);
                return;
            }
        }
    }

    private boolean isEndTagType(ElementSpec nextSpec) {
        return nextSpec.getType() == ElementSpec.EndTagType;
    }

    private boolean notAtEnd(int pos, List<ElementSpec> specs) {
        return pos < specs.size() - 1;
    }

    private boolean isJustNewline(ElementSpec spec) {
        char[] content = spec.getArray();
        return content != null && content.length == 1 && content[0] == '\n';
    }

    boolean elementsAtSameDepth(final int offset, final Element elementToMergeWith) {
        Element startElement = _document.getParagraphElement(offset - 1);

        log.debug("Start element: " + startElement);
        int currentSpec = 0;
        // A leading lone-newline content spec is skipped so the walk starts at the first real end
        // or start spec.
        if (isNewlineContentSpecAtStart()) {
            currentSpec++;
        }

        // Each leading end spec moves one level up from the paragraph before the offset, mirroring
        // what the insert will do.
        while (isElementSpecEndTag(startElement, currentSpec)) {
            // We mark down all the pops we find in the tree
            startElement = startElement.getParentElement();
            log.debug("Pop to: " + startElement);
            currentSpec++;
        }

        while (isElementJoinNextStartTag(startElement, currentSpec)) {
            // Each JoinNext start spec descends into the child that contains the offset.
            startElement = startElement.getElement(startElement.getElementIndex(offset));
            log.debug("Push to: " + startElement);
            currentSpec++;
        }

        log.debug("Inserting into element: " + startElement + "  " + elementToMergeWith.getParentElement());

        // Returns true only when the specs would land in the same parent as the merge candidate,
        // i.e. the two are siblings.
        if (startElement == elementToMergeWith.getParentElement()) {
            log.debug("Not allowed to merge because elements are not on the same level");
            return true;
        }
        return false;
    }

    private boolean isNewlineContentSpecAtStart() {
        return getElementSpecCount() > 0 && getElementSpec(0).getType() == ElementSpec.ContentType && getElementSpec(0).getLength() == 1 && getElementSpec(0).getArray()[getElementSpec(0).getOffset()] == '\n';
    }

    private boolean isElementSpecEndTag(Element startElement, int currentSpec) {
        return currentSpec < getElementSpecCount() && getElementSpec(currentSpec).getType() == ElementSpec.EndTagType && startElement != null;
    }

    private boolean isElementJoinNextStartTag(Element startElement, int currentSpec) {
        return currentSpec < getElementSpecCount() && getElementSpec(currentSpec).getType() == ElementSpec.StartTagType && getElementSpec(currentSpec).getDirection() == ElementSpec.JoinNextDirection && startElement != null;
    }

    int getLastUnnestedStartSpec() {
        int nestingLevel = 0;
        int lastUnnestedStartTagSpecIndex = -1;
        for (int i = 0; i < getElementSpecs().size(); i++) {
            ElementSpec elementSpec = getElementSpec(i);
            // Only start tags with Originate direction count. JoinNext starts from push specs
            // re-enter existing elements and are never merge candidates.
            if (isJoinableStartTag(elementSpec)) {
                // if this is a top level start tag,
                // we keep it in a variable.
                if (nestingLevel == 0) {
                    lastUnnestedStartTagSpecIndex = i;
                }
                nestingLevel++;
            } else if (elementSpec.getType() == ElementSpec.EndTagType) {
                // Clamped at zero because the list can open with end specs that close elements
                // already in the document. Those would otherwise drive the nesting level negative.
                nestingLevel = Math.max(0, nestingLevel - 1);
            }
        }
        return lastUnnestedStartTagSpecIndex;
    }

    /**
     * Works out the element at the given offset and returns it if
     * it can be joined with the requested tag.
     *
     * @param offset
     * @param requiredTag the tag name which is required to be merged with the element ending at offset.
     * @return An element which will be joined with or null if there are no possible/allowed elements to join with.
     */
    Element getElementEndingAt(int offset, HTML.Tag requiredTag, final boolean mergeWhenNotAtEnd) {
        // Implied paragraphs are never merged.
        if (requiredTag == HTML.Tag.IMPLIED) return null;
        Element el = _document.getParagraphElement(offset);
        if (ElementUtils.getTag(el) == HTML.Tag.IMPLIED) {
            el = el.getParentElement();
            // Nothing to join with at the start of the parent
            if (el != null && offset == el.getStartOffset()) return null;
        }
        if (requiredTag != null && !canJoin(requiredTag, ElementUtils.getTag(el))) return null;
        // If we have an element and we are at the end of the element, return it
        return (el != null && (mergeWhenNotAtEnd ||
                (offset >= el.getStartOffset() && offset == el.getEndOffset() - 1))) ? el : null;
    }

    boolean canJoin(final HTML.Tag requiredTag, final HTML.Tag lastOpenedTag) {
        // Any two paragraph-like tags can join, e.g. a P start merging into an H1; other tags must
        // match exactly.
        return (requiredTag == lastOpenedTag) || (PARAGRAPH_TAGS.contains(requiredTag) && PARAGRAPH_TAGS.contains(lastOpenedTag));
    }

    private boolean isJoinableStartTag(ElementSpec elementSpec) {
        return elementSpec.getType() == ElementSpec.StartTagType && elementSpec.getDirection() == ElementSpec.OriginateDirection;
    }

    private void removeExtraEndSpecsIfRequired(boolean wantsTrailingNewline) {
        if (!getElementSpecs().isEmpty()) {
            // generateSpecsForPopAndPush emits _popDepth end specs and then _pushDepth start
            // specs, so their sum points at the first spec after them. Example: pop 2, push 1
            // looks at index 3. Trailing end specs are stripped only when that spec is content
            // other than a lone newline.
            final int firstIndex = _popDepth + _pushDepth;

            if (firstIndex >= getElementSpecs().size()) return;

            final ElementSpec firstSpec = getElementSpec(firstIndex);
            if (firstSpec.getType() == ElementSpec.ContentType) {
                char[] data = firstSpec.getArray();
                if (data.length != 1 || data[0] != '\n') {
                    removeExtraEndSpecs(wantsTrailingNewline);
                }
            }
        }
    }

    private void removeExtraEndSpecs(boolean wantsTrailingNewline) {
        // strip trailing end specs and, unless wanted, a trailing newline
        int index = getElementSpecs().size() - 1;
        // All trailing end specs are dropped, so the inserted content stays open at its end.
        while (index >= 0 && getElementSpec(index).getType() == ElementSpec.EndTagType) {
            getElementSpecs().remove(index);
            index--;
        }
        // A trailing lone newline is also dropped unless the caller asked to keep it.
        if (!wantsTrailingNewline && index >= 0 && getElementSpec(index).getType() == ElementSpec.ContentType) {
            ElementSpec spec = getElementSpec(index);
            if (spec.getLength() == 1 && spec.getArray()[0] == '\n') {
                getElementSpecs().remove(index);
            }
        }
    }

    ElementSpec getElementSpec(int index) {
        return getElementSpecs().get(index);
    }

    /**
     * If the style attribute exists, then the corresponding
     * styles are placed into the attributes, and the style element
     * is removed from the attribute if found.
     */
    private void parseInlineStyles(final MutableAttributeSet attrs) {
        parseInlineStyles(attrs, attrs);
    }

    private void parseInlineStyles(MutableAttributeSet source, MutableAttributeSet destination) {
        final String styleAttr = (String) source.getAttribute(HTML.Attribute.STYLE);
        if (styleAttr != null) {
            AttributeSet parsedStyles = _document.getStyleSheet().getDeclaration(styleAttr);
            destination.addAttributes(parsedStyles);
            if (source != destination) {
                source.addAttributes(parsedStyles);
            }
        }
        // The style attribute is removed from the source whether or not it was present.
        source.removeAttribute(HTML.Attribute.STYLE);
    }

    /**
     * Opens an implied paragraph if not already in a paragraph.
     */
    private void ensureInParagraph() {
        ensureInParagraph(asf.ordered());
    }

    /**
     * Opens an implied paragraph with the given attributes if not already in a paragraph.
     */
    private void ensureInParagraph(MutableAttributeSet s) {
        if (!_inParagraph) {
            openTag(HTML.Tag.IMPLIED, s);
        }
    }

    /**
     * Returns whether a newline is needed before inserting at the given offset.
     *
     * @param originatingOffset the offset in the document where the new element
     *                          would start if it originated at the given location
     */
    protected boolean isNewlineRequired(LorvoriaHTMLDocument doc, int originatingOffset) {
        try {
            // a newline is needed unless the previous character is already a newline
            return (originatingOffset == 0 || !doc.getText(originatingOffset - 1, 1).equals("\n"));
        } catch (BadLocationException e) {
            log.error("Inserting at invalid location.", e);
            // The failure is rethrown unchecked, because callers do not declare
            // BadLocationException.
            throw new RuntimeException(e);
        }
    }

    /**
     * add end tag
     */
    private void addEndTagSpec() {
        _elements.add(
                new ElementSpec(null, ElementSpec.EndTagType));
    }

    /**
     * Adds a start tag
     */
    private void addStartTagSpec(MutableAttributeSet attr, short endDirection) {
        ElementSpec bs = new ElementSpec(attr, ElementSpec.StartTagType);
        bs.setDirection(endDirection);
        _elements.add(bs);
    }

    private void appendContentSpec(char[] text) {
        appendContentSpec(HTML.Tag.CONTENT, asf.ordered(), text, ElementSpec.OriginateDirection);
    }

    private void appendContentSpec(HTML.Tag tag, MutableAttributeSet a, char[] text) {
        appendContentSpec(tag, a, text, ElementSpec.OriginateDirection);
    }

    private void appendContentSpec(HTML.Tag tag, MutableAttributeSet a, char[] text, short endDirection) {
        appendContentSpec(tag, a, text, 0, text.length, endDirection);
    }

    private void appendContentSpec(HTML.Tag tag, MutableAttributeSet a, char[] text, final int offset, final int length, short endDirection) {
        // Content following an HR always starts a new implied paragraph.
        if (lastIsHR()) {
            closeParagraphIfOpen(null);
            ensureInParagraph();
        }
        if (a != null) {
            a.addAttribute(StyleConstants.NameAttribute, tag);
        }
        // Records whether this run ends in a newline, so ensureLastWasNewline will not append
        // another.
        _lastWasNewLine = (text.length > 0) && (text[offset + length - 1] == '\n');
        ElementSpec bs = new ElementSpec(a, ElementSpec.ContentType, text, offset, length);
        bs.setDirection(endDirection);
        _elements.add(bs);
    }

    public void setInParagraph() {
        _inParagraph = true;
    }

    public LorvoriaHTMLDocument getDocument() {
        return _document;
    }

    public void setDocument(LorvoriaHTMLDocument document) {
        this._document = document;
    }

    public int getPopDepth() {
        return _popDepth;
    }

    public int getPushDepth() {
        return _pushDepth;
    }

    public int getElementSpecCount() {
        return _elements.size();
    }
}
