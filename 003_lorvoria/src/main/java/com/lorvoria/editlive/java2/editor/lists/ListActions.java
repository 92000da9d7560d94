/*
 * Static helpers that find, read and change HTML lists in a Swing editor pane. They report whether
 * the caret or selection lies in an ordered or unordered list, read list and item attributes,
 * apply or remove lists, change list type, indent items and clear item values. Element lookups
 * climb parent chains from paragraph or character elements and compare each NameAttribute with
 * HTML.Tag constants. Most editing entry points take an EditorSnapshot first, hand structural work
 * to ListBuilder or DocumentModifier calls over offset ranges, and then restore the snapshot so
 * the selection survives. Table cell selections are handled one cell at a time.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.lists.listmodel.ItemCursor;
import com.lorvoria.editlive.java2.editor.lists.listmodel.ListBuilder;
import com.lorvoria.editlive.java2.editor.lists.listmodel.ListItem;
import com.lorvoria.editlive.java2.editor.lists.listmodel.ListItemComparator;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.view.pane.EditorSnapshot;
import com.lorvoria.editlive.util.html.HtmlParagraphFixer;
import com.lorvoria.functional.function.Action;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.Functions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import static com.lorvoria.editlive.common.ElementUtils.findAncestorWithTag;
import static com.lorvoria.editlive.common.ElementUtils.findFirstMatching;
import static com.lorvoria.editlive.common.ElementUtils.findListAncestor;
import static com.lorvoria.editlive.common.ElementUtils.indexInParent;
import static com.lorvoria.editlive.common.ElementUtils.isStartingWithin;
import static com.lorvoria.editlive.common.ElementUtils.listElementMatcher;
import static com.lorvoria.editlive.java2.editor.lists.ListTag.ol;
import static com.lorvoria.editlive.java2.editor.lists.ListTag.ul;
import static com.lorvoria.editlive.util.core.AttributeUtils.restore;
import static com.lorvoria.editlive.util.core.AttributeUtils.toMutable;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static javax.swing.text.html.HTML.Tag.LI;
import static javax.swing.text.html.HTML.Tag.OL;
import static javax.swing.text.html.HTML.Tag.TABLE;
import static javax.swing.text.html.HTML.Tag.UL;

/**
 * Functions for manipulating lists in a document.
 */
public final class ListActions {

    /**
     * Used by the catch blocks, which log failures instead of passing them on to callers.
     */
    private static final Log log = LogFactory.getLog(ListActions.class);

    /**
     * No instances; every member is static.
     */
    private ListActions() {
    }

    /**
     * Gives the same result as listTypeOfSelection.
     */
    public static Maybe<ListTag> listTypeAt(JTextPane pane) {
        return listTypeOfSelection(pane);
    }

    /**
     * A collapsed selection checks only the caret offset. A range selection needs both end
     * elements inside a list and then reports the start's type, so a range that starts in a ul and
     * ends in an ol gives ul.
     */
    public static Maybe<ListTag> listTypeOfSelection(JTextPane pane) {
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        if (pane.getSelectionStart() == pane.getSelectionEnd()) {
            return listTypeAtOffset(doc, pane.getCaretPosition());
        } else {
            // The pane must use an EditorCaret, since its start and end elements are read here.
            EditorCaret caret = (EditorCaret) pane.getCaret();
            Element start = caret.getStartElement();
            Element end = caret.getEndElement();
            Maybe<ListTag> startType = listTypeOfElement(start);
            Maybe<ListTag> endType = listTypeOfElement(end);
            // One end outside any list is enough to give nothing.
            if (startType.isNothing() || endType.isNothing()) {
                return Maybe.nothing();
            } else {
                return startType;
            }
        }
    }

    /**
     * Climbs to the nearest LI or TABLE ancestor of the paragraph. Stopping at TABLE means a caret
     * in a cell of a table nested inside a list gives nothing. If neither tag is found the walk
     * ends at null, which also gives nothing.
     */
    public static Maybe<ListTag> listTypeAtOffset(HTMLDocument doc, int pos) {
        Element paragraph = doc.getParagraphElement(pos);
        while (paragraph != null && ElementUtils.getTag(paragraph) != LI && ElementUtils.getTag(paragraph) != TABLE) {
            paragraph = paragraph.getParentElement();
        }
        return listTypeOfElement(paragraph);
    }

    /**
     * Returns a list element's own tag and nothing for a table. For any other element it steps
     * from a content leaf to its parent, then at most one level further up to find an LI, and from
     * that LI up to the nearest UL or OL.
     */
    private static Maybe<ListTag> listTypeOfElement(Element element) {
        if (element == null) return Maybe.nothing();
        Element parent = element;

        // If users have placed the cursor into any other element, we need to wind back our search for a LI
        Object name = parent.getAttributes().getAttribute(AttributeSet.NameAttribute);
        // Tags are compared by identity because HTML.Tag values are shared constants.
        if (name == TABLE) return Maybe.nothing();
        if (name == OL) return Maybe.just(ol);
        if (name == UL) return Maybe.just(ul);
        // A content leaf is never an LI itself, so the search starts from its enclosing paragraph.
        if (name == HTML.Tag.CONTENT) {
            parent = parent.getParentElement();
        }

        // Only one extra step is taken. In an LI > DIV > P > content chain the search reaches DIV,
        // which is not an LI, so the result is nothing.
        if (parent.getAttributes().getAttribute(StyleConstants.NameAttribute) != LI) {
            // step up to the parent to look for our LI
            parent = parent.getParentElement();
        }

        if (parent != null && parent.getAttributes().getAttribute(StyleConstants.NameAttribute) == LI) {
            // The nearest UL or OL above the item decides the result, so for a nested item the
            // innermost list wins.
            parent = parent.getParentElement();
            // walk the parent stack for our list
            while (parent.getAttributes().getAttribute(StyleConstants.NameAttribute) != UL && parent.getAttributes().getAttribute(StyleConstants.NameAttribute) != OL) {
                parent = parent.getParentElement();
            }

            return Maybe.just(parent.getAttributes().getAttribute(StyleConstants.NameAttribute) == UL ? ul : ol);
        }

        return Maybe.nothing();
    }

    /**
     * Adds or removes a list in one of three ways. A partial cell selection is handled cell by
     * cell. A selection made of a single TABLE element has every cell in its grid handled. Any
     * other selection is handled as one group of elements. The snapshot is taken once before any
     * change, so every per-cell call restores the same pre-edit selection.
     */
    public static void applyListAction(final EditorPane editor, final ListStyle2 style, final boolean isAddingTag) {
        try {
            final EditorSnapshot snapshot = editor.getSnapshot();
            final EditorCaret caret = (EditorCaret) editor.getCaret();
            // Partial cell selection: each selected cell becomes its own element group.
            if (caret.isCellSelecting() && !caret.isWholeTableSelected()) {
                caret.runUnobserved(new Action<BadLocationException>() {
                    @Override
                    public final void run() throws BadLocationException {
                        for (Element cell : caret.getSelectedCells()) {
                            applyListToElements(editor, style, snapshot, Collections.singleton(cell), isAddingTag);
                        }
                    }
                });
            } else {
                Collection<Element> elements = caret.getSelectedElementsInRange();
                // A whole selected table arrives as exactly one TABLE element.
                if (elements.size() == 1 && ElementUtils.getTag(elements.iterator().next()) == TABLE) {
                    caret.runUnobserved(new Action<BadLocationException>() {
                        @Override
                        public final void run() throws BadLocationException {
                            // The table element is read again inside the action rather than
                            // captured from the outer collection.
                            Element tableEl = caret.getSelectedElementsInRange().iterator().next();
                            TableGrid tableGrid = new TableGrid(tableEl);
                            for (Element cell : tableGrid.getAllCells()) {
                                applyListToElements(editor, style, snapshot, Collections.singleton(cell), isAddingTag);
                            }
                        }
                    });
                } else {
                    applyListToElements(editor, style, snapshot, elements, isAddingTag);
                }
            }
        } catch (BadLocationException e) {
            log.error("Failed to perform list action.", e);
        }
    }

    /**
     * Builds a ListBuilder over the elements and applies the ordered or unordered list at the
     * style's level, then restores the snapshot. Any tag other than ol or ul throws an Error.
     */
    private static void applyListToElements(EditorPane editor, ListStyle2 style, EditorSnapshot snapshot, Collection<Element> elements, boolean isAddTag) throws BadLocationException {
        // Copied before editing and put back at the end, so the list change leaves the pane's
        // typing attributes as they were.
        MutableAttributeSet oldInputAttributes = AttributeCopier.copyOf(editor.getInputAttributes());

        final ListBuilder listBuilder = newListEditor(elements, editor.getDocumentModifier());
        if (style.tag == ol) {
            listBuilder.applyOrderedList(elements, style.level, isAddTag);
        } else if (style.tag == ul) {
            listBuilder.applyUnorderedList(elements, style.level, isAddTag);
        } else throw new Error("Unknown ListTag");

        // Restores the selection recorded before the builder changed the document structure.
        editor.restoreSnapshot(snapshot);

        // Paragraph fixing runs only when the builder reports exactly one item.
        if (listBuilder.itemCount() == 1) {
            HtmlParagraphFixer.fixParagraphs(editor.getEditorDocument(), editor.getSelectionStart());
        }

        restoreInputAttributes(editor, oldInputAttributes);
    }

    /**
     * Empties the live input attribute set by removing all of its own attributes, then copies the
     * saved ones in. The same set object is kept; its contents are replaced.
     */
    private static void restoreInputAttributes(EditorPane editor, AttributeSet oldInputAttributes) {
        final MutableAttributeSet inputAttributes = editor.getInputAttributes();
        inputAttributes.removeAttributes(inputAttributes);
        inputAttributes.addAttributes(oldInputAttributes);
    }

    /**
     * Every ListBuilder for a selection is made here from the elements and the pane's modifier.
     */
    private static ListBuilder newListEditor(Collection<Element> elements, DocumentModifier modifier) {
        return new ListBuilder(elements, modifier);
    }

    /**
     * Get list attributes at the caret
     * @param pane the pane
     * @param doc the doc
     * @return list attrs
     */
    public static MutableAttributeSet getListAttributes(final JTextPane pane, final HTMLDocument doc) {
        // Climbs from the character element at the caret until its parent is named ul or ol,
        // ignoring case, and returns a mutable copy of that list's attributes. An empty set is
        // returned when no such ancestor exists.
        MutableAttributeSet atts = new AttributeSetImpl();

        Element element = doc.getCharacterElement(pane.getCaretPosition());

        // The loop also stops at the root, whose parent is null.
        while (element.getParentElement() != null && (!"ul".equalsIgnoreCase(element.getParentElement().getName()) && !"ol".equalsIgnoreCase(element.getParentElement().getName()))) {
            element = element.getParentElement();
        }

        // Checked again because the loop may have stopped at the root instead of a list child.
        if (element.getParentElement() != null && ("ul".equalsIgnoreCase(element.getParentElement().getName()) || "ol".equalsIgnoreCase(element.getParentElement().getName()))) {
            atts = toMutable(element.getParentElement().getAttributes());
        }

        return atts;
    }

    /**
     * Get list item attrs at the caret
     * @param pane the pane
     * @param doc the doc
     * @return list item attrs
     */
    public static MutableAttributeSet getListItemAttributes(final JTextPane pane, final HTMLDocument doc) {
        // Same climb as getListAttributes, but it stops under the nearest element named li and
        // copies that item's attributes.
        MutableAttributeSet atts = new AttributeSetImpl();

        Element element = doc.getCharacterElement(pane.getCaretPosition());

        while (element.getParentElement() != null && !"li".equalsIgnoreCase(element.getParentElement().getName())) {
            element = element.getParentElement();
        }

        if (element.getParentElement() != null && "li".equalsIgnoreCase(element.getParentElement().getName())) {
            atts = toMutable(element.getParentElement().getAttributes());
        }

        return atts;
    }

    /**
     * Apply a list type to the lists in the current selection.
     * @param mod   The DocumentModifier to use when applying the list.
     * @param editor The EditorPane for the document
     * @param style The list style to apply
     * @param start The start value of the list, if any.
     * @param clazz The CSS class to add to the list.
     */
    public static void applyListTypeToSelection(DocumentModifier mod, EditorPane editor, ListStyle2 style, Maybe<Integer> start, String clazz) {
        // Chooses the lists to change in one of three ways. A partial cell selection uses the
        // lists found inside each cell. A collapsed caret uses the list ancestor of its start
        // element. A range collects only the outermost lists touched by the selected elements.
        final EditorCaret caret = editor.getEditorCaret();

        EditorSnapshot snapshot = editor.getSnapshot();

        if (caret.isCellSelecting() && !caret.isWholeTableSelected()) {
            for (Element cell : caret.getSelectedCells()) {
                // Each list element that findFirstMatching returns for the cell is retyped, all
                // with the same snapshot.
                for (Element list : findFirstMatching(cell, listElementMatcher)) {
                    applyListTypeToElement(mod, editor, snapshot, list, style, start, clazz);
                }
            }
        } else {
            // Equal mark and dot means there is no range selection.
            if (caret.getMark() == caret.getDot()) {
                applyListTypeToElement(mod, editor, snapshot, findListAncestor(caret.getStartElement()), style, start, clazz);
            } else {
                // Partial cell selections were handled above, so cell selecting here covers the
                // whole-table case.
                List<Element> selectedElements = caret.isCellSelecting() ? caret.getSelectedCells() : caret.getSelectedElements();
                ArrayList<Element> lists = new ArrayList<Element>();

                // For each element this uses its enclosing list if there is one, else the element
                // itself if it is a list, else every list found below it.
                for (final Element selectedElement : selectedElements) {
                    Element element = selectedElement;
                    // this could be a list element
                    Element listEl = findListAncestor(element);
                    if (listEl != null && ! lists.contains(listEl)) {
                        // addOutermostElement keeps the collection free of lists that start inside
                        // another collected list.
                        addOutermostElement(lists, listEl);
                    } else if (isListElement(element) && !lists.contains(element)) {
                        addOutermostElement(lists, element);
                    } else {
                        collectListElements(lists, element);
                    }
                }

                applyListTypeToElements(mod, editor, style, start, clazz, lists);
            }
        }
    }

    /**
     * ElementIterator visits el and then all of its descendants in depth-first order, so each list
     * anywhere in the subtree is offered to addOutermostElement.
     */
    private static void collectListElements(ArrayList<Element> lists, Element el) {
        ElementIterator it = new ElementIterator(el);
        for (Element e = it.next(); e != null; e = it.next()) {
            if (isListElement(e) && !lists.contains(e)) {
                addOutermostElement(lists, e);
            }
        }
    }

    /**
     * Each list is found again through the paragraph at its start offset, and a fresh snapshot is
     * taken for it, instead of passing the collected element on directly.
     */
    private static void applyListTypeToElements(DocumentModifier mod, EditorPane editor, ListStyle2 style, Maybe<Integer> start, String clazz, ArrayList<Element> elements) {
        for (Element list : elements) {
            int offset = list.getStartOffset();
            StyledDocument doc = (StyledDocument) editor.getDocument();
            Element p = doc.getParagraphElement(offset);
            Element listAncestor = findListAncestor(p);
            applyListTypeToElement(mod, editor, editor.getSnapshot(), listAncestor, style, start, clazz);
        }
    }

    /**
     * Adds newElement unless isStartingWithin(existing, newElement) holds for an existing entry.
     * If isStartingWithin(newElement, existing) holds instead, that entry is swapped for
     * newElement. The search returns at the first match either way, so at most one entry is
     * removed per call.
     */
    private static void addOutermostElement(List<Element> elements, Element newElement) {
        if (elements.isEmpty()) {
            elements.add(newElement);
        } else {
            Iterator<Element> elementIterator = elements.iterator();
            while (elementIterator.hasNext()) {
                Element element = elementIterator.next();
                if (isStartingWithin(element, newElement)) {
                    return;
                }
                if (isStartingWithin(newElement, element)) {
                    elementIterator.remove();
                    elements.add(newElement);
                    return;
                }
            }
            elements.add(newElement);
        }
    }

    /**
     * Sets or clears the list's CLASS attribute, then walks its items with an ItemCursor. For each
     * item at the first item's level it calls setListType over the range from that item's start to
     * the next item's end. Any exception is logged, and the snapshot is restored afterwards in
     * every case.
     */
    private static void applyListTypeToElement(DocumentModifier mod, EditorPane editor, EditorSnapshot snapshot, Element list, final ListStyle2 style, Maybe<Integer> start, final String clazz) {
        try {
            AttributeSet newAttrs;
            // With a null class an empty set is passed together with CLASS as the named attribute.
            if (clazz == null) {
                newAttrs = new AttributeSetImpl();
            } else {
                newAttrs = AttributeCopier.of(HTML.Attribute.CLASS, clazz);
            }
            mod.setElementAttributes(list, newAttrs, Collections.singletonList(HTML.Attribute.CLASS));
            SortedSet<ListItem> items = new ListBuilder(list, mod).findItems(Collections.singleton(list));
            // Two items match when they have the same attributes and the same level. The cursor
            // uses this comparator when stepping and peeking.
            ItemCursor it = new ItemCursor(items, new ListItemComparator() {
                @Override
                public boolean matches(ListItem left, ListItem right) {
                    return left.hasSameAttributes(right) && left.getLevel() == (right.getLevel());
                }
            });

            // -1 means no item has been seen yet. It is then fixed to the first item's level,
            // which is not necessarily the smallest level in the list.
            int lowestLevel = -1;

            ListItem item = it.next();
            while (item != null) {
                ListItem nextItem = it.peekNext();

                if (lowestLevel == -1) {
                    lowestLevel = item.getLevel();
                }

                int level = item.getLevel();
                if (level == lowestLevel) {
                    int start1 = item.getStartOffset();
                    // The range reaches the end of the peeked next item, not just the end of the
                    // current one.
                    int end = nextItem.getEndOffset();
                    // The element's tree depth is passed as the indent, so only items at that
                    // depth are retyped.
                    int indent = ElementUtils.getDepth(item.getStartElement());
                    // The CSS class of the style's level is sent with the tag name; the start
                    // value is sent as a string.
                    String levelClass = style.level.map(new Function<ListLevel, String>() {
                        @Override
                        public String apply(ListLevel level) {
                            return level.cssClass;
                        }
                    }).get();
                    mod.setListType(start1, end, indent, style.tag.tagName, levelClass, start.map(Functions.<Integer>toStringFunction()).get());
                }

                item = it.next();
            }
        } catch (Exception ex) {
            log.error("Failed to set list type.", ex);
        }

        // Placed after the try block so the selection is restored even when retyping failed.
        editor.restoreSnapshot(snapshot);
    }

    /**
     * Removes a value attribute to the list item at the
     * caret position from the document. The resulting attributes
     * are passed back to the recorder.
     *
     * @param mod     used to remove the attribute from the list item.
     * @param pane     used to obtain the current caret position.
     * @param editorDocument used to obtain the list item at the caret position.
     * @param recorder  used to obtain to old attributes and save the new ones.
     */
    public static void clearListItemValue(final DocumentModifier mod, final JTextPane pane, final EditorDocument editorDocument, final EditRecorder<Integer> recorder) {
        // Finds the LI that holds the character at the caret; nothing is recorded when there is
        // none. hadValue is read before recording, so the restorer and the action agree on whether
        // a VALUE attribute existed.
        final Element listItem = findAncestorWithTag(HTML.Tag.LI, editorDocument.getCharacterElement(pane.getCaretPosition()));

        if (listItem != null) {
            final boolean hadValue = toMutable(listItem.getAttributes()).isDefined(HTML.Attribute.VALUE);

            // The ValueRestorer gets the same flag, modifier and item as the action, which removes
            // VALUE only if it was there.
            recorder.record(new ValueRestorer(hadValue, mod, listItem), new Action2() {
                @Override
                public final void perform() {
                    if (hadValue) {
                        mod.setElementAttributes(listItem, new AttributeSetImpl(), Collections.singleton(HTML.Attribute.VALUE));
                    }
                }
            });
        }
    }

    /**
     * Raises the selected list items by one level.
     */
    public static void indentListItems(EditorPane pane) {
        changeListItemIndent2(pane, true);
    }

    /**
     * Lowers the selected list items by one level.
     */
    public static void outdentListItems(EditorPane pane) {
        changeListItemIndent2(pane, false);
    }

    /**
     * Joins the selected elements into one offset range and takes their greatest depth, then makes
     * a single changeListItemIndent call. Elements at [10,20) with depth 3 and [20,35) with depth
     * 4 give start 10, end 35 and maxIndent 4.
     */
    private static void changeListItemIndent2(EditorPane pane, boolean isIncrease) {
        EditorCaret caret = (EditorCaret) pane.getCaret();
        EditorSnapshot snapshot = pane.getSnapshot();

        Collection<Element> elements = caret.getSelectedElementsInRange();
        try {

            // Starting values for min and max. With no selected elements the call receives start
            // MAX_VALUE and end -1.
            int start = Integer.MAX_VALUE;
            int end = -1;
            int maxIndent = Integer.MIN_VALUE;
            for (Element el : elements) {
                start = min(start, el.getStartOffset());
                end = max(end, el.getEndOffset());
                maxIndent = max(maxIndent, ElementUtils.getDepth(el));
            }
            pane.getDocumentModifier().changeListItemIndent(start, end, maxIndent, indentDelta(isIncrease), null);
        } catch (BadLocationException ex) {
            log.error("Failed to indent list items.", ex);
        }

        // Restored after the catch, so it also runs when the indent failed.
        pane.restoreSnapshot(snapshot);
    }

    /**
     * Returns +1 to indent and -1 to outdent.
     */
    private static int indentDelta(boolean isIncrease) {
        int indentDelta = 1;
        if (!isIncrease) {
            indentDelta = -1;
        }
        return indentDelta;
    }

    /**
     * Indents one element over its own range and depth. Unlike the pane-based methods, it restores
     * no snapshot.
     */
    public static void indentListElement(DocumentModifier mod, Element element, boolean isIncrease) {
        try {
            mod.changeListItemIndent(element.getStartOffset(), element.getEndOffset(), ElementUtils.getDepth(element), indentDelta(isIncrease), null);
        } catch (BadLocationException ex) {
            log.error("Failed to indent list element.", ex);
        }
    }

    /**
     * Toggles the list tags containing the current selection.
     *
     * @param pane The pane.
     */
    public static void toggleList(EditorPane pane) throws IOException, BadLocationException {
        // A read-only pane is left unchanged.
        if (!pane.isEditable()) {
            return;
        }

        // Snapshot current input attributes.
        final AttributeSet oldInputAttributes = pane.getInputAttributes().copyAttributes();

        // The builder is for the list at, or one character either side of, the caret; it may be
        // null.
        ListBuilder listEditor = getListEditorAtCaret(pane);
        int selStart = pane.getSelectionStart();
        int selEnd = pane.getSelectionEnd();
        boolean emptyItemRemoved = false;

        // If the selection starts in an empty paragraph inside a larger parent, convert it first.
        Element selStartElement = pane.getEditorDocument().getParagraphElement(selStart);
        Element selStartParent = selStartElement.getParentElement();
        // A paragraph one character long holds only its newline, so it is empty. The second test
        // skips a paragraph that spans exactly the same range as its parent. For example, a
        // paragraph at [40,41) inside a parent at [30,60) qualifies.
        if (selStartElement.getEndOffset() - selStartElement.getStartOffset() == 1 && !(selStartParent.getStartOffset() == selStartElement.getStartOffset() && selStartParent.getEndOffset() == selStartElement.getEndOffset())) {
            // Conversion happens only when the paragraph starts a run in its parent, and the flag
            // records this for the caret shift below.
            if (ElementUtils.isStartOfRun(selStartParent, indexInParent(selStartElement))) {
                emptyItemRemoved = true;
                ElementUtils.convertToImplied(pane.getEditorDocument(), selStartElement);
            }
        }

        // Remove any spanning lists
        if (selStart != selEnd && listEditor != null) {
            // removeAtOffset returns the new selection start after the list is removed over the
            // range.
            selStart = listEditor.removeAtOffset(selStart, selEnd);
        }

        // Items remain, so the builder is found again at the moved caret because the document has
        // changed, and a paragraph is inserted there.
        if (listEditor != null && listEditor.itemCount() > 0) {
            pane.setCaretPosition(selStart);
            listEditor = getListEditorAtCaret(pane);
            if (listEditor != null) selStart = listEditor.insertParagraph(selStart);
        }

        // Shift the caret back to account for the converted empty paragraph.
        if (emptyItemRemoved) selStart--;

        // The caret ends at a single position, so any range selection is collapsed.
        pane.setCaretPosition(selStart);

        // Puts back the typing attributes copied at the start of the toggle.
        restoreInputAttributes(pane, oldInputAttributes);
    }

    /**
     * Returns false and changes nothing when both ends are content leaves with the dot after the
     * start element's start and the mark no later than the end element's end. Otherwise it removes
     * the list over the selection and returns true.
     */
    public static boolean removeListFromSelection(EditorPane pane) throws BadLocationException {
        EditorCaret caret = (EditorCaret) pane.getCaret();
        Element start = caret.getStartElement();
        Element end = caret.getEndElement();
        // For example, a start leaf at [5,15), dot 8 and mark 12 with the same end leaf give 8 > 5
        // and 12 <= 15, so the call returns false.
        if (ElementUtils.getTag(start) == HTML.Tag.CONTENT && ElementUtils.getTag(end) == HTML.Tag.CONTENT && caret.getDot() > start.getStartOffset() && caret.getMark() <= end.getEndOffset()) {
            return false;
        }

        ListBuilder listEditor = newListEditor(caret.getSelectedElementsInRange(), pane.getDocumentModifier());
        final int selStart = pane.getSelectionStart();
        final int selEnd = pane.getSelectionEnd();
        final EditorSnapshot snapshot = pane.getSnapshot();
        // The returned position becomes the caret position and the anchor for paragraph fixing.
        int position = listEditor.removeAtOffset(selStart, selEnd);

        pane.setCaretPosition(position);

        if (listEditor.itemCount() == 1) {
            HtmlParagraphFixer.fixParagraphs(pane.getEditorDocument(), position);
        }

        // The snapshot's attributes are restored here; the caret was already set from the removal
        // result.
        restore(pane, snapshot.attributes);

        return true;
    }

    /**
     * Deletes the current range selection from the outermost list at the caret. If no list in the pane (at the caret) then do nothing.
     *
     * @param pane the pane
     * @return true if list action succeded, false otherwise
     * @throws BadLocationException the bad location exception
     */
    public static boolean deleteListItemAtCaret(EditorPane pane) throws BadLocationException {
        // Returns false without changes in two cases: when the selection lies inside content
        // leaves, with the mark before the end leaf's last character, and when no list is near the
        // caret.
        final EditorCaret caret = (EditorCaret) pane.getCaret();
        Element start = caret.getStartElement();
        Element end = caret.getEndElement();
        // For example, an end leaf at [20,30) with mark 28 passes 28 < 29, so the call returns
        // false. Mark 29, the leaf's final position, lets the deletion go ahead.
        if (ElementUtils.getTag(start) == HTML.Tag.CONTENT && ElementUtils.getTag(end) == HTML.Tag.CONTENT && caret.getDot() >= start.getStartOffset() && caret.getMark() < end.getEndOffset() - 1) {
            return false;
        }

        // Null means no list at or next to the caret.
        ListBuilder listEditor = getListEditorAtCaret(pane);
        if (listEditor == null) {
            return false;
        }

        List<Element> elements = caret.getSelectedElementsInRange();

        final int selStart = pane.getSelectionStart();
        final int selEnd = pane.getSelectionEnd();


        // exclude the last element if the selection ends at its start
        if (elements.get(elements.size() - 1).getStartOffset() == selEnd) {
            // For example, with selEnd 50 and a last element that starts at 50, none of that
            // element is selected, so it is dropped before removal.
            elements.remove(elements.size() - 1);
        }
        int position = listEditor.removeRange(elements, selStart, selEnd);
        // Clamped so the caret never goes past the document length after text was removed.
        pane.setCaretPosition(min(position, pane.getDocument().getLength()));


        // Paragraph fixing here runs when the builder reports exactly two items.
        if (listEditor.itemCount() == 2) {
            HtmlParagraphFixer.fixParagraphs(pane.getEditorDocument(), position);
        }

        return true;
    }

    /**
     * Tries the caret offset, then one after it, then one before it, and uses the first that is in
     * a list. For example, with the caret at 0 outside a list and offset 1 inside one, the
     * character element at offset 1 is used. The caret case starts from the caret's start element,
     * not a character element.
     */
    private static ListBuilder getListEditorAtCaret(EditorPane pane) {
        EditorCaret caret = (EditorCaret) pane.getCaret();
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        if (listTypeAtOffset(doc, pane.getCaretPosition()).isPresent()) return findListEditor(caret.getStartElement(), pane.getDocumentModifier());
        if (listTypeAtOffset(doc, pane.getCaretPosition() + 1).isPresent()) return findListEditor(doc.getCharacterElement(pane.getCaretPosition() + 1), pane.getDocumentModifier());
        if (listTypeAtOffset(doc, pane.getCaretPosition() - 1).isPresent()) return findListEditor(doc.getCharacterElement(pane.getCaretPosition() - 1), pane.getDocumentModifier());
        return null;
    }

    /**
     * Keeps overwriting listEl while climbing, so the outermost list wins. For a ul nested in an
     * ol, the builder gets the ol. Null is logged and returned when there is no list ancestor.
     */
    private static ListBuilder findListEditor(Element start, DocumentModifier mod) {
        Element listEl = null;
        for (Element p = start; p != null; p = p.getParentElement()) if (isListElement(p)) listEl = p;
        if (listEl == null) {
            log.error("Failed to find list element from selection.");
            return null;
        } else {
            return new ListBuilder(listEl, mod);
        }
    }

    /**
     * True only for elements named OL or UL; null gives false.
     */
    public static boolean isListElement(Element e) {
        if (e != null) {
            Object name = e.getAttributes().getAttribute(AttributeSet.NameAttribute);
            if (name == OL || name == UL) return true;
        }
        return false;
    }
}
