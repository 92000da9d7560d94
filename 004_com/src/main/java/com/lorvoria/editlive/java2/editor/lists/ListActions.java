/*
 * Static helpers that read and change HTML list structure in a Swing text pane. They detect
 * whether the caret or selection lies in an ordered or unordered list, read and write list and
 * list-item attributes, and handle Tab, Shift+Tab, Enter, Backspace and Delete inside lists.
 * Detection walks the element tree upward from the caret's paragraph or character element. Edits
 * build a ListModel over the selected elements or the outermost enclosing list and pass the
 * document changes to a DocumentModifier. Several edit methods save the caret state before
 * changing the document and restore it afterwards.
 */
package com.lorvoria.editlive.java2.editor.lists;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.lists.model.ListItem;
import com.lorvoria.editlive.java2.editor.lists.model.ListItemCriteria;
import com.lorvoria.editlive.java2.editor.lists.model.ListModel;
import com.lorvoria.editlive.java2.editor.lists.model.SimilarListItemIterator;
import com.lorvoria.editlive.util.core.AttributeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class ListActions {
    /**
     * getComponentType on the array class yields ListActions.class, so the logger is named after
     * this class.
     */
    private static final Log log = LogFactory.getLog(ListActions[].class.getComponentType());

    /**
     * Type codes returned by the detection methods and accepted by listAction; NONE also covers a
     * position where a table is met before any list item.
     */
    public static final int ORDEREDLIST = 0;
    public static final int UNORDEREDLIST = 1;
    public static final int NONE = -1;

    /**
     * Produces the empty ordered attribute sets returned as defaults when no enclosing list or
     * list item is found.
     */
    private static final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    public static int isList(final JTextPane htmlPane) {
        return new ListActions().getListType(htmlPane);
    }

    /**
     * A collapsed selection is judged at the caret alone. A real selection needs both dot and mark
     * inside a list, and the dot's type wins. For example, dot in a UL and mark in an OL gives
     * UNORDEREDLIST.
     */
    public int getListType(final JTextPane htmlPane) {
        final HTMLDocument htmlDoc = (HTMLDocument) htmlPane.getDocument();

        if(htmlPane.getSelectionStart() == htmlPane.getSelectionEnd()) {
            return isList(htmlDoc, htmlPane.getCaretPosition());
        }

        final ECaret caret = (ECaret) htmlPane.getCaret();

        final Element dotEl = caret.getDotElement();
        final Element markEl = caret.getMarkElement();

        final int dotType = isInList(dotEl);
        final int markType = isInList(markEl);

        if(dotType==NONE || markType==NONE) {
            return NONE;
        }
        return dotType;
    }

    /**
     * Returns the list type at the given position, walking up from the paragraph
     * until a list item or a table is reached.
     */
    public static int isList(final HTMLDocument htmlDoc, final int pos){
        // If the walk climbs past the root without meeting LI or TABLE, the element becomes null,
        // and isInList reports NONE.
        Element eCurrentElement = htmlDoc.getParagraphElement(pos);
        while (couldStillBeInAList(eCurrentElement)) {
            eCurrentElement = eCurrentElement.getParentElement();
        }
        return isInList(eCurrentElement);
    }

    /**
     * Stops the upward walk at the root (null), at a list item, or at a table, so a list outside a
     * table never counts for text inside that table.
     */
    private static boolean couldStillBeInAList(final Element eCurrentElement) {
        if(eCurrentElement == null) return false;
        final Object nameAttribute = ElementUtils.getTag(eCurrentElement);
        if (nameAttribute == HTML.Tag.LI || nameAttribute == HTML.Tag.TABLE){
            return false;
        }
        return true;
    }

    /**
     * Classifies one element. TABLE gives NONE, and OL or UL map directly. Otherwise it steps from
     * a content leaf to its parent, and from a non-LI element one more level up. Only if that
     * reaches an LI does it climb to the nearest UL or OL. Example: content inside a p inside an
     * li inside an ol goes content→p→li and returns ORDEREDLIST. The climb expects a UL or OL
     * above every LI.
     */
    private static int isInList(Element el) {
        if (el == null) {
            return NONE;
        }
        final Object namedAttribute = el.getAttributes().getAttribute(AttributeSet.NameAttribute);
        if (namedAttribute == HTML.Tag.TABLE){
            return NONE;
        }
        if (namedAttribute == HTML.Tag.OL){
            return ORDEREDLIST;
        }
        if (namedAttribute == HTML.Tag.UL){
            return UNORDEREDLIST;
        }
        if(namedAttribute == HTML.Tag.CONTENT) {
            el = el.getParentElement();
        }
        if(el.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.LI) {
            el = el.getParentElement();
        }
        if(el != null && el.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.LI) {
            Element parent = el.getParentElement();
            while(parent.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.UL &&
                    parent.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.OL) {
                parent = parent.getParentElement();
            }
            return parent.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.UL ? UNORDEREDLIST : ORDEREDLIST;
        }
        return NONE;
    }

    /**
     * In table-cell mode with only part of a table selected, each cell is handled as its own
     * singleton selection. Each cell therefore gets a separate model, and the same saved caret
     * state is restored after each one. Failures are logged rather than thrown.
     */
    public static void listAction(HTMLPane htmlPane, final int listType) {
        try {
            final ECaret.CaretState state = htmlPane.getCaretState();
            ECaret caret = (ECaret) htmlPane.getCaret();
            if(caret.isTableCellMode() && !caret.isCompleteTableSelected()) {
                Collection selectedCells = caret.getSelectedCells();
                for (Object selectedCell : selectedCells) {
                    Collection cellSelection = Collections.singleton(selectedCell);
                    listActionForSelection(htmlPane, listType, state, cellSelection);
                }
            } else {
                Collection selection = caret.getSelectedElements();
                listActionForSelection(htmlPane, listType, state, selection);
            }
        } catch (BadLocationException e) {
            log.error("Failed to perform list action.", e);
        } catch (IOException e) {
            log.error("Failed to perform list action.", e);
        }
    }

    /**
     * Any listType other than ORDEREDLIST, NONE included, takes the unordered path.
     */
    private static void listActionForSelection(HTMLPane htmlPane, int listType, ECaret.CaretState state, Collection selection) throws IOException, BadLocationException {
        final ListModel model = buildModelFromSelectedElements(selection, htmlPane.getDocumentModifier());
        if (listType == ORDEREDLIST) {
            model.olAction(selection);
        } else {
            model.ulAction(selection);
        }
        htmlPane.restoreCaretState(state);
    }

    private static ListModel buildModelFromSelectedElements(Collection selection, DocumentModifier documentModifier) throws IOException, BadLocationException {
        return new ListModel(selection, documentModifier);
    }

    /**
     * Climbs from the character element at the caret until its parent is named ul or ol, matched
     * case-insensitively. Returns that list's attributes with internal ones stripped by
     * AttributeUtils, or an empty set when no list encloses the caret.
     */
    public static MutableAttributeSet getListProp(final JTextPane htmlPane, final HTMLDocument htmlDoc) {
        MutableAttributeSet props = asf.ordered();
        Element element = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
        while (element.getParentElement() != null &&
                !element.getParentElement().getName().equalsIgnoreCase("ul") &&
                !element.getParentElement().getName().equalsIgnoreCase("ol")){
            element=element.getParentElement();
        }
        // Repeats the test to tell a loop exit at a list from a loop exit at the root.
        if(element.getParentElement() != null &&
                (element.getParentElement().getName().equalsIgnoreCase("ul") ||
                element.getParentElement().getName().equalsIgnoreCase("ol"))){
            element = element.getParentElement();
            props = AttributeUtils.getAttributeSetWithoutInternalAttributes(element.getAttributes());
        }
        return props;
    }

    /**
     * Same upward search as getListProp, but it looks for the enclosing li and returns its
     * attributes.
     */
    public static MutableAttributeSet getListItemProp(final JTextPane htmlPane, final HTMLDocument htmlDoc) {
        MutableAttributeSet props = asf.ordered();
        Element element = htmlDoc.getCharacterElement(htmlPane.getCaretPosition());
        while (element.getParentElement() != null && !element.getParentElement().getName().equalsIgnoreCase("li")){
            element=element.getParentElement();
        }
        if(element.getParentElement() != null && element.getParentElement().getName().equalsIgnoreCase("li")){
            element = element.getParentElement();
            props = AttributeUtils.getAttributeSetWithoutInternalAttributes(element.getAttributes());
        }
        return props;
    }

    /**
     * Rewrites the list type only for item groups at the indent level of the first group, so
     * nested lists keep their own type. The iterator forms groups from items that share list type
     * and indent level. Example: levels 0,0,1,1,0 form groups [0,0], [1,1] and [0]; the first and
     * third are changed and the second is left alone. Errors are logged, and the caret is restored
     * either way.
     */
    public static void setListProp(final DocumentModifier modifier, final JTextPane htmlPane, final MutableAttributeSet listProps) {
        ECaret caret = (ECaret) htmlPane.getCaret();
        ECaret.CaretState caretState = caret.getCaretState();
        final Element listElement = ElementUtils.getListElementAncestor(caret.getDotElement());
        try {
            final ListModel model = new ListModel(listElement, modifier);
            final SortedSet items = model.getItemsFromElements(Collections.singleton(listElement));
            SimilarListItemIterator iterator = new SimilarListItemIterator(items, new ListItemCriteria() {
                public boolean similar(ListItem item1, ListItem item2) {
                    return item1.isSameListType(item2) && item1.getIndentLevel() == item2.getIndentLevel();
                }
            });
            // -1 means the reference level has not yet been taken from the first group.
            int expectedIndentLevel = -1;
            ListItem firstInGroup = iterator.getFirstItemInGroup();
            while(firstInGroup != null) {
                final ListItem lastInGroup = iterator.getLastItemInGroup();
                if(expectedIndentLevel == -1) {
                    expectedIndentLevel = firstInGroup.getIndentLevel();
                }
                if(firstInGroup.getIndentLevel() == expectedIndentLevel) {
                    final int startOffset = firstInGroup.getStartOffset();
                    final int endOffset = lastInGroup.getEndOffset();
                    final int depth = ElementUtils.getDepthFromContent(firstInGroup.getStartElement());
                    final HTML.Tag targetListTag = ElementUtils.getTag(listProps);
                    // Both values are null when listProps does not define them.
                    final String targetListType = (String) listProps.getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
                    final String listStart = (String) listProps.getAttribute(HTML.Attribute.START);
                    modifier.setListType(startOffset, endOffset, depth, targetListTag, targetListType, listStart);
                }
                firstInGroup = iterator.getFirstItemInGroup();
            }
        }
        catch(Exception e) {
            log.error("Failed to set list type.", e);
        }
        caret.restoreCaretState(caretState);
    }

    /**
     * Does nothing when the caret is not inside an li. If the item had a value attribute that the
     * new props no longer define, that attribute is queued for removal.
     */
    public static void setListItemProp(final DocumentModifier modifier, final JTextPane htmlPane, final LorvoriaHTMLDocument htmlDoc, final MutableAttributeSet listItemProps, final boolean hadValue) {
        final Element element = ElementUtils.getAncestorWithTag(HTML.Tag.LI, htmlDoc.getCharacterElement(htmlPane.getCaretPosition()));
        final Collection remove = new ArrayList();
        if(hadValue && !listItemProps.isDefined(HTML.Attribute.VALUE)) {
            remove.add(HTML.Attribute.VALUE);
        }
        if(element != null) {
            final AttributeSet attributes = AttributeUtils.getAttributeSetWithoutInternalAttributes(element.getAttributes());
            // Skips the edit when every requested attribute is already present and nothing must be
            // removed.
            if(!attributes.containsAttributes(listItemProps) || !remove.isEmpty()) {
                modifier.setElementAttributes(element, listItemProps, remove);
            }
        }
    }

    public static void tabPressed(final HTMLPane htmlPane) {
        adjustItemsIndent(htmlPane, true);
    }

    public static void shiftTabPressed(final HTMLPane htmlPane) {
        adjustItemsIndent(htmlPane, false);
    }

    /**
     * Applies one indent change over the span covering all selected elements, at the deepest depth
     * among them. Example: elements [10,20) at depth 3 and [20,35) at depth 4 give start 10, end
     * 35 and depth 4. With no selected elements, the starting values MAX_VALUE, -1 and MIN_VALUE
     * are passed on unchanged.
     */
    private static void adjustItemsIndent(final HTMLPane htmlPane, final boolean indent) {
        final ECaret caret = (ECaret) htmlPane.getCaret();
        final ECaret.CaretState caretState = htmlPane.getCaretState();
        final Collection elements = caret.getSelectedElements();
        try {
            int start = Integer.MAX_VALUE;
            int end = -1;
            int depth = Integer.MIN_VALUE;
            for (final Object element : elements) {
                final Element el = (Element) element;
                start = Math.min(start, el.getStartOffset());
                end = Math.max(end, el.getEndOffset());
                depth = Math.max(depth, ElementUtils.getDepthFromContent(el));
            }
            htmlPane.getDocumentModifier().changeListItemIndent(start, end, depth, getIndentAmount(indent), null);
        }
        catch (BadLocationException e) {
            log.error("Failed to indent list items.", e);
        }
        htmlPane.restoreCaretState(caretState);
    }

    /**
     * Tab maps to +1 and Shift+Tab to -1.
     */
    private static int getIndentAmount(boolean indent) {
        int indentAmount = 1;
        if(!indent) {
            indentAmount = -1;
        }
        return indentAmount;
    }

    /**
     * Single-element variant of adjustItemsIndent, driven by a caller-supplied modifier, with no
     * caret handling.
     */
    public static void adjustListElementIndent(final DocumentModifier modifier, final Element el, final boolean indent) {
        try {
            modifier.changeListItemIndent(el.getStartOffset(), el.getEndOffset(), ElementUtils.getDepthFromContent(el), getIndentAmount(indent), null);
        }
        catch (BadLocationException e) {
            log.error("Failed to indent list element.", e);
        }
    }

    /**
     * Copies the typing attributes before the caret moves, then clears the pane's new input
     * attributes and refills them from that copy. Text typed in the new item thus keeps the
     * formatting that was active before Enter.
     */
    public static void enterPressed(final HTMLPane pane) throws IOException, BadLocationException {
        final MutableAttributeSet input = pane.getInputAttributes();
        final AttributeSet saved = input.copyAttributes();
        moveCaret(pane);
        final MutableAttributeSet newInput = pane.getInputAttributes();
        newInput.removeAttributes(newInput);
        newInput.addAttributes(saved);
    }

    /**
     * An empty paragraph holds only its newline, for example offsets [40,41). If it is not its
     * parent's only child and noPreviousP holds, it is made implied first, and the final caret is
     * moved one position back to match. A selection is then removed by the backspace logic. If the
     * list has items, the model is rebuilt at the new caret so it reflects the document after the
     * deletion, and a new list item is inserted there.
     */
    private static void moveCaret(final HTMLPane pane) throws IOException, BadLocationException {
        ListModel model = buildListModelFromSelection(pane);
        ECaret caret = (ECaret) pane.getCaret();
        final Collection selectedElements = caret.getSelectedElements();
        int start = pane.getSelectionStart();
        int end = pane.getSelectionEnd();
        boolean wasInRemovableEmptyPara = false;
        final Element startElement = pane.getLorvoriaDocument().getParagraphElement(start);
        final Element parentElement = startElement.getParentElement();
        if(startElement.getEndOffset() - startElement.getStartOffset() == 1 && !isOnlyElementInParent(startElement, parentElement) && ElementUtils.noPreviousP(parentElement, ElementUtils.getIndexInParent(startElement))){
            wasInRemovableEmptyPara = true;
            ElementUtils.convertParagraphToImplied(pane.getLorvoriaDocument(), startElement);
        }
        // If there is a selection (ie not collapsed), remove it first with a backspace.
        if (start != end){
            start = model.backspaceAction(selectedElements, start, end);
        }
        if (model.getItemCount() > 0){
            pane.setCaretPosition(start);
            model = buildListModelFromSelection(pane);
            if(model != null) {
                start = model.insertListItemAction(start);
            }
        }
        if(wasInRemovableEmptyPara) {
            start--;
        }
        pane.setCaretPosition(start);
    }

    /**
     * True when the parent spans exactly the same offsets as the child.
     */
    private static boolean isOnlyElementInParent(final Element startElement, final Element parentElement) {
        return parentElement.getStartOffset()==startElement.getStartOffset() && parentElement.getEndOffset()==startElement.getEndOffset();
    }

    /**
     * If both ends lie in content runs and the dot is past the start of its run, it returns false
     * and leaves the document untouched. Example: a dot at 15 in run [10,20) returns false, while
     * a dot at 10 lets the list model handle the backspace and place the caret.
     */
    public static boolean backspacePressed(final HTMLPane pane) throws IOException, BadLocationException {
        final ECaret caret = (ECaret) pane.getCaret();
        final Element dotEl=caret.getDotElement();
        final Element markEl=caret.getMarkElement();
        if(ElementUtils.getTag(dotEl)==HTML.Tag.CONTENT && ElementUtils.getTag(markEl)==HTML.Tag.CONTENT){
            if(caret.getDot() > dotEl.getStartOffset() && caret.getMark() <= markEl.getEndOffset()){
                return false;
            }
        }
        final Collection selectedElements = caret.getSelectedElements();
        final ListModel model = buildModelFromSelectedElements(selectedElements, pane.getDocumentModifier());
        int start = pane.getSelectionStart();
        int end = pane.getSelectionEnd();
        int caretPos = model.backspaceAction(selectedElements, start, end);
        pane.setCaretPosition(caretPos);
        return true;
    }

    /**
     * Returns false when both ends are in content runs and the mark is before the run's final
     * character. Example: in run [10,20), a mark at 18 returns false and a mark at 19 goes to the
     * list model. It also returns false when no list is near the caret. The resulting caret is
     * clamped to the document length.
     */
    public static boolean deletePressed(final HTMLPane pane) throws IOException, BadLocationException {
        final ECaret caret = (ECaret) pane.getCaret();
        final Element dotEl=caret.getDotElement();
        final Element markEl=caret.getMarkElement();
        if(ElementUtils.getTag(dotEl)==HTML.Tag.CONTENT && ElementUtils.getTag(markEl)==HTML.Tag.CONTENT){
            if(caret.getDot() >= dotEl.getStartOffset() && caret.getMark() < markEl.getEndOffset() - 1) {
                return false;
            }
        }
        final ListModel model = buildListModelFromSelection(pane);
        if(model == null) return false;
        final List selectedElements = caret.getSelectedElements();
        int start = pane.getSelectionStart();
        int end = pane.getSelectionEnd();
        ensureLastSelectedElementIsActuallySelected(selectedElements, end);
        int caretPos = model.deleteAction(selectedElements, start, end);
        pane.setCaretPosition(Math.min(caretPos, pane.getDocument().getLength()));
        return true;
    }

    /**
     * Drops the last selected element if it only starts at the end of the selection,
     * as it isn't actually selected then.
     */
    private static void ensureLastSelectedElementIsActuallySelected(final List selectedElements, final int end) {
        int lastSelectedIndex = selectedElements.size()-1;
        final Element lastElement = (Element) selectedElements.get(lastSelectedIndex);
        if(lastElement.getStartOffset()==end) {
            selectedElements.remove(lastSelectedIndex);
        }
    }

    /**
     *
     * @param htmlPane the html pane
     * @return The list model for the currently selected list
     */
    private static ListModel buildListModelFromSelection(HTMLPane htmlPane) throws IOException, BadLocationException {
        ListModel model = null;
        final ECaret caret = (ECaret) htmlPane.getCaret();
        Element list;
        final HTMLDocument doc = (HTMLDocument) htmlPane.getDocument();

        if (isList(doc, htmlPane.getCaretPosition()) != ListActions.NONE) {

            list = caret.getDotElement();
            model = buildModelFromElement(list, htmlPane.getDocumentModifier());

        } else if (isList(doc, htmlPane.getCaretPosition() + 1) != ListActions.NONE) {

            list = doc.getCharacterElement(htmlPane.getCaretPosition() + 1);
            model = buildModelFromElement(list, htmlPane.getDocumentModifier());

        } else if (isList(doc, htmlPane.getCaretPosition() - 1) != ListActions.NONE) {

            list = doc.getCharacterElement(htmlPane.getCaretPosition() - 1);
            model = buildModelFromElement(list, htmlPane.getDocumentModifier());

        } else {
            return null; // no list...
        }
        return model;
    }

    /**
     * Climbs all the way to the root and keeps the last OL or UL seen, so the model covers the
     * outermost list. Example: an item in a ul nested in an ol yields the ol. Logs and returns
     * null when no list encloses the element.
     */
    private static ListModel buildModelFromElement(Element list, final DocumentModifier documentModifier) throws BadLocationException, IOException {
        Element lastListFound = null;
        while(list != null) {
            if(isListElement(list)) {
                lastListFound = list;
            }
            list = list.getParentElement();
        }
        if (lastListFound != null){
            return new ListModel(lastListFound, documentModifier);
        }
        else {
            log.error("Failed to find list element from selection.");
        }
        return null;
    }

    /**
     * Only OL and UL count as list elements; LI and null give false.
     */
    public static boolean isListElement(Element el) {
        if (el != null){
            final Object name = el.getAttributes().getAttribute(AttributeSet.NameAttribute);
            if (name == HTML.Tag.OL ||
                    name == HTML.Tag.UL){
                return true;
            }
        }
        return false;
    }
}
