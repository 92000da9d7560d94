package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.LorvoriaStyleSheet;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactoryHelper;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactoryHelper;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.parser.ETag;
import com.lorvoria.editlive.java2.editor.styles.TagStyleTypes;
import com.lorvoria.editlive.java2.editor.table.TableProperties;
import com.lorvoria.editlive.java2.editor.table.model.ElementTableModel;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.functional.closures.Effect1;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Maybe;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Some static methods to assist with Element related operations
 */
public class ElementUtils {

    private static final Log LOG = LogFactory.getLog(ElementUtils.class);
    private static final AttributeSetFactoryHelper ASF_HELPER = new DefaultAttributeSetFactoryHelper();
    private static final AttributeSetFactory ASF = new DefaultAttributeSetFactory();
    /**
     * These two sets are shared by every call to convertParagraphToImplied and
     * convertImpliedToParagraph, so anything added to them changes every later conversion.
     */
    private static final MutableAttributeSet _toImplied = ASF.ordered();
    private static final MutableAttributeSet _toParagraph = ASF.ordered();

    private ElementUtils() { }

    /**
     * Determines the depth of from parent to child.
     * @param parent The parent element.
     * @param child  The child element.
     * @return the depth, or 0.
     */
    public static int getDepthBetween(Element parent, Element child) {

        // walk down from parent towards child, counting the levels
        int depth = 0;
        // The loop follows the child's start offset down one level per step, so the child must lie
        // on that path below parent; parent == child gives 0, and body -> p -> leaf content gives
        // 2.
        for (Element curr = parent; curr != child; depth++, curr = curr.getElement(curr.getElementIndex(child.getStartOffset())))
        {
            // the loop header does all the work
        }

        return depth;
    }

    /**
     * Return the child element at offset
     * @param e The element to asses.
     * @param offset The child sought for.
     * @return The child element at offset, or null if there is none at offset.
     */
    public static Element getChildAtOffset(Element e, int offset) {
        // Swing leaf elements return -1 here, so a leaf yields null.
        int index = e.getElementIndex(offset);
        if(index == -1) {
            return null;
        }
        return e.getElement(index);
    }

    /**
     * Returns the body element
     * @param doc document The document to search
     * @return the body element
     */
    public static Element getBodyElement(Document doc) {
        // BODY is found only as a direct child of the root; otherwise the result is null.
        Element root = doc.getDefaultRootElement();

        return getElementByTag(HTML.Tag.BODY, root);
    }

    /**
     * Returns the index of the element in its parent.
     *
     * @param element (Element) to find the index for
     * @return (int) the index of element in its Element parent, or -1 if not found
     */
    public static int getIndexInParent(Element element) {
        Element parent = element.getParentElement();

        if (parent != null) {
            // Children are compared by identity; -1 means no parent or an element no longer listed
            // among its parent's children.
            int listOffset = -1;

            for (int i = 0; i < parent.getElementCount(); i++) {
                if (parent.getElement(i) == element) {
                    listOffset = i;
                    break;
                }
            }

            return listOffset;
        } else {
            return -1;
        }
    }

    /**
     * Finds an Element with tag type HTML.Tag "tag" within Element "parent".
     *
     * @param tag The HTML.Tag of the element to find
     * @param parent The element whose direct children are searched
     * @return Element of type HTML.Tag
     */
    public static Element getElementByTag(HTML.Tag tag, Element parent) {
        Element retEl = null;

        // Only direct children are searched and the first match wins; null when none match.
        for (int i = 0; i < parent.getElementCount(); i++) {
            if (childHasTag(parent, i, tag)) {
                retEl = parent.getElement(i);

                break;
            }
        }

        return retEl;
    }

    /**
     * Finds an Element with tag type HTML.Tag "tag" within an element "parent". It will find the last element
     * of the given type if there is more than 1 of that type of element in list that we check.
     *
     * @param tag The HTML.Tag of the element to find
     * @param parent The element whose direct children are searched
     * @return Element of type HTML.Tag
     */
    public static Element getLastElementByTag(HTML.Tag tag, Element parent) {
        Element retEl = null;

        // Scanning from the end makes the last matching direct child win; null when none match.
        for (int i = parent.getElementCount() - 1; i >= 0; i--) {
            if (childHasTag(parent, i, tag)) {
                retEl = parent.getElement(i);

                break;
            }
        }

        return retEl;
    }

    private static boolean childHasTag(Element parent, int i, HTML.Tag tag) {
        Element child = parent.getElement(i);
        return getTag(child) == tag;
    }

    public static HTML.Tag getTag(Element el) {
        if (el != null && el.getAttributes() !=null ) {
            return getTag(el.getAttributes());
        } else {
            return null;
        }
    }

    public static HTML.Tag getTag(AttributeSet attributes) {
        if (attributes == null) { return null; }
        Object attribute = attributes.getAttribute(AttributeSet.NameAttribute);
        if (attribute == null) {
            return null;
        } else if (attribute instanceof HTML.Tag) {
            return (HTML.Tag) attribute;
        } else if ("content".equals(attribute)) {
            return HTML.Tag.CONTENT;
        } else {
            String attString = String.valueOf(attribute);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Invalid Element passed to getTag: " + attString + ".  Assuming inline non-empty tag");
            }
            // Any other name becomes an ETag built as inline and non-empty, so getTag only returns
            // null when there is no name at all.
            return ETag.getETag(attString, false, false);
        }
    }


    /**
     * Extract the closest ancestor, inclusive, of tag type "tag" from the given element.
     * @param tag the type of {@link HTML.Tag} to look for
     * @param e start
     * @return an ancestor of type tag or null if there are no ancestors of that type
     */
    public static Element getAncestorWithTag(HTML.Tag tag, Element e) {
        Element el = e;

        // Inclusive: e itself is returned when it has the tag, and null when no ancestor has it.
        for (; el != null && getTag(el) != tag; el = el.getParentElement()) {}

        return el;
    }

    public static Element getAncestorNotImplied(Element el) {
        // Climbs past IMPLIED wrappers; a non-implied el is returned unchanged and null comes back
        // only if every ancestor is implied.
        for (; el != null && getTag(el) == HTML.Tag.IMPLIED; el = el.getParentElement());
        return el;
    }



    /**
     * Walk up the Element tree, starting at e itself, until we find a table cell or null.
     *
     * @param e start element
     *
     * @return the first Element that has table cellness
     */
    public static Element getTableCellAncestor(Element e) {
        Element el = e;

        // Inclusive: a TD or TH passed in is returned itself.
        for (; el != null && !ElementUtils.isATableCell(el); el = el.getParentElement()) {}

        return el;
    }


    /**
     * Whether an element is a custom tag in an <img> tag.
     * @param element the element to be checked
     * @return whether the element is s custom tag
     */
    public static boolean isUnknownCustomTag(Element element) {
        // A custom tag is carried as an IMG element with the "iseljcustomtag" attribute set.
        return getTag(element) == HTML.Tag.IMG &&
            element.getAttributes().getAttribute("iseljcustomtag") != null;
    }

    public static boolean isCollapsedCustomTag(AttributeSet child, Map map) {
        HTML.Tag childTag = getTag(child);
        return isCollapsedCustomTag(map, childTag);
    }

    public static boolean isCollapsedCustomTag(Element child, Map map) {
        HTML.Tag childTag = getTag(child);
        return isCollapsedCustomTag(map, childTag);
    }

    private static boolean isCollapsedCustomTag(Map map, HTML.Tag childTag) {
        boolean r = false;

        // Only ETag names are looked up in the map, so standard HTML tags always give false.
        if (childTag instanceof ETag) {
            CustomTagData tagData = (CustomTagData)map.get(childTag);
            // type 3 marks a collapsed custom tag
            if (tagData != null && tagData.getType() == CustomTagData.COLLAPSABLE) {
                r = true;
            }
        }

        return r;
    }

    /**
     * Whether an element is a script custom tag
     * @param el element to check
     * @return Whether an element is a script tag, false otherwise
     */
    public static boolean isScriptTag(Element el) {
        // A script custom tag is an unknown custom tag whose SRC attribute holds the string
        // "script".
        return isUnknownCustomTag(el)
            && "script".equals(el.getAttributes().getAttribute(HTML.Attribute.SRC));
    }

    /**
     * Whether an Element's tag is always empty, as in, is an IMG tag or a BR tag or similar.
     * @param element The Element to test
     * @return Whether the element is, like me, empty.
     */
    public static boolean isEmptyTag(Element element) {
        return isEmptyTag(getTag(element));
    }

    /**
     * Whether an Tag is always empty, as in, is an IMG tag or a BR tag or similar.
     * @param name The Tag to test
     * @return Whether the element is, like me, always empty.
     */
    public static boolean isEmptyTag(HTML.Tag name) {
        boolean isEmpty = false;
        if (name != null) {
            // An ETag reports its own emptiness; standard tags use the fixed list below, and a
            // null tag counts as not empty.
            if (name instanceof ETag) {
                isEmpty = ((ETag)name).isEmpty();
            } else if (name == HTML.Tag.IMG
                || name == HTML.Tag.APPLET
                || name == HTML.Tag.OBJECT
                || name == HTML.Tag.COMMENT
                || name == HTML.Tag.HR
                || name == HTML.Tag.INPUT
                || name == HTML.Tag.OPTION
                || name == HTML.Tag.SELECT
                || name == HTML.Tag.TEXTAREA
                || name == HTML.Tag.BR)
            {
                isEmpty = true;
            }
        }
        return isEmpty;
    }

    /**
     * Whether an element is a Heading
     * @param el element to check
     * @return {@code true} if the el is a Heading or {@code false} if not
     */
    public static boolean isHeading(Element el) {
        HTML.Tag name = ElementUtils.getTag(el);
        return isHeading(name);
    }
    /**
     * Whether a tag is a Heading
     * @param name Tag to check
     * @return {@code true} if the name is a Heading or {@code false} if not
     */
    public static boolean isHeading(HTML.Tag name) {
        return name == HTML.Tag.H1
        || name == HTML.Tag.H2
        || name == HTML.Tag.H3
        || name == HTML.Tag.H4
        || name == HTML.Tag.H5
        || name == HTML.Tag.H6;
    }

    /**
     * Tests that this element is of Table Structure - i.e. TD, TH, TR or TABLE.
     * @param selection The element under test
     * @return Whether the element is of Table structure.
     */
    public static boolean isTableStructureElement (Element selection) {
        HTML.Tag name = ElementUtils.getTag(selection);
        return name == HTML.Tag.TD
               || name == HTML.Tag.TH
               || name == HTML.Tag.TR
               || name == HTML.Tag.TABLE;
    }

    public static boolean isATableCell(Element selection) {
        HTML.Tag name = ElementUtils.getTag(selection);
        return isATableCell(name);
    }

    public static boolean isATableCell(HTML.Tag name) {
        return  (name == HTML.Tag.TD || name == HTML.Tag.TH);
    }

    public static boolean isATableRow(Element elem) {
        return isATableRow(ElementUtils.getTag(elem));
    }

    public static boolean isATableRow(HTML.Tag name) {
        return name == HTML.Tag.TR;
    }

    public static boolean isATable(HTML.Tag name) {
        return name == HTML.Tag.TABLE;
    }

    public static boolean isATable(Element elem) {
        return isATable(ElementUtils.getTag(elem));
    }

    /**
     * Can this type of element accept a paragraph?
     * @param parentName the type of the containing element
     * @return whether or not this element can contain a paragraph
     */
    public static boolean canContainParagraphs(HTML.Tag parentName) {
        return parentName == HTML.Tag.BODY
            || parentName == HTML.Tag.DIV
            || parentName == HTML.Tag.FORM
            || isATableCell(parentName)
            || parentName == HTML.Tag.BLOCKQUOTE
            || parentName == HTML.Tag.LI;
    }

    /**
     * Find the deepest common parent of two elements.
     * @param e first element to inspect
     * @param e2 second element to inspect
     * @return the common parent, or null if none exists
     */
    public static Element getCommonParent(Element e, Element e2) {
        Element el = e;
        Element el2 = e2;
        Set parents = new HashSet();

        // Neither element itself is put in the set or tested, so when e2 is the parent of e the
        // result is e2's own parent; siblings give their shared parent, and null means no shared
        // ancestor.
        for (; (el = el.getParentElement()) != null;) {
            parents.add(el);
        }
        for (; (el2 = el2.getParentElement()) != null;) {
            if (parents.contains(el2)) {
                return el2;
            }
        }

        return null;
    }

    /**
     * Are two elements sharing the same parent element and abutting one another end to end?
     *
     * @param leftChildElement left element to test
     * @param rightChildElement right element to test
     * @return true if they are adjacent as described above, otherwise false
     */
    public static boolean areAdjacentElements(Element leftChildElement, Element rightChildElement) {
        // Offsets are compared in both directions, so argument order does not matter; an end
        // offset is exclusive, so abutting elements have one's end equal to the other's start.
        return (leftChildElement.getParentElement()
            == rightChildElement.getParentElement())
            && ((leftChildElement.getStartOffset()
                == rightChildElement.getEndOffset())
                || (rightChildElement.getStartOffset()
                    == leftChildElement.getEndOffset()));
    }


    /**
     * Walk up the Element tree, starting at e itself, until we find a List Element or null.
     *
     * @param e start element
     * @return the nearest List Element, or null if no such element exists.
     */
    public static Element getListElementAncestor(Element e) {
        Element el = e;

        for (; el != null && !ListActions.isListElement(el); el = el.getParentElement()) {}

        return el;
    }

    /** This method handles getting the element at the correct depth for a given offset
     * @param document the document to walk
     * @param offset the offset to walk from
     * @param depth the depth of element to get
     * @return the parent element at depth depth
     */
    public static Element getElementAtDepth(HTMLDocument document, int offset, int depth) {
        // Starts at the leaf at offset and climbs depth parents; depth 0 gives the leaf itself.
        Element el = document.getCharacterElement(offset);

        for (int i = 0; i < depth; i++) {
            el = el.getParentElement();
        }

        return el;
    }

    /**
     * Get the depth of an element above the character element at its start offset
     * @param element the element to inspect
     * @return the number of parent-hops between the element and that character element
     */
    public static int getDepthFromContent(Element element) {

        // Leaves return 0 at once; for a branch, getElementAtDepth(doc, element.getStartOffset(),
        // result) leads back to element, and the document must be an HTMLDocument.
        if (element.isLeaf()) {
            return 0;
        }

        final HTMLDocument doc = (HTMLDocument) element.getDocument();
        return ElementUtils.getDepthBetween(element, doc.getCharacterElement(element.getStartOffset()));
    }

    /**
     * Is paragraph an implied tag?
     * @param paragraph candidate
     * @return true if it is an HTML.Tag.IMPLIED
     */
    public static boolean isImpliedP(Element paragraph) {
        return getTag(paragraph) == HTML.Tag.IMPLIED;
    }

    /**
     * Is paragraph an implied tag that is not a lone HR?
     * @param paragraph candidate
     * @return true if it is an HTML.Tag.IMPLIED and does not contain a single HR only
     */
    public static boolean isImpliedNotHR(Element paragraph) {
        return isImpliedP(paragraph) && !isHR(paragraph);
    }

    /**
     * Is paragraph an implied tag containing a lone HR?
     * @param paragraph candidate
     * @return true if it is an HTML.Tag.IMPLIED and contains a single HR only
     */
    public static boolean isImpliedHR(Element paragraph) {
        return isImpliedP(paragraph) && isHR(paragraph);
    }

    /**
     * Does paragraph contain a single HR only?
     * @param paragraph candidate
     * @return true if its only child is an HR
     */
    public static boolean isHR(Element paragraph) {
        // Exactly one child, and that child an HR; an HR with any sibling does not count.
        return (paragraph.getElementCount() == 1
            && getTag(paragraph.getElement(0)) == HTML.Tag.HR);
    }

    /**
     * Is paragraph the child of a definition description?
     * @param paragraph candidate
     * @return true if its parent is a DD
     */
    public static boolean isDefinitionList(Element paragraph) {
        return getTag(paragraph.getParentElement()) == HTML.Tag.DD;
    }


    /**
     * Converts the content of a PRE element into an inline tag (a {@code <span>} unless added names one),
     * joining its lines with {@code <br>}.
     * @param doc The document containing the PRE element
     * @param added The set of attributes to apply
     * @param preElement The PRE element
     * @return The String representation of the element
     */
    public static String convertPreToContent(HTMLDocument doc, AttributeSet added, Element preElement) throws IOException, BadLocationException {
        StringBuffer buf = new StringBuffer();
        HTML.Tag tagName = getTag(added);
        if (tagName == null) {
            tagName = HTML.Tag.SPAN;
        }
        String tag = "<" + tagName;
        // Only the CLASS attribute of added is written into the opening tag; with class "x" it is
        // <span class="x">.
        tag += added.isDefined(HTML.Attribute.CLASS) ? " class=\"" + added.getAttribute(HTML.Attribute.CLASS) + "\">" : ">";

        for (int i = 0; i < preElement.getElementCount(); i++) {
            Element child = preElement.getElement(i);
            String content = LorvoriaHTMLWriter.getOuterHTML(doc, child);
            // A child whose outer HTML is exactly "<br>" is dropped unless nothing has been
            // written yet, because the loop adds its own "<br>" between non-empty pieces; children
            // "a", "<br>", "b" give "<span>a<br>b</span>".
            if (!content.equals("<br>") || buf.length() == 0) {
                if (buf.length() > 0 && content.length() > 0) {
                    buf.append("<br>");
                }
                buf.append(content);
            }
        }
        // The opening tag goes in front only after the loop, so the buf.length() checks above see
        // the content alone.
        buf.insert(0, tag).append("</").append(tagName).append('>');
        return buf.toString();
    }

    /**
     * Get a collection of the direct children of type "elemType" from currEl.
     *
     * @param  currEl the element whose children are searched
     * @param  elemType the HTML.Tag type of the children to collect
     * @return Collection of the children of currEl with tag elemType
     */
    public static Collection getChildrenOfTypeFromParent(Element currEl, HTML.Tag elemType) {
        // The result is a HashSet, so the children come back in no defined order.
        Collection children = new HashSet();
        Element curr;
        for (int currElementIndex = 0; currElementIndex < currEl.getElementCount(); currElementIndex++) {
            curr = currEl.getElement(currElementIndex);
            if (( curr != null) && (getTag(curr) == elemType)) {
                children.add(curr);
            }
        }
        return children;
    }




    /**
     * Finds the styled attribute value for a StyleConstant
     * @param styleConstant Name of the attribute
     * @param htmlPane The HTMLPane that is the doc
     * @param currEl the element to start looking from
     *
     * @return value for the styledAttribute
     */
    public static Object getStyledAttribute(Object styleConstant, HTMLPane htmlPane, Element currEl) {
        LorvoriaHTMLDocument doc = (LorvoriaHTMLDocument) htmlPane.getDocument();
        LorvoriaStyleSheet styleSheet = (LorvoriaStyleSheet) doc.getStyleSheet();
        AttributeSet styleAttributes = styleSheet.getStyleAttributesFor(currEl);

        // When the stylesheet finds nothing for currEl, a temporary run element with the pane's
        // input attributes over the same range is queried instead; it only feeds the lookup and is
        // not added to the element tree.
        if(styleAttributes.getAttributeCount() == 0) {
            // The temporary element is built while the document is locked, and the finally
            // releases the lock even if construction or the lookup throws.
            doc.lockDocument();
            try {
                Element tempEl = doc.new RunElement(currEl.getParentElement(), htmlPane.getInputAttributes(), currEl.getStartOffset(), currEl.getEndOffset());
                styleAttributes = styleSheet.getStyleAttributesFor(tempEl);
            } finally {
                doc.unlockDocument();
            }
        }
        return styleAttributes.getAttribute(styleConstant);
    }

    /**
     * Find the first ancestor of e which is of HTML.Tag.DIV, or
     * HTML.Tag.BODY, or which has table cell-ness (i.e. is TD or TH).
     *
     * @param e the Element to find from
     * @return the closest ancestor of e with one of the above types.
     **/
    public static Element getDivInsertionAncestor(Element e) {
        Element el = e;
        // The search starts at e's parent, so e is never returned even if it is a DIV, BODY or
        // cell.
        for (el = el.getParentElement(); el != null && !isDivInsertionTarget(getTag(el)); el = el.getParentElement()) {}

        return el;
    }

    /**
     * Is tag the right thing to caputre when hunting for a DIV insertion point?
     * @param tag tag to be tested
     * @return whether it is
     */
    private static boolean isDivInsertionTarget(HTML.Tag tag) {
        return     tag == HTML.Tag.DIV
                || tag == HTML.Tag.BODY
                || isATableCell(tag);
    }

    /**
     * WARNING: Elements are lazy creatures, after edits they
     * may no-longer be valid until the next getElement()
     * of their parent is fired.
     * @param el the element to find the sibling for
     * @return the sibling, or el if el has no previous sibling
     */
    public static Element getPreviousSibling(Element el) {
        Element parent = el.getParentElement();
        // Returns el itself when it is the first child or is not found among its parent's
        // children, where index -1 becomes -2; the parent must not be null.
        int i = ElementUtils.getIndexInParent(el) - 1;
        if (parent.getElementCount() > 1 && i >= 0) {
            return parent.getElement(i);
        } else {
            return el;
        }
    }

    /**
     * Walk up the tree, starting at startEl itself, looking for the first element which is a table
     * @param startEl the element to start from
     * @return the table ancestor, or null if there is none
     */
    public static Element getTableAncestor(Element startEl) {
        Element parentEl;
        // Inclusive like the other ancestor walks: a TABLE passed in is returned itself.
        for (parentEl = startEl; (parentEl != null && getTag(parentEl) != HTML.Tag.TABLE); parentEl = parentEl.getParentElement()) {}

        return parentEl;
    }

    public static Element getAncestorDivOrTable(Element startEl) {
        return ElementUtils.getAncestorOfTypeOrType(startEl, HTML.Tag.DIV, HTML.Tag.TABLE);
    }

    public static Element getAncestorTableOrBody(Element startEl) {
        return ElementUtils.getAncestorOfTypeOrType(startEl, HTML.Tag.BODY, HTML.Tag.TABLE);
    }

    private static Element getAncestorOfTypeOrType(Element startEl, HTML.Tag type1, HTML.Tag type2) {
        Element el = startEl;
        // Inclusive: startEl is returned if it already has either tag, and null when no ancestor
        // does.
        while((el != null) && (getTag(el) != type1) && (getTag(el) != type2)) {
           el = el.getParentElement();
        }
        return el;
    }

    /**
     * Returns -1 when the attribute is absent; a value such as "50%" throws NumberFormatException.
     */
    public static int getAttributeAsInt(Element imgElem, HTML.Attribute intAttribute) throws NumberFormatException {
        AttributeSet attributes = imgElem.getAttributes();
        if(attributes.isDefined(intAttribute)) {
            String attributeValue = (String) attributes.getAttribute(intAttribute);
            return Integer.parseInt(attributeValue);
        } else {
            return -1;
        }
    }

    /**
     * This checks to see whether an id exists along any of the current elements attribute sets
     * @param id The candidate id for an element
     * @param document the prospective document
     * @return true if the id is already in use, false otherwise
     */
    public static boolean idAlreadyExistsInDocument(String id, Document document) {
        Element root = document.getDefaultRootElement();
        // As in getBodyElement, a body that is not a direct child of the root is not found and the
        // result is false.
        Element body = ElementUtils.getElementByTag(HTML.Tag.BODY, root);
        if(body != null) {
            // The iterator walks the body subtree depth first, body included, and the loop ends
            // when current() is null.
            ElementIterator iter = new ElementIterator(body);
            Element node = iter.first();
            while(iter.current() != null) {
                if(idAlreadyExistsInElementsTags(id, node)) {
                    return true;
                }
                node = iter.next();
            }
        }
        return false;
    }

    private static boolean idAlreadyExistsInElementsTags(String id, Element node) {
        AttributeSet attr = node.getAttributes();
        // Content elements keep inline tags as attributes keyed by HTML.Tag, so an id can sit
        // inside one of those nested sets as well as on the element's own attributes.
        if(isContentElement(attr) && idAlreadyExistsInContentElement(id, attr)) {
            return true;
        } else {
            if(id.equals(attr.getAttribute(HTML.Attribute.ID))) {
                return true;
            }
        }
        return false;
    }

    private static boolean idAlreadyExistsInContentElement(String id, AttributeSet attr) {
        final Enumeration keys = attr.getAttributeNames();
        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if(key instanceof HTML.Tag) {
                // The value stored under an HTML.Tag key is expected to be an AttributeSet.
                AttributeSet elementAttributes = (AttributeSet) attr.getAttribute(key);
                if(id.equals(elementAttributes.getAttribute(HTML.Attribute.ID))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This will gather cells from a list of Selections.
     * @param selectedCells the selected tables, rows, cells or elements inside cells
     * @return the table cells covered by the selection
     */
    public static Collection<Element> getCellsFromSelection(List<Element> selectedCells) {
        HTML.Tag tag;
        Element parentCell;
        ElementTableModel model;

        // A HashSet keeps a cell counted once even if the selection holds it directly and also
        // through its row or table.
        Collection<Element> cells = new HashSet<Element>();
        for (Element selectedCell : selectedCells) {
            tag = getTag(selectedCell);
            if (tag == HTML.Tag.TABLE) {
                model = new ElementTableModel(selectedCell);
                cells.addAll(TableProperties.getCellsFromTable(model));
            } else if (tag == HTML.Tag.TR) {
                // TD and TH are gathered in two passes because getChildrenOfTypeFromParent matches
                // a single tag.
                cells.addAll(ElementUtils.getChildrenOfTypeFromParent(selectedCell, HTML.Tag.TD));
                cells.addAll(ElementUtils.getChildrenOfTypeFromParent(selectedCell, HTML.Tag.TH));
            } else if (tag == HTML.Tag.TD || tag == HTML.Tag.TH) {
                cells.add(selectedCell);
            } else
            {
                // Any other element maps to its enclosing cell; elements outside a table add
                // nothing.
                parentCell = ElementUtils.getTableCellAncestor(selectedCell);
                if (parentCell != null) {
                    cells.add(parentCell);
                }
            }
        }
        return cells;
    }

    /**
     * Creates an ordered attribute set holding only the given tag as its name
     * @return the new attribute set
     */
    public static MutableAttributeSet getEmptyAttributeSetForTag(HTML.Tag tag) {
        // The set holds only NameAttribute, mapped to the given tag.
        return ASF_HELPER.ordered(AttributeSet.NameAttribute, tag);
    }

    /**
     * Determines whether the text direction of an element is right to left
     */
    public static boolean isRTL(Element element) {
        return isRTL(element.getAttributes());
    }

    public static boolean isRTL(AttributeSet attributes) {
        // A missing DIR gives false, and the comparison ignores case, so "RTL" counts too.
        return "rtl".equalsIgnoreCase((String) attributes.getAttribute(HTML.Attribute.DIR));
    }

    /**
     * Only elements of type list are allowed to contain "li".  Hence elements of type container.
     * @param el Element to test
     * @return whether the element el is a container of blocks lik "li" or "ul".
     */
    public static boolean isListStructureElement(Element el) {
        HTML.Tag tag = getTag(el);
        return tag == HTML.Tag.LI // It's allowed to contain a block
                || tag == HTML.Tag.UL // It's allowed to contain li.
                || tag == HTML.Tag.OL; // It's allowed to contain li.
    }

    public static boolean isBrTag(Element el) {
        return ElementUtils.getTag(el) == HTML.Tag.BR;
    }

    public static boolean isParentParagraphTag(Element parent) {
        return TagStyleTypes.getElementType(ElementUtils.getTag(parent)) == 0;
    }

    public static void convertParagraphToImplied(LorvoriaHTMLDocument document, Element paragraph) {
        LOG.debug("Converting text to Implied");

        // Uses the shared set filled in the static block below, which names the tag IMPLIED.
        document.setElementAttributes(paragraph, _toImplied, null);
    }

    public static void convertImpliedToParagraph(LorvoriaHTMLDocument document, Element implied) {
        LOG.debug("Converting text to Paragraph");

        document.setElementAttributes(implied, _toParagraph, null);
    }

    static {
        // The static block runs after the field initializers above because static initializers run
        // in textual order, so both sets already exist here; StyleConstants.NameAttribute is the
        // same key as AttributeSet.NameAttribute.
        _toImplied.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
        _toParagraph.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
    }

    /**
     * True when i is the first child or the previous sibling is a DIV or TABLE.
     */
    public static boolean noPreviousP(Element parent, int i) {
        return i == 0 || neighboringTagShouldCauseACollapseP(getTag(parent.getElement(i - 1)));
    }


    public static boolean neighboringTagShouldCauseACollapseP(HTML.Tag neighboringTag) {
        return isTagOneOf(neighboringTag,
                new HTML.Tag[]{
                        HTML.Tag.DIV, HTML.Tag.TABLE
                });
    }

    /**
     * True when i is the last child or the next sibling is a DIV or TABLE.
     */
    public static boolean noSubsequentP(Element parent, int i) {
        return i == parent.getElementCount() - 1 || neighboringTagShouldCauseACollapseP(getTag(
            parent.getElement(i + 1)));
    }

    public static boolean hasWidthDefined(Element element) {
        return hasSizeAttributeDefined(element, CSS.Attribute.WIDTH, HTML.Attribute.WIDTH);
    }

    public static boolean hasHeightDefined(Element element) {
        return hasSizeAttributeDefined(element, CSS.Attribute.HEIGHT, HTML.Attribute.HEIGHT);
    }

    /**
     * Either the CSS or the HTML form counts; isDefined looks only at the element's own
     * attributes, not inherited ones.
     */
    public static boolean hasSizeAttributeDefined(Element element, final Object cssAttribute, final Object htmlAttribute) {
        AttributeSet attributes = element.getAttributes();
        return attributes.isDefined(cssAttribute) || attributes.isDefined(htmlAttribute);
    }

    public static boolean isTag(Element el, HTML.Tag tag) {
        AttributeSet attr = el.getAttributes();
        return isTag(attr, tag);
    }

    public static boolean isContentElement(AttributeSet attr) {
        return isTag(attr, HTML.Tag.CONTENT);
    }

    private static boolean isTag(AttributeSet attr, HTML.Tag tag) {
        return getTag(attr) == tag;
    }

    private static boolean isTagOneOf(HTML.Tag tag, HTML.Tag[] tagList) {
        for (HTML.Tag aTagList : tagList) {
            // The tag must not be null, since equals is called on it.
            if (tag.equals(aTagList)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isParagraphOrHeading(HTML.Tag parentName) {
        return TagStyleTypes.getElementType(parentName) == 0;
    }

    /**
     * Matches elements that are not table structure (TD, TH, TR or TABLE); a null element matches.
     */
    public static final Function<Element, Boolean> nonTableElementMatcher = new Function<Element, Boolean>() {
        public Boolean apply(final Element element) {
            return !isTableStructureElement(element);
        }
    };

    /**
     * Matches list structure elements (LI, UL or OL).
     */
    public static final Function<Element, Boolean> listElementMatcher = new Function<Element, Boolean>() {
        public Boolean apply(final Element element) {
            return isListStructureElement(element);
        }
    };

    /**
     * Breadth first from node, node itself first: a shallower match wins over a deeper one, and at
     * equal depth the earlier child wins.
     */
    public static Maybe<Element> findFirstMatching(final Element node, final Function<Element, Boolean> matcher) {
        Queue<Element> left = new LinkedList<Element>();
        left.add(node);
        while (!left.isEmpty()) {
            Element element = left.remove();
            if (matcher.apply(element)) {
                return Maybe.just(element);
            }
            for (int i = 0; i < element.getElementCount(); ++i) {
                left.add(element.getElement(i));
            }
        }
        return Maybe.nothing();
    }

    /**
     * The first ancestor of child, child itself included, that the matcher accepts.
     */
    public static Maybe<Element> findAncestorMatching(Element child, Function<Element, Boolean> matcher) {
        Element el = child;
        while (el != null && !matcher.apply(el)) {
            el = el.getParentElement();
        }
        return Maybe.fromNullable(el);
    }

    /**
     * As in getTableCellAncestor, the element itself is tested first.
     */
    public static Maybe<Element> findEnclosingCell(Element element) {
        return Maybe.fromNullable(getTableCellAncestor(element));
    }

    /**
     * Matching uses List.contains, so a null tag matches only if null was passed in.
     */
    public static Function<HTML.Tag, Boolean> isAnyOf(final HTML.Tag... tags) {
        return new Function<HTML.Tag, Boolean>() {
            private final List<HTML.Tag> tagList = Arrays.asList(tags);
            public Boolean apply(HTML.Tag tag) {
                return tagList.contains(tag);
            }
        };
    }

    /**
     * Whether the element's own attributes define key or key2.
     */
    public static boolean hasAttributeEither(Element elem, Object key, Object key2) {
        AttributeSet attrs = elem.getAttributes();
        return attrs.isDefined(key) || attrs.isDefined(key2);
    }

    /**
     * True if the element's id starts, in any case, with the custom tag, javascript tag or bookmark
     * prefix.
     */
    public static boolean hasCustomTagId(Element element) {
        Object idAttr = element.getAttributes().getAttribute(HTML.Attribute.ID);
        if (idAttr != null) {
            String idVal = idAttr.toString().toLowerCase();
            return idVal.startsWith("elcustomtag") || idVal.startsWith("eljavascripttag") || idVal.startsWith("elbookmark");
        }
        return false;
    }

    /**
     * The first element from element up whose name equals tagName, ignoring case; null if none.
     */
    public static Element findAncestorNamed(String tagName, Element element) {
        Element el = element;
        while (el != null && !el.getName().equalsIgnoreCase(tagName)) {
            el = el.getParentElement();
        }
        return el;
    }

    public static boolean isSingleCharacter(final Element element) {
        return element.getStartOffset() + 1 == element.getEndOffset();
    }

    /**
     * The next element in the parent's child list. A sole child returns itself; the element must
     * have a parent.
     */
    public static Element getNextSibling(final Element element) {
        Element parent = element.getParentElement();
        final int index = getIndexInParent(element) + 1;
        if (parent.getElementCount() > 1 && index > 0 && index < parent.getElementCount()) {
            return parent.getElement(index);
        }
        return element;
    }

    /**
     * Both lie in one table; an element outside any table is in none.
     */
    public static boolean isSameTable(Element elem1, Element elem2) {
        Element table1 = getTableAncestor(elem1);
        return table1 != null && table1 == getTableAncestor(elem2);
    }

    /**
     * True iff otherElement starts strictly inside elem. If both start at the same offset, true is
     * returned when otherElement ends before elem, and otherwise unless otherElement is an ancestor
     * of elem covering the same range.
     */
    public static boolean isStartingWithin(Element elem, Element otherElement) {
        int startOffset = otherElement.getStartOffset();
        if (startOffset > elem.getStartOffset() && startOffset < elem.getEndOffset()) {
            return true;
        }
        int endOffset = otherElement.getEndOffset();
        if (startOffset == elem.getStartOffset() && endOffset < elem.getEndOffset()) {
            return true;
        }
        if (startOffset == elem.getStartOffset()) {
            Element parent = elem.getParentElement();
            while (parent != null && parent.getStartOffset() == startOffset && parent.getEndOffset() == endOffset) {
                if (parent == otherElement) {
                    return false;
                }
                parent = parent.getParentElement();
            }
            return true;
        }
        return false;
    }

    /**
     * The nearest proper ancestor that is a section, BODY or a table cell; null if there is none.
     */
    public static Element findEnclosingBlock(final Element element) {
        Element block = element.getParentElement();
        while (block != null && !(SectionTag.isSection(getTag(block)) || getTag(block) == HTML.Tag.BODY || isATableCell(block))) {
            block = block.getParentElement();
        }
        return block;
    }

    /**
     * As getListElementAncestor, but null when the walk reaches a table cell first.
     */
    public static Element findListAncestorOutsideCell(final Element elt) {
        Element listEl = elt;
        while (listEl != null && !ListActions.isListElement(listEl)) {
            if (isATableCell(listEl)) {
                return null;
            }
            listEl = listEl.getParentElement();
        }
        return listEl;
    }

    /**
     * Whether the two elements have the same parent element.
     */
    public static boolean areSiblings(Element elem1, Element elem2) {
        return elem1.getParentElement() == elem2.getParentElement();
    }

    /**
     * True for a null element and for one with no child elements.
     */
    public static boolean isNullOrEmpty(Element element) {
        return element == null || element.getElementCount() == 0;
    }

    /**
     * Performs the effect once on each distinct block holding the elements: a leaf stands for its
     * parent, and an implied block for its nearest ancestor that is not implied.
     */
    public static void performEffectOnUniqueBlockElementsNotImplied(Collection<Element> elements, Effect1<Element> effect) {
        Set<Element> blocks = new HashSet<Element>();
        for (Element element : elements) {
            if (element.isLeaf()) {
                element = element.getParentElement();
            }
            element = getAncestorNotImplied(element);
            if (element != null && blocks.add(element)) {
                effect.perform(element);
            }
        }
    }
}
