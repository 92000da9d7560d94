package com.lorvoria.editlive.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;

import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;

/**
 * Questions about the elements of an HTML document: their tags, their place among ancestors and
 * siblings, and the tables and custom tags they belong to. The callers know several of these under
 * more than one name.
 */
public final class EditLiveUtils {

    private EditLiveUtils() {
    }

    /** Accepts every element. */
    public static final Function<Element, Boolean> ACCEPT_ALL = new Function<Element, Boolean>() {
        public Boolean apply(final Element element) {
            return Boolean.TRUE;
        }
    };

    // Tags

    /**
     * The tag that names the attributes, or null when they name none.
     */
    public static HTML.Tag tagOf(final AttributeSet attributes) {
        final Object name = attributes == null ? null : attributes.getAttribute(AttributeSet.NameAttribute);
        return name instanceof HTML.Tag ? (HTML.Tag)name : null;
    }

    public static HTML.Tag tagOf(final Element element) {
        return element == null ? null : tagOf(element.getAttributes());
    }

    public static HTML.Tag getTag(final Element element) {
        return tagOf(element);
    }

    public static HTML.Tag getTag(final AttributeSet attributes) {
        return tagOf(attributes);
    }

    public static HTML.Tag tagOfElement(final Element element) {
        return tagOf(element);
    }

    public static HTML.Tag getTagOf(final Element element) {
        return tagOf(element);
    }

    public static HTML.Tag getHtmlTag(final Element element) {
        return tagOf(element);
    }

    public static HTML.Tag getElementTag(final Element element) {
        return tagOf(element);
    }

    public static HTML.Tag getNameTag(final AttributeSet attributes) {
        return tagOf(attributes);
    }

    public static boolean hasTag(final Element element, final HTML.Tag tag) {
        return tagOf(element) == tag;
    }

    /**
     * True for a tag that HTML does not define: a tag the parser did not know, or one the editor
     * registered itself.
     */
    public static boolean isCustomTag(final HTML.Tag tag) {
        return tag != null && HTML.getTag(tag.toString()) != tag;
    }

    public static boolean isCustomTag(final Element element) {
        return isCustomTag(tagOf(element));
    }

    public static boolean isCustomElement(final Element element) {
        return isCustomTag(element);
    }

    public static boolean isUnknownCustomTag(final Element element) {
        return tagOf(element) instanceof HTML.UnknownTag;
    }

    /**
     * Custom tags are compared by name, as the parser may have made its own tag object for one.
     */
    public static boolean hasCustomTag(final Element element, final HTML.Tag tag) {
        final HTML.Tag own = tagOf(element);
        return own != null && own.toString().equalsIgnoreCase(tag.toString());
    }

    public static boolean isScriptTag(final Element element) {
        return tagOf(element) == HTML.Tag.SCRIPT;
    }

    public static boolean isLineBreak(final HTML.Tag tag) {
        return tag == HTML.Tag.BR;
    }

    public static boolean isBlockTag(final HTML.Tag tag) {
        return tag != null && tag.isBlock();
    }

    public static boolean isBlock(final HTML.Tag tag) {
        return isBlockTag(tag);
    }

    public static boolean isBlockElement(final Element element) {
        return isBlockTag(tagOf(element));
    }

    public static boolean isCellTag(final HTML.Tag tag) {
        return tag == HTML.Tag.TD || tag == HTML.Tag.TH;
    }

    public static Function<HTML.Tag, Boolean> tagIn(final HTML.Tag... tags) {
        return new Function<HTML.Tag, Boolean>() {
            public Boolean apply(final HTML.Tag tag) {
                for(final HTML.Tag each : tags) {
                    if(each == tag) {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            }
        };
    }

    /**
     * Elements that the caret selects whole: images, rules, objects, form controls and custom tags.
     */
    public static boolean isSelectableElement(final Element element) {
        final HTML.Tag tag = tagOf(element);
        return tag == HTML.Tag.IMG || tag == HTML.Tag.HR || tag == HTML.Tag.OBJECT || tag == HTML.Tag.APPLET
            || tag == HTML.Tag.INPUT || tag == HTML.Tag.SELECT || tag == HTML.Tag.TEXTAREA || isCustomTag(tag);
    }

    // Attributes

    public static Option2<Object> getAttributeOption(final Element element, final Object key) {
        return Option2.ofNullable(element.getAttributes().getAttribute(key));
    }

    /**
     * The attribute read as a whole number, or -1 when it is missing or not a number.
     */
    public static int getAttributeAsInt(final Element element, final HTML.Attribute attribute) {
        final Object value = element.getAttributes().getAttribute(attribute);
        if(value == null) {
            return -1;
        }
        try {
            return Integer.parseInt(value.toString().trim());
        }
        catch(NumberFormatException e) {
            return -1;
        }
    }

    public static Option2<Element> asOption(final Element element) {
        return Option2.ofNullable(element);
    }

    // Ancestors and siblings

    /**
     * The element itself or its nearest ancestor with the tag, or null.
     */
    public static Element findAncestor(final HTML.Tag tag, final Element element) {
        for(Element e = element; e != null; e = e.getParentElement()) {
            if(tagOf(e) == tag) {
                return e;
            }
        }
        return null;
    }

    /**
     * The element itself or its nearest ancestor that the predicate accepts, or null.
     */
    public static Element findAncestor(final Element element, final Function<Element, Boolean> predicate) {
        for(Element e = element; e != null; e = e.getParentElement()) {
            if(predicate.apply(e).booleanValue()) {
                return e;
            }
        }
        return null;
    }

    public static Element getAncestorWithTag(final HTML.Tag tag, final Element element) {
        return findAncestor(tag, element);
    }

    public static Element findEnclosing(final HTML.Tag tag, final Element element) {
        return findAncestor(tag, element);
    }

    public static Element commonAncestor(final Element a, final Element b) {
        for(Element x = a; x != null; x = x.getParentElement()) {
            for(Element y = b; y != null; y = y.getParentElement()) {
                if(x == y) {
                    return x;
                }
            }
        }
        return null;
    }

    public static int getIndexInParent(final Element element) {
        final Element parent = element.getParentElement();
        if(parent != null) {
            for(int i = 0; i < parent.getElementCount(); i++) {
                if(parent.getElement(i) == element) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int indexInParent(final Element element) {
        return getIndexInParent(element);
    }

    public static int indexOfChild(final Element element) {
        return getIndexInParent(element);
    }

    public static Element getPreviousSibling(final Element element) {
        final int index = getIndexInParent(element);
        return index > 0 ? element.getParentElement().getElement(index - 1) : null;
    }

    /**
     * The place of the element in a walk of its whole document, the root being 0, or -1.
     */
    public static int getDocumentIndex(final Element element) {
        final ElementIterator it = new ElementIterator(element.getDocument());
        int index = 0;
        for(Element e = it.first(); e != null; e = it.next(), index++) {
            if(e == element) {
                return index;
            }
        }
        return -1;
    }

    public static Element insertionParent(final Element element) {
        return element.getParentElement();
    }

    /**
     * The nearest block that holds the element: a paragraph the parser implied stands for its
     * parent.
     */
    public static Element getHtmlParagraph(final Element element) {
        for(Element e = element; e != null; e = e.getParentElement()) {
            final HTML.Tag tag = tagOf(e);
            if(tag != null && tag != HTML.Tag.IMPLIED && tag != HTML.Tag.CONTENT && tag.isBlock()) {
                return e;
            }
        }
        return element;
    }

    /**
     * The element a position resolves to; null stays null.
     */
    public static Element resolveElement(final Element element) {
        return element;
    }

    // Tables

    public static boolean isTable(final Element element) {
        return hasTag(element, HTML.Tag.TABLE);
    }

    public static boolean isTableRow(final Element element) {
        return hasTag(element, HTML.Tag.TR);
    }

    public static boolean isTableCell(final Element element) {
        return isCellTag(tagOf(element));
    }

    public static boolean isCell(final Element element) {
        return isTableCell(element);
    }

    public static Element getTable(final Element element) {
        return findAncestor(HTML.Tag.TABLE, element);
    }

    public static Element getTableRoot(final Element element) {
        return getTable(element);
    }

    public static Element getTableAncestor(final Element element) {
        return getTable(element);
    }

    /**
     * The cell that holds the element, or null outside a table.
     */
    public static Element getTableCell(final Element element) {
        for(Element e = element; e != null; e = e.getParentElement()) {
            if(isTableCell(e)) {
                return e;
            }
        }
        return null;
    }

    public static Element getCell(final Element element) {
        return getTableCell(element);
    }

    public static Element getEnclosingCell(final Element element) {
        return getTableCell(element);
    }

    public static Element getTableCellAncestor(final Element element) {
        return getTableCell(element);
    }

    public static Option2<Element> findTableCell(final Element element) {
        return Option2.ofNullable(getTableCell(element));
    }

    /**
     * The row that holds the element, or for a table its first row; null when there is none.
     */
    public static Element getRow(final Element element) {
        final Element row = findAncestor(HTML.Tag.TR, element);
        return row != null ? row : findElement(HTML.Tag.TR, element);
    }

    /**
     * The cell after this one in its row, else the first cell of the next row of the same table;
     * null after the last cell.
     */
    public static Element getNextCell(final Element cell) {
        final Element row = cell.getParentElement();
        for(int i = getIndexInParent(cell) + 1; i < row.getElementCount(); i++) {
            if(isTableCell(row.getElement(i))) {
                return row.getElement(i);
            }
        }
        final Element rows = row.getParentElement();
        for(int r = getIndexInParent(row) + 1; rows != null && r < rows.getElementCount(); r++) {
            final Element next = rows.getElement(r);
            for(int i = 0; i < next.getElementCount(); i++) {
                if(isTableCell(next.getElement(i))) {
                    return next.getElement(i);
                }
            }
        }
        return null;
    }

    // Searching

    public static Element getRootElement(final Document document) {
        return document.getDefaultRootElement();
    }

    public static Element getBodyElement(final Document document) {
        return findElement(HTML.Tag.BODY, document.getDefaultRootElement());
    }

    /**
     * The first element with the tag in a walk from root, root included, or null.
     */
    public static Element findElement(final HTML.Tag tag, final Element root) {
        final List<Element> found = findElements(root, new Function<Element, Boolean>() {
            public Boolean apply(final Element element) {
                return Boolean.valueOf(tagOf(element) == tag);
            }
        });
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The element with the tag that holds the start of the selection, or null.
     */
    public static Element findElement(final JTextComponent pane, final HTML.Tag tag) {
        final Document document = pane.getDocument();
        Element e = document.getDefaultRootElement();
        final int offset = pane.getSelectionStart();
        while(!e.isLeaf()) {
            e = e.getElement(Math.max(0, e.getElementIndex(offset)));
        }
        return findAncestor(tag, e);
    }

    public static Element findTagElement(final JTextComponent pane, final HTML.Tag tag) {
        return findElement(pane, tag);
    }

    public static Element getFirstChildElementByTag(final HTML.Tag tag, final Element parent) {
        for(int i = 0; i < parent.getElementCount(); i++) {
            if(tagOf(parent.getElement(i)) == tag) {
                return parent.getElement(i);
            }
        }
        return null;
    }

    /**
     * The element and its descendants that the predicate accepts, in document order.
     */
    public static List<Element> findElements(final Element root, final Function<Element, Boolean> predicate) {
        final List<Element> found = new ArrayList<Element>();
        final ElementIterator it = new ElementIterator(root);
        for(Element e = it.first(); e != null; e = it.next()) {
            if(predicate.apply(e).booleanValue()) {
                found.add(e);
            }
        }
        return found;
    }

    public static boolean idExists(final String id, final Document document) {
        return hasAttributeValue(document, HTML.Attribute.ID, id);
    }

    /**
     * True when an anchor name or an id of the document is the given name.
     */
    public static boolean isNameInUse(final String name, final Document document) {
        return hasAttributeValue(document, HTML.Attribute.NAME, name) || idExists(name, document);
    }

    private static boolean hasAttributeValue(final Document document, final HTML.Attribute attribute, final String value) {
        final ElementIterator it = new ElementIterator(document);
        for(Element e = it.first(); e != null; e = it.next()) {
            if(value.equals(e.getAttributes().getAttribute(attribute))) {
                return true;
            }
            // Anchors keep their attributes in a set under the A tag on the text they mark.
            final Object anchor = e.getAttributes().getAttribute(HTML.Tag.A);
            if(anchor instanceof AttributeSet && value.equals(((AttributeSet)anchor).getAttribute(attribute))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the element holds no text but white space.
     */
    public static boolean isEmpty(final Element element) {
        try {
            final int start = element.getStartOffset();
            return element.getDocument().getText(start, element.getEndOffset() - start).trim().length() == 0;
        }
        catch(BadLocationException e) {
            return true;
        }
    }

    public static <T> void forEach(final Collection<? extends T> items, final Consumer<? super T> consumer) {
        for(final T item : items) {
            consumer.perform(item);
        }
    }
}
