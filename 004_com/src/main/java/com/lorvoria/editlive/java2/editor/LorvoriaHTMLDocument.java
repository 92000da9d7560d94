package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.bypass.BypassHTMLDocument;
import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;
import com.lorvoria.editlive.java2.editor.htmlreader.LorvoriaHTMLReader;
import com.lorvoria.editlive.java2.editor.htmlreader.PushAndPopCalculator;
import com.lorvoria.editlive.java2.editor.parser.LorvoriaAttribute;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.Collections;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * The editor's document. HTML is read into it by LorvoriaHTMLReader through the element spec
 * rules engine, and it offers the element level changes that the editing operations make:
 * attribute changes, merging and removing elements, and formatting splits. It also knows which
 * parts are editable (contenteditable) and whether editing is enabled at all.
 */
public class LorvoriaHTMLDocument extends BypassHTMLDocument {

    private static final long serialVersionUID = 1L;

    private boolean _enabled = true;

    private boolean _hasBaseTag;

    /**
     * Told of the specs inserted while an insert operation runs; null otherwise.
     */
    private ElementSpecListener _operationListener;

    /**
     * The kit hands in its command handler with the style sheet; the document itself needs only
     * the style sheet.
     */
    public LorvoriaHTMLDocument(EditorCommandHandler edCommand, StyleSheet styles) {
        super(styles);
    }

    /**
     * Reads a whole document (or the HTML given to the kit) in at pos.
     */
    public HTMLEditorKit.ParserCallback getReader(int pos) {
        return new LorvoriaHTMLReader(new ElementSpecRulesEngine(this, 0, 0), this, pos, null, false, true, false);
    }

    /**
     * Reads HTML in at pos, closing popDepth elements and opening pushDepth before it.
     */
    public HTMLEditorKit.ParserCallback getReader(int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
        return new LorvoriaHTMLReader(new ElementSpecRulesEngine(this, popDepth, pushDepth), this, pos, insertTag, false, true, false);
    }

    /**
     * Parses html and inserts it at offset inside insertInto. firstTagToInsert is the first tag the
     * HTML holds (CONTENT for plain content, which goes in after the implied paragraph).
     */
    public void insertHTML(int offset, String html, HTML.Tag firstTagToInsert, boolean insertAfterImplied, Element insertInto)
            throws BadLocationException, IOException {
        final PushAndPopCalculator depths = new PushAndPopCalculator(this, insertInto, offset);
        final ElementSpecRulesEngine engine = new ElementSpecRulesEngine(this, depths.getPop(), depths.getPush());
        final LorvoriaHTMLReader reader =
                new LorvoriaHTMLReader(engine, this, offset, firstTagToInsert, insertAfterImplied, true, false);
        getParser().parse(new StringReader(html), reader, true);
        reader.flush();
    }

    public void create(ElementSpec[] specs) {
        super.create(specs);
    }

    public void insert(int offset, ElementSpec[] specs) throws BadLocationException {
        super.insert(offset, specs);
        if (_operationListener != null) {
            _operationListener.insertedSpecs(offset, specs);
        }
    }

    /**
     * Called by the rules engine when it took the newline that ended the inserted specs back out.
     */
    public void removedNewLineFromInsertedSpecs() {
        if (_operationListener != null) {
            _operationListener.removedNewLineFromSpecs();
        }
    }

    /**
     * Open to the operations, which tell the views of changes they make themselves.
     */
    public void fireChangedUpdate(DocumentEvent event) {
        super.fireChangedUpdate(event);
    }

    public void setOperationListener(ElementSpecListener listener) {
        _operationListener = listener;
    }

    /**
     * A freshly created document keeps the empty paragraph that held the old final newline after
     * the new content; it is removed when there is content before it.
     */
    public void fixEndOfDocument() {
        final Element last = getParagraphElement(getLength());
        if (last.getStartOffset() > 0 && last.getEndOffset() - last.getStartOffset() == 1) {
            removeElementAtEndOfDocument(ElementUtils.getTag(last) == HTML.Tag.IMPLIED
                    && last.getParentElement().getElementCount() == 1 ? last.getParentElement() : last);
        }
    }

    /**
     * Removes an element together with its text; used for elements at the end of the document,
     * whose final newline the plain remove can't take.
     */
    public void removeElementAtEndOfDocument(Element element) {
        removeElement(element);
    }

    /**
     * Removes the given elements, which together cover start to end, in one go for the caller.
     */
    public void removeElements(Element[] elements, int start, int end) {
        // Last first, so that the offsets of the earlier ones stay as they were.
        for (int i = elements.length - 1; i >= 0; i--) {
            if (elements[i].getStartOffset() >= start && elements[i].getEndOffset() <= end) {
                removeElement(elements[i]);
            }
        }
    }

    /**
     * Joins the paragraph second into first, which ends just before it with only its newline left
     * to go. With needsTagFix the joined paragraph takes second's tag and attributes.
     */
    public void mergeElements(Element first, Element second, boolean needsTagFix) throws BadLocationException {
        final AttributeSet secondAttributes = second.getAttributes().copyAttributes();
        final int newline = first.getEndOffset() - 1;
        remove(newline, 1);
        if (needsTagFix) {
            final Element joined = getParagraphElement(newline);
            final MutableAttributeSet attributes = (MutableAttributeSet) joined.getAttributes();
            writeLock();
            try {
                attributes.removeAttributes(attributes.copyAttributes());
                attributes.addAttributes(secondAttributes);
                fireElementChange(joined);
            } finally {
                writeUnlock();
            }
        }
    }

    /**
     * Joins two neighbouring character elements of one paragraph into one with first's attributes.
     */
    public void mergeCharacterElements(Element first, Element second) {
        final Element parent = first.getParentElement();
        if (parent != second.getParentElement() || first.getEndOffset() != second.getStartOffset()) {
            return;
        }
        writeLock();
        try {
            int index = 0;
            while (parent.getElement(index) != first) {
                index++;
            }
            final Element[] removed = {first, second};
            final Element[] added = {createLeafElement(parent, first.getAttributes(), first.getStartOffset(), second.getEndOffset())};
            ((BranchElement) parent).replace(index, 2, added);
            final DefaultDocumentEvent changes = new DefaultDocumentEvent(first.getStartOffset(),
                    second.getEndOffset() - first.getStartOffset(), DocumentEvent.EventType.CHANGE);
            changes.addEdit(new ElementEdit(parent, index, removed, added));
            changes.end();
            fireChangedUpdate(changes);
        } finally {
            writeUnlock();
        }
    }

    /**
     * Splits the character elements at start and end, so that the formatting of exactly that range
     * can be changed one element at a time.
     */
    public void prepareForFormattingChanges(int start, int end) {
        if (end <= start) {
            return;
        }
        writeLock();
        try {
            final DefaultDocumentEvent changes = new DefaultDocumentEvent(start, end - start, DocumentEvent.EventType.CHANGE);
            buffer.change(start, end - start, changes);
            changes.end();
            fireChangedUpdate(changes);
        } finally {
            writeUnlock();
        }
    }

    /**
     * Removes the attributes named in remove (may be null), then adds those of add.
     */
    public void setElementAttributes(Element element, AttributeSet add, Collection remove) {
        writeLock();
        try {
            final MutableAttributeSet attributes = (MutableAttributeSet) element.getAttributes();
            if (remove != null && !remove.isEmpty()) {
                attributes.removeAttributes(Collections.enumeration(remove));
            }
            if (add != null) {
                attributes.addAttributes(add);
            }
            fireElementChange(element);
        } finally {
            writeUnlock();
        }
    }

    /**
     * Gives the paragraphs of the range the style (tag and attributes) in attributes.
     */
    public void setStyleParagraphAttributes(int offset, int length, AttributeSet attributes) {
        setParagraphAttributes(offset, length, attributes, false);
    }

    /**
     * How many elements enclose the text at offset below the body.
     */
    public int getDepthFromBody(int offset) {
        int depth = 0;
        Element element = getCharacterElement(offset).getParentElement();
        while (element != null && ElementUtils.getTag(element) != HTML.Tag.BODY) {
            depth++;
            element = element.getParentElement();
        }
        return depth;
    }

    public boolean isLeftToRight(int p0, int p1) {
        final Element bidiRoot = getBidiRootElement();
        final Element run = bidiRoot.getElement(bidiRoot.getElementIndex(p0));
        return run.getEndOffset() < p1 || StyleConstants.getBidiLevel(run.getAttributes()) % 2 == 0;
    }

    /**
     * The text at offset is editable unless its nearest element with a contenteditable attribute
     * says "false".
     */
    public boolean isContentEditable(int offset) {
        Element element = getCharacterElement(offset);
        while (element != null) {
            final Object editable = element.getAttributes().getAttribute(LorvoriaAttribute.CONTENTEDITABLE);
            if (editable != null) {
                return !"false".equalsIgnoreCase(editable.toString());
            }
            element = element.getParentElement();
        }
        return true;
    }

    /**
     * True when the text at start, at end and at every character element between is editable.
     */
    public boolean isContentEditable(int start, int end) {
        int offset = start;
        while (offset < end) {
            if (!isContentEditable(offset)) {
                return false;
            }
            offset = Math.max(offset + 1, getCharacterElement(offset).getEndOffset());
        }
        return isContentEditable(end);
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    public boolean hasBaseTag() {
        return _hasBaseTag;
    }

    public void setHasBaseTag(boolean hasBaseTag) {
        _hasBaseTag = hasBaseTag;
    }

    public void lockDocument() {
        writeLock();
    }

    public void unlockDocument() {
        writeUnlock();
    }

    /**
     * Adds a style rule that shows in the editor but is not saved with the document's styles: it
     * goes into the default style sheet linked to the document's own.
     */
    public void addTemporaryStyle(String selector, String rules) {
        final StyleSheet[] linked = getStyleSheet().getStyleSheets();
        final StyleSheet target = linked != null && linked.length > 0 ? linked[0] : getStyleSheet();
        target.addRule(selector + " { " + rules + " }");
        notifyOfStyleChanges();
    }

    /**
     * Tells the views that the styles changed, so that the whole document is laid out again.
     */
    public void notifyOfStyleChanges() {
        notifyOfStyleChanges(0, getLength());
    }

    public void notifyOfStyleChanges(int start, int length) {
        writeLock();
        try {
            final DefaultDocumentEvent changes = new DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
            changes.end();
            fireChangedUpdate(changes);
        } finally {
            writeUnlock();
        }
    }

    private void fireElementChange(Element element) {
        final DefaultDocumentEvent changes = new DefaultDocumentEvent(element.getStartOffset(),
                element.getEndOffset() - element.getStartOffset(), DocumentEvent.EventType.CHANGE);
        changes.end();
        fireChangedUpdate(changes);
    }
}
