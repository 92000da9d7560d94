package com.lorvoria.editlive.java2.editor.lists.model;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.operation.OperationManagerImpl;
import com.lorvoria.editlive.util.core.AttributeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * The ListModel class presents an abstraction for understandng the various
 * list structures encountered in a a Swing document.
 */
public class ListModel {

    /**
     * Logger for this class.
     */
    private static final Log log = LogFactory.getLog(ListModel.class);

    /**
     * Stores the list items contained within all of the list elements.
     * The list items are stored in order.
     */
    private final List _items = new ArrayList();

    /**
     * Stores all the enclosing list elements for the items contained within
     * this list model.  The list elements  are stored in order.
     */
    final List _listElements = new ArrayList();

    /**
     * This list model performs changes to the document through the
     * document modifier.
     */
    private final DocumentModifier _documentModifier;

    /**
     * The document is update when the list changes.  We only want to update
     * the document once.  This flag indicates whether the document has
     * been update or not.
     */
    private boolean _documentUpdated;

    /**
     * We want to ensure that attributes are created in the correct order.
     */
    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    /**
     * Builds the model around the given element and the lists next to it.
     *
     * @param list             Element to base the ListModel upon.
     * @param documentModifier What the ListModel uses to make modifications.
     */
    public ListModel(Element list, DocumentModifier documentModifier)
            throws BadLocationException, IOException {

        // Preceding lists go in first, then this element, then the following lists, so
        // _listElements and _items stay in document order.
        _documentModifier = documentModifier;
        findListsBefore(list);

        if (ListActions.isListElement(list))
            addItemsForList(list);
        else {
            // A non-list element is kept as a block of its own at indent level zero; its items
            // carry no list attributes.
            _listElements.add(list);
            addItemsForElement(null, list, 0);
        }

        findListsAfter(list);
    }

    /**
     * Constructor that takes a collection of elements.
     */

    public ListModel(Collection elements, DocumentModifier documentModifier)
            throws BadLocationException, IOException {
        _documentModifier = documentModifier;
        // Each element is mapped to the outermost list or block that encloses it. Elements that
        // map to one already in the model add nothing.
        for (Iterator i = elements.iterator(); i.hasNext();) {
            Element list = (Element) i.next();
            Element originalElement = list;
            Element el = list;
            boolean foundPotentialMatch = false;

            // This walks up the ancestors. List elements always replace the match, so nested lists
            // resolve to their outermost list. The first other block only counts if nothing has
            // matched yet.
            while (el != null) {
                HTML.Tag name = (HTML.Tag) el.getAttributes().getAttribute(AttributeSet.NameAttribute);
                if (ListActions.isListElement(el)) {
                    list = el;
                    foundPotentialMatch = true;
                    el = el.getParentElement();
                } else if (name == HTML.Tag.LI)
                    el = el.getParentElement();
                else if (name == HTML.Tag.P) {
                    // A paragraph is taken only as the first match. Reaching one above an earlier
                    // match ends the walk, which keeps the match below it.
                    if (!foundPotentialMatch) {
                        foundPotentialMatch = true;
                        list = el;
                        el = el.getParentElement();
                    } else
                        break;
                } else if (ElementUtils.isATableCell(name) || name == HTML.Tag.TABLE) {
                    // A table or cell is passed through only when it is the starting element
                    // itself. Above anything else it stops the walk.
                    if (el == originalElement) {
                        foundPotentialMatch = true;
                        el = el.getParentElement();
                    } else {
                        break;
                    }
                } else if (name == HTML.Tag.IMPLIED) {
                    foundPotentialMatch = true;
                    list = el;
                    el = el.getParentElement();
                } else if (name == HTML.Tag.FORM) {
                    // A form stops the walk. With nothing matched below it, the element yields no
                    // list and adds no items.
                    if (!foundPotentialMatch)
                        list = null;
                    break;
                } else if (name == HTML.Tag.DIV || name == null || !name.isBlock()) {
                    // Divs, unnamed elements and inline elements never count as a match, so the
                    // walk goes through them.
                    el = el.getParentElement();
                } else {
                    if (!foundPotentialMatch) {
                        list = el;
                        foundPotentialMatch = true;
                        el = el.getParentElement();
                    } else {
                        break;
                    }
                }
            }

            // Skipping repeats keeps each list element and its items in the model only once.
            if (list == null || _listElements.contains(list)) {
                if (!i.hasNext() && list != null)
                    findListsAfter(list);
                continue;
            }

            // Only the first new match looks for preceding lists, so they are not added again for
            // later elements.
            if (_listElements.isEmpty())
                findListsBefore(list);

            if (ListActions.isListElement(list))
                addItemsForList(list);
            else {
                _listElements.add(list);
                addItemsForElement(null, list, 0);
            }

            // Only the last element looks for following lists, which leaves the model spanning
            // from the first selection's neighbours to the last one's.
            if (!i.hasNext())
                findListsAfter(list);
        }
    }

    /**
     * Searches for other list elements immediately above the given list
     * element, populating and including their contents in the model.
     *
     * @param list Initial list element.
     */
    private void findListsBefore(Element list)
            throws IOException, BadLocationException {
        Element parent = list.getParentElement();
        // -1 means the element has no index in its parent, and then no preceding siblings are
        // gathered.
        int listOffset = ElementUtils.getIndexInParent(list);
        if (listOffset != -1) {
            int startListsBefore = listOffset;
            // A non-list element starts one sibling back. Starting on itself would end the walk at
            // once, because it is not a list.
            if (!ListActions.isListElement(list))
                startListsBefore--;
            // Include lists before this one as long as they follow on
            // from this one.
            while ((startListsBefore >= 0) &&
                    ListActions.isListElement(parent.getElement(startListsBefore)))
                --startListsBefore;

            if (startListsBefore >= 0) {
                // Stop at a form, div or table before the lists.
                if (parent.getElement(startListsBefore) != null &&
                        (ElementUtils.getTag(parent.getElement(startListsBefore)) == HTML.Tag.FORM ||
                        ElementUtils.getTag(parent.getElement(startListsBefore)) == HTML.Tag.DIV ||
                        ElementUtils.getTag(parent.getElement(startListsBefore)) == HTML.Tag.TABLE))
                    return;

                // The first non-list sibling before the run of lists joins as its own block. After
                // a form, div or table the method has already returned, and then none of the lists
                // in the run are added either.
                _listElements.add(parent.getElement(startListsBefore));
                addItemsForElement(null, parent.getElement(startListsBefore), 0);
            }
            // Example: the list is at index 4 and siblings 2 and 3 are lists. The walk stops at 1,
            // so element 1 is added above and lists 2 and 3 are added here. The list itself at 4
            // is left to the caller.
            for (int i = startListsBefore + 1; i < listOffset; ++i) {
                Element priorList = parent.getElement(i);
                addItemsForList(priorList);
            }
        }
    }

    /**
     * Searches for other list elements immediately below the given list
     * element, populating and including their contents in the model.
     *
     * @param list Initial list element.
     */
    private void findListsAfter(Element list)
            throws IOException, BadLocationException {
        Element parent = list.getParentElement();
        int listOffset = ElementUtils.getIndexInParent(list);
        if (listOffset != -1) {
            // Non-list siblings join until the second one, and that one is included. With siblings
            // list, P, list, P, list, the last list is left out.
            boolean addedNonList = false;
            // Include the following lists up to the second non-list
            // element, stopping at a form or div.
            for (int i = listOffset + 1; i < parent.getElementCount(); ++i) {
                Element nextList = parent.getElement(i);
                if (ElementUtils.getTag(nextList) == HTML.Tag.FORM ||
                        ElementUtils.getTag(nextList) == HTML.Tag.DIV)
                    break;
                if (ListActions.isListElement(nextList))
                    addItemsForList(nextList);
                else {
                    _listElements.add(nextList);
                    addItemsForElement(null, nextList, 0);
                    if (addedNonList)
                        break;
                    else
                        addedNonList = true;
                }
            }
        }
    }

    /**
     * Adds data either for a list containing nested sublists, or a list
     * that needs to be built from scratch.
     *
     * @param list List of items.
     */
    private void addItemsForList(Element list)
            throws IOException, BadLocationException {
        _listElements.add(list);

        for (int i = 0; i < list.getElementCount(); i++) {
            Element item = list.getElement(i);
            // Each item gets the list's attributes with internal attributes removed, and these are
            // what toString writes back for the list tag.
            MutableAttributeSet attributes =
                    AttributeUtils.getAttributeSetWithoutInternalAttributes(list.getAttributes());
            // Direct children of a list are at indent level 1. Level 0 is kept for content that is
            // not in any list.
            addItemsForElement(attributes, item, 1);
        }
    }

    /**
     * Adds data for a given item and its nested sublists.
     *
     * @param listAttrs   Attributes for the parent list.
     * @param itemEl      Item element to add information for.
     * @param currentIndent Indent level for the element.
     */
    private void addItemsForElement(MutableAttributeSet listAttrs, Element itemEl, int currentIndent)
            throws BadLocationException, IOException {

        Element start = null;
        HTML.Tag name = ElementUtils.getTag(itemEl);

        // Only an implied paragraph breaks into separate items at each BR. Content inside LI or P
        // elements stays as one item per run.
        boolean splitAtBrs = false;
        if (name == HTML.Tag.IMPLIED
                && itemEl.getParentElement() != null
                && ElementUtils.getTag(itemEl) != HTML.Tag.LI
           ) {
            splitAtBrs = true;
        }

        // Only the first run of content in an element is a real item. Runs after a nested list or
        // a BR are marked fake, so toString does not give them tags of their own.
        boolean addedRealLI = false;
        boolean hasContent = false;
        for (int i = 0; i < itemEl.getElementCount(); i++) {
            Element child = itemEl.getElement(i);

            if (start == null)
                start = child;

            Object childName = child.getAttributes().getAttribute(AttributeSet.NameAttribute);

            if (childName == HTML.Tag.OL || childName == HTML.Tag.UL) {
                // Some list item content before the list.
                if (hasContent) {
                    Element endEl = start;
                    if (i > 0)
                        endEl = itemEl.getElement(i - 1);
                    ListItem item = new ListItem(start, endEl, listAttrs,
                            itemEl.getAttributes());
                    hasContent = false;
                    item.setIndentLevel(currentIndent);
                    // Content before a nested list ends at the child just before the list. The
                    // list itself goes into the nested items.
                    if (addedRealLI)
                        item.setFake(true);
                    else
                        addedRealLI = true;
                    addItem(item);
                }
                // Clearing start makes the first child after the nested list begin the next run.
                start = null;
                for (int j = 0; j < child.getElementCount(); j++) {
                    Element nestedItem = child.getElement(j);
                    MutableAttributeSet attributes = AttributeUtils.getAttributeSetWithoutInternalAttributes(child.getAttributes());
                    // Nested items sit one level deeper and take the nested list's own attributes,
                    // not those of this element's list.
                    addItemsForElement(attributes, nestedItem, currentIndent + 1);
                }
            } else {
                if (splitAtBrs && childName == HTML.Tag.BR) {
                    // The BR itself falls outside the item, which ends at the previous child.
                    // toString writes the BR back between fake items.
                    Element endEl = i > 0 ? itemEl.getElement(i - 1) : start;
                    ListItem item = new ListItem(start, endEl, listAttrs,
                            itemEl.getAttributes());
                    item.setIndentLevel(currentIndent);
                    item.setFake(true);
                    item.setBr(true);
                    addedRealLI = true;
                    addItem(item);
                    start = null;
                }
                // The BR also counts as content. A BR as the last child therefore still produces a
                // trailing item after it.
                hasContent = true;
            }
        }
        if (hasContent) {
            // With start cleared by a trailing BR or nested list, the trailing item is anchored on
            // the element itself.
            if (start == null)
                start = itemEl;
            Element endEl = start;
            if (itemEl.getElementCount() > 0)
                endEl = itemEl.getElement(itemEl.getElementCount() - 1);
            ListItem item = new ListItem(start, endEl, listAttrs,
                    itemEl.getAttributes());
            item.setIndentLevel(currentIndent);
            // The trailing run is fake whenever an earlier run already produced the real item. An
            // element with no children adds no item at all.
            item.setFake(addedRealLI);
            addItem(item);
        }
    }

    /**
     * Retrieves the number of items in this model, including
     * any fake items.
     *
     * @return Number of items.
     */
    public int getItemCount() {
        return _items.size();
    }

    /**
     * Retrieves the item at the given position in the model.
     *
     * @param position Position of the item .
     *
     * @return Item at the given position.
     */
    public ListItem getItem(int position) {
        return (ListItem) _items.get(position);
    }

    /**
     * Obtains all list items that start with an element in the given
     * <code>Collection</code> of document elements.
     *
     * @param elements Elements.
     *
     * @return Selected items.
     */
    public SortedSet getItemsFromElements(Collection elements) {
        // Callers treat first() and last() of this set as the extremes of the selection, so the
        // order comes from ListItem's own ordering.
        SortedSet items = new TreeSet();
        for (Object element : elements) {
            Element el = (Element) element;
            // An item matches when it lies inside the element. It also matches when it encloses
            // the element, unless a UL, OL or LI lies between the two.
            for (int j = getItemCount() - 1; j >= 0; j--) {
                ListItem item = getItem(j);
                if (el.getStartOffset() <= item.getStartOffset() &&
                        el.getEndOffset() >= item.getEndOffset())
                    items.add(item);
                else if (item.getStartOffset() <= el.getStartOffset() &&
                        item.getEndOffset() >= el.getEndOffset()) {
                    // Sometimes the last list item in a <ul, ol or li>
                    // element is outside of it (this is the case when
                    // you have a double list).  Don't match in this case
                    // otherwise you end up inadvertently formatting
                    // undesirable list items.

                    int itemStart = item.getStartOffset();
                    int itemEnd = item.getEndOffset();

                    boolean encounteredListItem = false;
                    Element origEl = el;
                    while (el.getStartOffset() > itemStart ||
                            el.getEndOffset() < itemEnd) {
                        Object elName =
                                el.getAttributes().getAttribute(AttributeSet.NameAttribute);
                        if (elName == HTML.Tag.OL ||
                                elName == HTML.Tag.UL ||
                                elName == HTML.Tag.LI) {
                            encounteredListItem = true;
                            break;
                        }

                        el = el.getParentElement();
                    }
                    // el is the loop element of the outer loop, and the walk above climbs it.
                    // Restoring it keeps the next item compared against the selected element.
                    el = origEl;

                    if (!encounteredListItem)
                        items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Performs the OL action for the given selection.
     *
     * @param selectedElements Elements selected in the document.
     */
    public void olAction(Collection selectedElements)
            throws BadLocationException {
        performListAction(selectedElements, HTML.Tag.OL);
    }

    /**
     * Performs the UL action for the given selection.
     *
     * @param selectedElements Elements selected in the document.
     */
    public void ulAction(Collection selectedElements)
            throws BadLocationException {
        performListAction(selectedElements, HTML.Tag.UL);
    }

    /**
     * Performs the list action for the given selectionStart and selectionEnd
     * positions.
     *
     * @param selectedElements  Selection.
     * @param targetListType Ordered or unordered list,
     */
    private void performListAction(Collection selectedElements, HTML.Tag targetListType)
            throws BadLocationException {
        SortedSet items = getItemsFromElements(selectedElements);
        HTML.Tag type = null;
        // With no items, sameType stays true. The same-type path then reads first() and last(), so
        // at least one item has to match the selection.
        boolean sameType = true;
        boolean firstType = true;
        for (Object o : items) {
            ListItem item = (ListItem) o;
            if (firstType) {
                firstType = false;
                type = item.getListType();
            } else {
                if (type != item.getListType())
                    sameType = false;
            }
        }

        // The depth comes from the first selected element only, and the selection must not be
        // empty.
        Element element = (Element) selectedElements.iterator().next();
        // In a table cell, depth is taken from the cell's first child, so the list is applied
        // inside the cell.
        if (ElementUtils.isATableCell(element))
            element = element.getElement(0);
        int depth = ElementUtils.getDepthFromContent(element);

        if (sameType)
            performListActionWithSameListType(items, targetListType, type,
                    depth);
        else
            performListActionWithDifferentListTypes(items, targetListType);
    }

    /**
     * Performs list actions when the selected list items in a given selection
     * are of a same list type.
     *
     * @param items            Selected list items.
     * @param targetListType   Ordered or unordered list.
     */
    private void performListActionWithSameListType(SortedSet items,
                                                   HTML.Tag targetListType,
                                                   HTML.Tag type, int depth)
            throws BadLocationException {
        // If all items in our selection are of the same list type, and we
        // are performing the same list action on our collection of items,
        // then we unapply the list action, increased the indent level.
        // This is not the case where the selection includes a non-list
        // item (e.g., a paragraph).  If in that case a list-action is
        // performed, then we create or change the list type of items.

        int start = ((ListItem) items.first()).getStartOffset();
        int end = ((ListItem) items.last()).getEndOffset();

        // A null type means the selected items are not in any list, and they are moved one level
        // into the target list. The same type toggles the list off. Any other type is converted.
        if (type == null && targetListType != null) {
            // We're not looking at a list, but this is a list action.
            changeIndentLevelOfItems(start, end, depth, 1, targetListType);
        } else if (type == targetListType)
            unapplyListForItems(targetListType, items, depth);
        else
            // We know by the way we are here that the type is different from
            // the current type.  Thus, changeListTypeForItem() is what we want
            // to do..
            changeListTypeForItems(items, targetListType);
    }

    /**
     * Performs list actions when the selected list items in a given selection
     * are of a different list types; that is, such as "<ul>""<ol>".
     *
     * @param items            Selected list items.
     * @param targetListType           Ordered or unordered list.
     */
    private void performListActionWithDifferentListTypes(SortedSet items, HTML.Tag targetListType)
            throws BadLocationException {
        // If a collection of list items contains sets of list items in
        // a selection that are of a different list type, then we
        // change the list type for all list items across a certain same
        // level item.

        ListItemCriteria criteria = new ListItemCriteria() {
            // Top-level items group with each other, and nested items group with each other
            // whatever their depth. A mixed selection is therefore handled in alternating runs.
            public boolean similar(ListItem item1, ListItem item2) {
                return (item1.getIndentLevel() == 0 && item2.getIndentLevel() == 0) ||
                        (item1.getIndentLevel() > 0 && item2.getIndentLevel() > 0);
            }
        };

        SimilarListItemIterator iterator =
                new SimilarListItemIterator(items, criteria);

        ListItem firstItemInGroup = iterator.getFirstItemInGroup();
        while (firstItemInGroup != null) {
            ListItem lastItemInGroup = iterator.getLastItemInGroup();

            int startOffset = firstItemInGroup.getStartOffset();
            int endOffset = lastItemInGroup.getEndOffset();

            // Nested runs keep their structure and only change type. Top-level runs are not in a
            // list yet, so they are indented into one.
            if (firstItemInGroup.getIndentLevel() > 0) {
                // The next group's first item is the exclusive upper bound of subSet, which keeps
                // it out of this run. Without a following group, tailSet runs to the end of the
                // selection.
                ListItem itemAfterLastInGroup = iterator.getFirstItemInGroup();

                SortedSet subset;
                if (itemAfterLastInGroup == null)
                    subset = items.tailSet(firstItemInGroup);
                else
                    subset = items.subSet(firstItemInGroup,itemAfterLastInGroup);

                changeListTypeForItems(subset, targetListType);
            } else {
                int depth = firstItemInGroup.getDepthFromContent();
                changeIndentLevelOfItems(startOffset, endOffset, depth, 1,
                        targetListType);
            }

            firstItemInGroup = iterator.getFirstItemInGroup();
        }
    }

    /**
     * Unapplies a list to a given collection of list items.
     *
     * @param targetListType   The target list type.
     * @param items    Selected list items.
     * @param depth    Depth of elements.
     */
    private void unapplyListForItems(HTML.Tag targetListType,
                                     SortedSet items, int depth)
            throws BadLocationException {
        SimilarListItemIterator iterator = new SimilarListItemIterator
                (items, SimilarListItemIterator.SAME_TYPE_AND_INDENT_LEVEL);

        ListItem firstItemInGroup = iterator.getFirstItemInGroup();
        while (firstItemInGroup != null) {
            ListItem lastItemInGroup = iterator.getLastItemInGroup();
            // The indent change is minus the item's own level, which brings each run to level 0.
            // Example: a run at level 2 is moved by -2.
            changeIndentLevelOfItems(firstItemInGroup.getStartOffset(),
                    lastItemInGroup.getEndOffset(), depth,
                    -1 * firstItemInGroup.getIndentLevel(),
                    targetListType);
            firstItemInGroup = iterator.getFirstItemInGroup();
        }
    }

    /**
     * Changes the list type of the list items that fall within a user's
     * selection.
     *
     * @param items  Selected list items.
     * @param targetListType Ordered or unordered list.
     */
    private void changeListTypeForItems(SortedSet items, HTML.Tag targetListType)
            throws BadLocationException {
        SimilarListItemIterator iterator = new SimilarListItemIterator
                (items, SimilarListItemIterator.SAME_TYPE_AND_INDENT_LEVEL);

        ListItem firstItemInGroup = iterator.getFirstItemInGroup();
        while (firstItemInGroup != null) {
            ListItem lastItemInGroup = iterator.getLastItemInGroup();
            // Depth is measured per run, because runs at different levels sit at different depths
            // in the document.
            int depth = firstItemInGroup.getDepthFromContent();
            _documentModifier.setListType(firstItemInGroup.getStartOffset(),
                    lastItemInGroup.getEndOffset(), depth, targetListType,
                    null, null);
            firstItemInGroup = iterator.getFirstItemInGroup();
        }
    }

    /**
     * Change the indent level for all items between startOffset and
     * endOffset.
     *
     * @param startOffset      starting offset
     * @param endOffset        ending offset
     * @param depth            Depth amount to go down into the document.
     * @param indentAmount     Amount to indent by (use a -ve value
     *                         or zero for unindenting).
     * @param targetListType Ordered or unordered list.
     */
    private void changeIndentLevelOfItems(int startOffset, int endOffset,
                                          int depth, int indentAmount,
                                          HTML.Tag targetListType) throws BadLocationException {
        _documentModifier.changeListItemIndent(startOffset, endOffset,
                depth, indentAmount, targetListType);
    }

    /**
     * Adds a list item to the list model.
     *
     * @param item List item.
     */
    public void addItem(ListItem item) {
        _items.add(item);
    }

    /**
     * Splits the list item at the given offset.  This method does not
     * perform the insertion of a new element (<LI>) into the document.
     *
     * @param offset Offset of where the split is to occur.
     *
     * @return The added list item, or <code>null</code> if no item
     *         contains the offset.
     */
    public ListItem splitItem(int offset) {
        // Offsets match on both ends, so a boundary offset can fall in two neighbouring items.
        // Scanning from the end picks the later one. Example: items at 0–5 and 5–9 with offset 5
        // give the item at 5–9.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            ListItem item = getItem(i);
            if (item.getStartOffset() <= offset &&
                    item.getEndOffset() >= offset) {
                Element startEl = item.getStartElement();
                Element endEl = item.getEndElement();
                // The clone keeps the ordered attributes of the original and leaves them
                // unchanged.
                MutableAttributeSet newItemAtts = asf.clone(item.getAttributes());
                // VALUE holds an explicit item number, and removing it keeps the two halves from
                // showing the same number.
                newItemAtts.removeAttribute(HTML.Attribute.VALUE);
                ListItem newItem = new ListItem(startEl, endEl,
                        item.getListAttributes(), newItemAtts);
                newItem.setStartOffset(offset);
                newItem.setEndOffset(item.getEndOffset());
                newItem.setIndentLevel(item.getIndentLevel());
                // A split just before the final position of an item followed by a deeper one gives
                // the new item a non-breaking space, so it is not empty above the nested items.
                if (i + 1 < getItemCount() &&
                        getItem(i + 1) != null &&
                        getItem(i + 1).getIndentLevel() > item.getIndentLevel() &&
                        offset == item.getEndOffset() - 1)
                    newItem.setInnerHTML("&nbsp;");
                // The original item now ends at the split point. If nothing remains of it, its
                // content is cleared.
                item.setEndOffset(offset);
                if (item.getStartOffset() == item.getEndOffset())
                    item.setInnerHTML("");
                // The new item goes right after the split one, which keeps _items in document
                // order.
                _items.add(i + 1, newItem);
                return newItem;
            }
        }

        return null;
    }


    /**
     * Performs an operation to insert a list item at the given offset
     * (assuming that starting offset is the start of an item).
     */
    public int insertListItemAction(int offset)
            throws BadLocationException, IOException {
        ListItem item = getItemAtOffset(offset);
        if (item != null) {
            // Enter on an empty item takes it out of the list instead of adding another item. The
            // caret stays at the item's start.
            if (item.isEmpty()) {
                SortedSet items = new TreeSet();
                items.add(item);
                unapplyListForItems(item.getListType(), items, 0);
                // The document was already changed through the modifier, and setting the flag
                // stops a later updateDocument from rewriting it from this model.
                _documentUpdated = true;
                return item.getStartOffset();
            } else {
                // Splitting only changes the model. updateDocument writes it back, and the new
                // position is recorded as a one-character inserted range.
                splitItem(offset);
                updateDocument();
                ((OperationManagerImpl) _documentModifier.getOperationManager()).
                        addInsertedRange(getDocument(), offset, offset + 1);
                _documentUpdated = true;
                // The caret goes just past the inserted break.
                return offset + 1;
            }
        } else {
            // An offset outside every item gets an empty paragraph, and the caret stays where it
            // was.
            _documentModifier.insertHtml(offset, "<p></p>");
            _documentUpdated = true;
            return offset;
        }
    }

    /**
     * This method performs the backspace action for lists and non-list items
     * and correctly updates the document for such operations.
     *
     * @param selectionStart The start offset of the selection.
     * @param end      The end offset of the selection.
     */
    public int backspaceAction(Collection selection, int selectionStart, int end)
            throws BadLocationException {

        int start = selectionStart;

        // A collapsed caret must lie inside some item of the model, because item is dereferenced
        // without a check.
        if (start == end) {
            ListItem item = getItemAtOffset(start);
            if (item.getStartOffset() == start &&
                    !isEmptyListItemAnywhereButAtStartOfBody(item)) {
                // Backspace at the start of a nested item outdents it by one level instead of
                // deleting anything.
                if (item.getIndentLevel() > 0) {
                    int depth = ElementUtils.getDepthFromContent(item.getStartElement());
                    changeIndentLevelOfItems(item.getStartOffset(),
                            item.getEndOffset(),
                            depth,
                            -1,
                            item.getListType());
                    _documentUpdated = true;
                } else {
                    // At the start of a top-level item, the character before it is removed, which
                    // joins the item to the previous block.
                    start -= 1;
                    _documentModifier.remove(start, end);
                    _documentUpdated = true;
                }

                return start;
            } else {
                // Anywhere else, a collapsed backspace removes the one character before the caret.
                start -= 1;
            }
        }

        // The start position only ever moves backwards on a backspace
        // action.

        Collection items = getItemsFromElements(selection);
        ListItem itemAtStart = getItemAtOffset(start);
        if (itemAtStart != null)
            items.add(itemAtStart);

        boolean startedInContent = delete(start, end);

        // When neither end of the removed range was inside an item's content, the caret moves one
        // further back.
        return startedInContent ? start : start - 1;
    }

    /**
     * Indicates if a given list item is empty but neither at the start of
     * the body nor the last item.
     *
     * @param item The item to check for.
     *
     * @return <code>true</code> if empty.
     */
    private boolean isEmptyListItemAnywhereButAtStartOfBody(ListItem item) {
        return isListItemEmpty(item) &&
                !isListItemAtStartOfBody(item) &&
                !isLastListItem(item);
    }

    /**
     * Indicates if a given list item is the last item at its indent level:
     * no item follows it, or the following item is less indented.
     *
     * @param item List item to check for.
     *
     * @return <code>true</code> if the last item.
     */
    private boolean isLastListItem(ListItem item) {
        // Lookup includes the end offset and scans from the last item, so it finds an item
        // starting right at this item's end. If none starts there, it returns this item itself.
        ListItem nextItem = getItemAtOffset(item.getEndOffset());

        return nextItem == null ||
                nextItem == item ||
                nextItem.getIndentLevel() < item.getIndentLevel();
    }

    /**
     * Indicates if a given list item is empty.
     *
     * @param item List item to check for.
     *
     * @return <code>true</code> if empty.
     */
    private boolean isListItemEmpty(ListItem item) {
        // An item holding only its closing newline spans one position. Example: start 10 and end
        // 11.
        return item.getEndOffset() - 1 == item.getStartOffset();
    }

    /**
     * Indicates if a given item is at the start of the body.
     *
     * @param item List item to check for.
     *
     * @return <code>true</code> if the item is at the start of the body.
     */
    private boolean isListItemAtStartOfBody(ListItem item) {
        return item.getStartOffset() ==
                ElementUtils.getBodyElement(getDocument()).getStartOffset();
    }

    /**
     * Performs the delete action for the given document collection,
     * start position, and end position.
     *
     * @param selection  The document elements in the collection.
     * @param selectionStart The start offset of the selection.
     * @param selectionEnd   The end offset of the selection.
     *
     * @return The new start offset for the selection.
     */
    public int deleteAction(Collection selection, int selectionStart, int selectionEnd)
            throws BadLocationException {

        int start = selectionStart;
        int end = selectionEnd;
        int origEnd = end;

        if (start == end) {
            // The two positions on either side of a forward delete fall in different items only at
            // a boundary between items.
            ListItem item1 = getItemAtOffset(start);
            ListItem item2 = getItemAtOffset(start + 1);

            if (item1 != null && item2 != null &&
                    item1 != item2 &&
                    item1.getListType() != null &&
                    item2.getListType() != null &&
                    item1.getListType() != item2.getListType()) {
                // Deleting between lists of different types: the following
                // items at the same indent level take on the list type of
                // the first item.
                HTML.Tag origListType = item2.getListType();
                int indentLevel = item2.getIndentLevel();
                SortedSet items = new TreeSet();
                // Deeper items are passed over. The run ends at the first shallower item or at a
                // same-level item of another type.
                for (int itemNum = getIndexOfItem(item2);
                     itemNum < getItemCount();
                     itemNum++) {
                    ListItem next = getItem(itemNum);
                    if (next.getIndentLevel() < indentLevel)
                        break;
                    else if (next.getIndentLevel() == indentLevel) {
                        if (next.getListType() == origListType)
                            items.add(next);
                        else
                            break;
                    }
                }

                changeListTypeForItems(items, item1.getListType());
                _documentUpdated = true;
                return start;
            } else {
                // A plain forward delete removes the one character after the caret.
                end += 1;
            }
        } else {
            // Remove all non-content elements in the selection up front,
            // so that the range removal below leaves no partial list
            // element behind.
            int offsetIntoFirstItem = -1;
            for (Iterator i = selection.iterator(); i.hasNext();) {
                Element el = (Element) i.next();

                // The offset is taken against the first element in iteration order, before any of
                // them is removed.
                if (offsetIntoFirstItem == -1)
                    offsetIntoFirstItem = start - el.getStartOffset();

                // Normal elements will contain content elements in
                // which one can find the start and end of the section
                // to be removed.
                if (el.getAttributes().getAttribute(AttributeSet.NameAttribute) !=
                        HTML.Tag.CONTENT) {
                    // Whole non-content elements are removed, and they leave the selection so that
                    // only content elements set the range below.
                    _documentModifier.remove(el);
                    _documentUpdated = true;
                    i.remove();
                }
            }
            // When every selected element was removed, nothing is left for the range removal.
            if (selection.isEmpty())
                return start;
            else if (_documentUpdated) {
                Iterator i = selection.iterator();
                Element firstElement = (Element) i.next();
                // Positions have shifted after the removals, so the range is rebuilt from the
                // remaining content elements.
                start = firstElement.getStartOffset() + offsetIntoFirstItem;
                end = firstElement.getEndOffset();
                while (i.hasNext()) {
                    Element el = (Element) i.next();
                    start = Math.min(start, el.getStartOffset());
                    end = Math.max(end, el.getEndOffset());
                }
            }
        }

        Collection items = getItemsFromElements(selection);
        if (end > origEnd) {
            ListItem itemAtEnd = getItemAtOffset(end);
            if (itemAtEnd != null)
                items.add(itemAtEnd);
        }
        _documentModifier.remove(start, end);
        _documentUpdated = true;
        return start;
    }

    /**
     * Obtains the index of the given list item.
     *
     * @param item List item.
     *
     * @return The index of that list item.
     */
    private int getIndexOfItem(ListItem item) {
        return _items.indexOf(item);
    }

    /**
     * Removes the given range from the document and reports whether the
     * range started or ended inside the content of a list item.
     */
    private boolean delete(int start, int end) throws BadLocationException {

        ListItem itemAtStart = getItemAtOffset(start);
        // The range counts as in content when it starts strictly after an item's start, or ends
        // strictly inside an item.
        boolean startedInContent =
                itemAtStart != null && itemAtStart.getStartOffset() < start;

        ListItem itemAtEnd = getItemAtOffset(end);
        if (itemAtEnd != null &&
                itemAtEnd.getStartOffset() < end &&
                itemAtEnd.getEndOffset() > end)
            startedInContent = true;

        // Do the actual operation.
        _documentModifier.remove(start, end);

        return startedInContent;
    }

    /**
     * Retrieves the item at the given offset.
     */
    private ListItem getItemAtOffset(int offset) {
        // Scanning from the last item means that, at a boundary shared by two items, the later
        // item is returned.
        for (int i = getItemCount() - 1; i >= 0; i--) {
            ListItem item = getItem(i);
            if (item.getStartOffset() <= offset &&
                    item.getEndOffset() >= offset) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns a string representation of this list model.
     *
     * @return String.
     */
    public String toString() {
        if (getItemCount() == 0)
            return "";

        StringBuffer buf = new StringBuffer();
        int itemNum = 0;
        int currentIndent = 0;
        AttributeSet lastListTag = null;
        Stack tags = new Stack();

        while (itemNum < getItemCount()) {
            ListItem item = getItem(itemNum);

            // List elements may have <br>'s inline and therefore may also
            // be found to be fake.  forceOpenTag tells us whether the
            // fake item still gets its tag opened.
            boolean forceOpenTag = false;

            // Moving between top level and nested content always opens the item's tag, even for a
            // fake item. A BR item is forced open when the model holds any nested or real item, so
            // BR items stay bare only in a model made entirely of top-level fake items.
            if ((currentIndent == 0 && item.getIndentLevel() > 0) ||
                    (currentIndent > 0 && item.getIndentLevel() == 0))
                forceOpenTag = true;
            else if (item.isBr())
                for (int i = 0; i < getItemCount(); i++)
                    if (getItem(i).getIndentLevel() > 0 ||
                            !getItem(i).isFake()) {
                        forceOpenTag = true;
                        break;
                    }

            // An item without a tag has nothing to open.
            if (item.getTag() == null)
                forceOpenTag = false;

            // List wrappers between the previous item and this one are opened or closed before
            // currentIndent and lastListTag move on to this item.
            adjustIndentLevel(buf, itemNum, currentIndent, lastListTag, tags);

            currentIndent = item.getIndentLevel();
            lastListTag = item.getListAttributes();

            // A fake item directly inside an OL or UL still needs its own
            // tag opened.
            if (item.isFake() && !tags.isEmpty() &&
                    (getTopTagName(tags) == HTML.Tag.OL ||
                            getTopTagName(tags) == HTML.Tag.UL))
                forceOpenTag = true;

            // If this item has block tags and thus originally was an <li>
            // that just happens to have block tags and is at indent
            // level zero, then we treat the <li> tag as a fake element
            // and strip them out because really it was introduced via
            // the ListModel.
            //
            // If the item is fake, then it's either a paragraph or <br>
            // so we strip the <p> (or </p>) and <br>'s out.
            if ((!itemWasOriginallyAnLI(item) ||
                    !item.containsBlockTag() ||
                    item.getIndentLevel() != 0) &&
                    (!item.isFake() || forceOpenTag)) {
                AttributeSet itemAttributes = item.getAttributes();

                // When the item will not strip its parent tag, a bare tag holding only the name is
                // written and the item's other attributes are dropped.
                if (!item.willStripParentTag()) {
                    itemAttributes = asf.ordered();
                    ((MutableAttributeSet) itemAttributes).
                            addAttribute(AttributeSet.NameAttribute, item.getTag());
                }

                openTag(itemAttributes, buf, tags);
            }

            try {
                String innerHTML = item.getInnerHTML();
                if (innerHTML.length() == 0 &&
                        item.getIndentLevel() > 0 &&
                        itemNum + 1 < getItemCount() &&
                        getItem(itemNum + 1).getIndentLevel() >
                        item.getIndentLevel())
                    // An empty item followed by a more indented one gets a
                    // non-breaking space so that nested items don't overlap.
                    innerHTML = "&#160;";
                buf.append(innerHTML);
            } catch (Exception e) {
                // A failed content read only leaves that item's content out. Its tag is still
                // closed below, so the output stays balanced.
                log.error("Failed to retrieve item content.", e);
            }
            itemNum++;

            // An HR item never closes a tag here.
            if (!item.isHR()) {
                if (itemNum < getItemCount()) {
                    ListItem next = getItem(itemNum);
                    if (next.getIndentLevel() >= item.getIndentLevel() &&
                            (item.getIndentLevel() != 0 ||
                                    next.isFake() ||
                                    item.containsBlockTag())) {
                        // A following real item at the same level closes this item. A fake one
                        // continues inside it, and between BR items a <br> is written back.
                        if (next.getIndentLevel() == item.getIndentLevel() &&
                                next.isFake() == false)
                            closeTag(buf, tags);
                        else if (forceOpenTag && item.isBr() &&
                                (!next.isFake() || next.getIndentLevel() > 0))
                            closeTag(buf, tags);
                        else if (next.isFake() && item.isBr())
                            buf.append("<br>");
                    } else {
                        // A shallower next item, or a real top-level item without block tags,
                        // closes the item now. adjustIndentLevel then closes the list wrappers.
                        closeTag(buf, tags);
                    }
                } else if (item.getIndentLevel() == 0) {
                    // At the end of the model, a top-level item closes its own tag, and the
                    // remaining levels are closed below.
                    if (!tags.isEmpty())
                        closeTag(buf, tags);
                }
            }
        }

        // Passing the item count as the next index gives a target level of 0, so every open list
        // is closed.
        addRequiredOutdents(buf, getItemCount(), currentIndent, tags);

        return buf.toString();
    }

    /**
     * Indicates whether the real (non-fake) tag used to be an <li> or a
     * <p>.  This is useful to determine for the <code>toString()</code>
     * method since that is where we basically have to strip out the
     * addition of the fake <li> elements as created by the model.
     *
     * @param item List item in the model.
     *
     * @return <code>true</code> if it was an <li> or <p> originally, and
     *         <code>false</code> otherwise.
     */
    private boolean itemWasOriginallyAnLI(ListItem item) {
        return item.getTag() == HTML.Tag.LI ||
                item.getTag() == HTML.Tag.P;
    }

    /**
     * Adjusts the indent level for the built-up list.
     *
     * @param buf  The built-up StringBuffer representing the model.
     * @param nextNodeNum  The next node number to process.
     * @param currentIndent The current indent level.
     * @param currentListType  The current type.
     */
    private void adjustIndentLevel(StringBuffer buf, int nextNodeNum,
                                   int currentIndent,
                                   AttributeSet currentListType, Stack tags) {
        int targetIndentLevel = 0;
        boolean nextIsFake = false;
        if (nextNodeNum < getItemCount()) {
            targetIndentLevel = getItem(nextNodeNum).getIndentLevel();
            nextIsFake = getItem(nextNodeNum).isFake();
        }

        if (targetIndentLevel > currentIndent)
            addRequiredIndents(buf, nextNodeNum, currentIndent, tags);
        else if (targetIndentLevel < currentIndent)
            addRequiredOutdents(buf, nextNodeNum, currentIndent, tags);
        else {
            // If the current list type is not the same as the next list
            // type, then close the current list type and open another.
            // This is so that an 'auto-exit' can work and jump from an UL
            // to an OL or back again.
            ListItem listItem = getItem(nextNodeNum);
            // The next index must be a valid item here. toString only calls this with one that is.
            boolean notSameListType = !listItem.isSameListType(currentListType);
            if (!tags.isEmpty() &&
                    currentListType != null &&
                    notSameListType) {
                changeListType(buf, tags, getItem(nextNodeNum));
            } else
                // If the next item is fake, then leave the open <li>
                // as it is.
                if (!nextIsFake)
                    if (!tags.isEmpty() && getTopTagName(tags) == HTML.Tag.LI)
                        closeTag(buf, tags);
        }
    }

    /**
     * Returns the tag of the top-most open element.
     */
    private HTML.Tag getTopTagName(Stack tags) {
        return ElementUtils.getTag((AttributeSet) tags.peek());
    }

    /**
     * Performs the necessary changes to perform a list type change.
     *
     * @param buf  The built-up StringBuffer representing the model.
     * @param nextItem     The next item to change list type for.
     */
    private void changeListType(StringBuffer buf, Stack tags, ListItem nextItem) {
        // Closing the list also closes an open LI above it, and then the next item's list tag is
        // opened. This lets a UL run switch straight to an OL run.
        AttributeSet topTag = (AttributeSet) tags.peek();
        closeTag(buf, tags);
        if (ElementUtils.getTag(topTag) == HTML.Tag.LI)
            closeTag(buf, tags);
        openTag(nextItem.getListAttributes(), buf, tags);
    }

    /**
     * Adds the required indents, adding necessary required <OL>'s and
     * <UL>'s to the built-up list.
     *
     * @param buf        The built-up StringBuffer representing the model.
     * @param nextNodeNum        The next node number to process.
     * @param startIndent      The indent level to start off with.
     */
    private void addRequiredIndents(StringBuffer buf, int nextNodeNum,
                                    int startIndent, Stack tags) {
        ListItem next = getItem(nextNodeNum);
        int currentIndent = startIndent;
        // One list tag is opened per level. Example: from level 0 to level 2 this writes the list
        // tag, an LI with list-style none, and the list tag again.
        while (currentIndent < next.getIndentLevel()) {
            AttributeSet indentAttributes = next.getListAttributes();
            // A level's tag comes from the first upcoming item at that level. If that item is in
            // an OL, the target item's own list attributes are kept. The scan stops at a shallower
            // item.
            for (int i = nextNodeNum; i < getItemCount(); i++) {
                ListItem item = getItem(i);
                if (item.getIndentLevel() == currentIndent + 1) {
                    if (item.getListType() != HTML.Tag.OL)
                        indentAttributes = item.getListAttributes();
                    break;
                } else if (item.getIndentLevel() <= currentIndent)
                    break;
            }
            // If, for example, we attempt to indent an element to indent
            // level 2 when it is *not* yet nested in an <li> in the first place,
            // then we ensure this happens by adding an artifical <li> on top
            // before adding the required <ul> or <ol>.
            if (!tags.isEmpty()) {
                AttributeSet lastOpenedTagAttributes =
                        (AttributeSet) tags.peek();
                HTML.Tag lastOpenedTag = ElementUtils.getTag(lastOpenedTagAttributes);
                if (lastOpenedTag == HTML.Tag.OL ||
                        lastOpenedTag == HTML.Tag.UL) {
                    // HTML needs a list nested inside another list to sit in an LI. This LI has no
                    // bullet, so no extra marker shows.
                    MutableAttributeSet liAttributes = asf.ordered();
                    liAttributes.
                            addAttribute(AttributeSet.NameAttribute, HTML.Tag.LI);
                    liAttributes.
                            addAttribute(CSS.Attribute.LIST_STYLE, "none");
                    openTag(liAttributes, buf, tags);
                }
            }

            openTag(indentAttributes, buf, tags);
            currentIndent++;
        }
    }

    /**
     * Adds the required outdents, closing necessary.
     *
     * @param buf        The built-up StringBuffer representing the model.
     * @param nextNodeNum        The next node number to process.
     * @param startIndent      The indent level to start off with.
     */
    private void addRequiredOutdents(StringBuffer buf, int nextNodeNum, int startIndent, Stack tags) {
        int currentIndent = startIndent;

        int targetIndentLevel = 0;
        boolean nextIsFake = false;
        ListItem nextItem = null;
        if (nextNodeNum < getItemCount()) {
            nextItem = getItem(nextNodeNum);
            targetIndentLevel = nextItem.getIndentLevel();
            nextIsFake = nextItem.isFake();
        }


        // Each level down closes tags up to and including one OL or UL.
        while (currentIndent > targetIndentLevel) {
            // Here we keep closing off the tags until we get to an OL or UL.
            AttributeSet topTag = closeTag(buf, tags);
            // The popped tag is checked, so the loop closes the list tag itself before it stops.
            while (!tags.isEmpty() &&
                    (ElementUtils.getTag(topTag) != HTML.Tag.OL &&
                            ElementUtils.getTag(topTag) != HTML.Tag.UL))

                topTag = closeTag(buf, tags);
            // The only time we won't close off the other tag is if the next
            // item is fake.  If there isn't a fake coming up, then the <li>
            // is surely there.
            if (!nextIsFake && !tags.isEmpty()) {
                topTag = (AttributeSet) tags.peek();
                if (ElementUtils.getTag(topTag) == HTML.Tag.LI)
                    closeTag(buf, tags);
            }

            currentIndent--;
        }

        // After outdenting, a real next item in a list of another type switches the open list.
        if (!nextIsFake && !tags.isEmpty() && nextItem != null) {
            AttributeSet currentTag = (AttributeSet) tags.peek();
            if (!nextItem.isSameListType(currentTag))
                changeListType(buf, tags, nextItem);
        }
    }

    /**
     * Opens a tag with the given attributes.
     *
     * @param attributes Used to determine the tag that needs to be opened.
     */
    private void openTag(AttributeSet attributes, StringBuffer buf, Stack tags) {
        HTML.Tag tag = ElementUtils.getTag(attributes);
        if (attributes != null && tag != null) {
            // IMPLIED is pushed but never written. closeTag skips it too, so the stack and the
            // output stay balanced.
            if (tag != HTML.Tag.IMPLIED) {
                String attrs = LorvoriaHTMLWriter.getAttributesAsString(attributes,
                        asf.ordered(), null).trim();
                buf.append('<');
                buf.append(tag);
                if (attrs != null && attrs.length() > 0) {
                    buf.append(' ');
                    buf.append(attrs);
                }

                buf.append('>');
            }
            // Every opened tag is pushed, which lets closeTag write the matching end tag.
            tags.push(attributes);
        } else
            throw new IllegalArgumentException("Opening null tag.");
    }

    /**
     * Closes the top-most tag.
     */
    private AttributeSet closeTag(StringBuffer buf, Stack tags) {
        // Extra closes are tolerated. They log and return null without writing anything.
        if (tags.isEmpty()) {
            log.debug("Closing tag when no tags are open.");
            return null;
        }
        AttributeSet attributes = (AttributeSet) tags.pop();
        HTML.Tag tag = ElementUtils.getTag(attributes);

        if (tag != HTML.Tag.IMPLIED) {
            buf.append('<');
            buf.append('/');
            buf.append(tag);
            buf.append('>');
        }

        return attributes;
    }

    /**
     * Updates the document to the contents of this model, unless it has
     * already been updated.  This is useful when we are dealing with nested
     * lists and there is a need to get the document updated midway through
     * an operation.
     */
    public void updateDocument() throws IOException, BadLocationException {
        if (!_documentUpdated) {
            // The flag is set before any work, so each model writes the document at most once.
            _documentUpdated = true;
            String listHTML = toString();
            // The model must hold at least one list element. The last one is kept so setOuterHTML
            // can replace it with the rebuilt HTML.
            Element lastElement = (Element) _listElements.get(_listElements.size() - 1);
            LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) lastElement.getDocument();

            boolean enabled = doc.isEnabled();

            // An empty model writes no HTML, and all of its list elements are removed.
            if (listHTML.length() == 0) {
                Element[] elements = (Element[]) getListElements().toArray(new Element[getListElements().size()]);
                int start = elements[0].getStartOffset();
                int end = elements[elements.length - 1].getEndOffset();
                doc.removeElements(elements, start, end);
            } else {
                // All list elements but the last are removed as one range, from the first one's
                // start to the end of the one before the last.
                if (_listElements.size() > 1) {
                    Element[] elements = new Element[_listElements.size() - 1];
                    for (int i = 0; i < elements.length; i++)
                        elements[i] = (Element) _listElements.get(i);
                    int start = elements[0].getStartOffset();
                    int end = elements[elements.length - 1].getEndOffset();
                    doc.removeElements(elements, start, end);
                }
                try {
                    // The document is enabled only for setOuterHTML, and the finally block
                    // restores the earlier state even if the write fails.
                    if (enabled && !doc.isEnabled())
                        doc.setEnabled(true);
                    doc.setOuterHTML(lastElement, listHTML);
                } finally {
                    doc.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Retrieves the list of list elements that comprise this list model.
     *
     * @return List of list elements.
     */
    List getListElements() {
        return _listElements;
    }

    /**
     * Retrieves the document that this list model is bound to.
     *
     * @return The document.
     */
    private LorvoriaHTMLDocument getDocument() {
        // This depends on _listElements being non-empty, and every list element is taken to be in
        // the same document.
        return (LorvoriaHTMLDocument) ((Element) getListElements().get(0)).getDocument();
    }

}
