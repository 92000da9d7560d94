package com.lorvoria.editlive.common;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import com.lorvoria.editlive.java2.editor.OperationStyleSheet;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.java2.editor.model.util.MutableAttributes;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.style.ElementType;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.section.SectionTagRegistry;
import com.lorvoria.editlive.java2.editor.table.TablePropertiesDialogs;
import com.lorvoria.editlive.java2.editor.al.table.TableGrid;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.Assertions;
import com.lorvoria.functional.util.AttributeDefaults;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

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
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * This class provides various utility methods for navigating an HTML element hierarchy.
 */
public final class ElementUtils {
	private ElementUtils() {
	}

	static private final Log log = LogFactory.getLog(ElementUtils.class);

	/**
	 * Matches elements that are not table related (TD, TH, TR or TABLE).
	 */
	public static final Function<Element, Boolean> nonTableElementMatcher =
			new Function<Element, Boolean>() {
				// A null element has no tag, so it counts as non-table and matches.
				public Boolean apply(final Element element) {
					return !isTableRelatedElement(element);
				}
			};

    /**
     * Find the level of <code>child</code> in its element hierarchy that <code>parent</code> is
     * at.  <code>parent</code> should be an ancestor of <code>child</code>.
     * <p/>
     * For example, given the hierarchy BODY->P->SPAN, and then calling
     * <code>ElementUtils.countLevelsBetween(BODY, SPAN)</code> will return 2 because
     * the element hierarchy had to be traversed 2 levels to get to the SPAN from
     * its parent BODY.
     *
     * @param parent Parent at a particular level of the hierarchy.
     * @param child  Element at the bottom of the element hierarchy.
     * @return Level in which parent occurs of the element hierarchy it is in.
     */
    public static int countLevelsBetween(final Element parent, final Element child) {
        Assertions.notNull(parent);
        Assertions.notNull(child);

        // Each step moves down to the child holding child's start offset, so the count is the
        // number of steps taken. Passing the same element as both arguments gives 0. The walk also
        // ends if it runs out of elements before reaching child.
        int level = 0;
        Element element = parent;
        // descend towards the child through the children containing its start offset
        while (element != child && element != null) {
            level++;
            element = element.getElement(element.getElementIndex(child.getStartOffset()));
        }
        return level;
    }


	/**
	 * The child element at the given offset is returned. If the child index for the offset is -1 then null is returned.
	 * @param element  The element whose children are searched.
	 * @param offset  The offset at which the child occurs.
	 * @return The element at the specified offset, or null.
	 */
	public static Element elementAtOffset(Element element, int offset ) {
		// A branch maps offsets outside its range to its first or last child, so -1 comes from
		// leaves, which have no children.
		int elementIndex = element.getElementIndex(offset);
		if( elementIndex == -1 ) return null;
		else return element.getElement(elementIndex);
	}

	/**
	 * Returns the first child with tag of type BODY in the default root element.  Does not cache.
	 *
	 * @param document  The document whose body will be returned.
	 * @return  The body element.
	 *
	 * @see Document#getDefaultRootElement()
	 * @see HTML.Tag#BODY
	 */
	public static Element getBody(Document document) {
		// Only direct children of the root are scanned, and this happens again on every call.
		return ElementUtils.findFirstChildWithTag(HTML.Tag.BODY, document.getDefaultRootElement());
	}

	/**
	 * This method finds the position of this element in the parent element's list of children.
	 * @param element the element to find the position for.
	 * @return -1 if no parent was found.
	 */
	public static int indexInParent(final Element element) {
		final Element parent = element.getParentElement();
		if(parent == null) return -1;

		// Children are compared by identity. -1 is also returned when the parent does not list the
		// element.
		int index = -1;
		for(int i=0; i<parent.getElementCount(); i++) {
			if(parent.getElement(i)  == element) {
				index = i;
				break;
			}
		}

		return index;
	}


	/**
	 * Find the first child in the list of children of parent with the specified tag.
	 * @param tag The tag to search for.
	 * @param parent The starting point for searching.
	 * @return The first child with the tag, or null if there is none.
	 */
	public static Element findFirstChildWithTag(final HTML.Tag tag, final Element parent) {
		for(int i = 0; i < parent.getElementCount(); i++) {
			if(isChildWithTag(parent, i, tag)) return parent.getElement(i);
		}
		return null;
	}

	/**
	 * Find the last child in the list of children of parent with the specified tag, here "last" is defined
	 * as that which is found when traversing the list of children in reverse, starting from the last one.
	 * @param tag The tag to search for.
	 * @param parent The starting point for the search.
	 * @return The last child with the tag, or null if there is none.
	 */
	public static Element findLastChildWithTag(final HTML.Tag tag, final Element parent) {
		for(int i = parent.getElementCount() - 1; i >= 0; i--) {
			if(isChildWithTag(parent, i, tag)) return parent.getElement(i);
		}
		return null;
	}

	/**
	 * Find the first child of node for which the matcher returns true during a breadth first
	 * traversal starting from node.
	 *
	 * @param node The starting point for the search.
	 * @param matcher The matcher to match against elements.
	 * @return The first element found to match, if any.
	 */
	public static Maybe<Element> findFirstMatching(final Element node, final Function<Element, Boolean> matcher) {
		// The search is breadth first: the node itself is tested before its children. A shallower
		// match always wins over a deeper one, and at equal depth the earlier child wins.
		Queue<Element> elementsLeftToTraverse = new LinkedList<Element>();
		elementsLeftToTraverse.add(node);

		while(!elementsLeftToTraverse.isEmpty()) {
			Element elementToMatch = elementsLeftToTraverse.remove();

			if(matcher.apply(elementToMatch)) return Maybe.just(elementToMatch);

			for(int i = 0; i < elementToMatch.getElementCount(); ++i) {
				elementsLeftToTraverse.add(elementToMatch.getElement(i));
			}
		}
		return Maybe.nothing();
	}

	/**
	 * Gets the tag represented by the node at index childIndex in the list of children of parent.
	 *
	 * @param parent The parent of the node to be checked.
	 * @param childIndex The index of the child for which the tag should be checked. Must be in the range [0, parent.getElementCount) exclusive.
	 * @param tag The tag to compare against.
	 *
	 * @return True if and only if the child has the specfied tag.
	 */
	private static boolean isChildWithTag(final Element parent, final int childIndex, final HTML.Tag tag) {
		return getTag(parent.getElement(childIndex)) == tag;
	}

	/**
	 * Gets the tag of an element from its name attribute.
	 * @param element the element to perform the lookup against.
	 * @return the HTML.Tag object, or null if the element or its attributes are null.
	 */
	public static HTML.Tag getTag(final Element element) {
		if (element == null || element.getAttributes() == null) {
			return null;
		} else {
			return getTagFromAttributes(element.getAttributes());
		}
	}

	/**
	 * Gets the tag from the name attribute of an attribute set. A name that is not an HTML.Tag is
	 * treated as an inline non-empty custom tag.
	 * @param attributesSet the attributes to search for the tag.
	 * @return the HTML.Tag object, or null if there is no name attribute.
	 */
	public static HTML.Tag getTagFromAttributes(final AttributeSet attributesSet) {
		// isDefined looks only at this set and not at its resolving parent, so a name that is only
		// inherited is ignored.
		if(attributesSet == null || !attributesSet.isDefined(AttributeSet.NameAttribute)) {
			return null;
		}
		final Object nameAttribute = attributesSet.getAttribute(AttributeSet.NameAttribute);
		if(nameAttribute == null) {
			return null;
		} else if(nameAttribute instanceof HTML.Tag) {
			return (HTML.Tag) nameAttribute;
		} else if ("content".equals(nameAttribute)) {
			return HTML.Tag.CONTENT;
		} else {
			final String attrString = String.valueOf(nameAttribute);
			// The guard keeps the message from being built when debug logging is off.
			if(log.isDebugEnabled()) {
				//noinspection HardcodedFileSeparator
				log.debug("Invalid Element passed to getTag: " + attrString + ".  Assuming inline non-empty tag");
			}
			// Any other name becomes a custom tag built from its string form, treated as an
			// inline, non-empty tag as the message states.
			return CustomHtmlTag.create(attrString, false, false);
		}
	}

	/**
	 * Finds the first ancestor of `current` that matches tag, starting with `current` itself.
	 *
	 * @param tag		The tag to the first matching ancestor of.
	 * @param current	The element to find the first matching ancestor of.
	 *
	 * @return The first matching ancestor of current. May return null if no ancestor was found.
	 */
	public static Element findAncestorWithTag(final HTML.Tag tag, Element current) {
		// current is tested before its parents. A null current, or running past the root, returns
		// null.
		while (!(current == null || getTag(current) == tag)) {
			current = current.getParentElement();
		}

		return current;
	}

	/**
	 * Returns the given element if it is not implied, otherwise returns the nearest ancestor of it that
	 * is not implied.
	 * @param elem the element to get the non-implied ancestor of.
	 * @return The non-implied ancestor, or null if there is none.
	 */
	public static Element findNonImpliedAncestor(Element elem) {
		// The climb stops at the first element whose tag is not IMPLIED, including an element with
		// no name at all.
		while (elem != null && getTag(elem) == HTML.Tag.IMPLIED) {
			elem = elem.getParentElement();
		}
		return elem;
	}

	/**
	 * Finds the first ancestor of `current` that is a table cell, starting with `current` itself.
	 *
	 * @param current	The element to find the first cell ancestor of.
	 *
	 * @return The first cell ancestor of current. May return null if no ancestor was found.
	 */
	public static Element findCellAncestor(Element current) {
		while (!(current == null || isCellTag(getTag(current)))) {
			current = current.getParentElement();
		}

		return current;
	}

	/**
	 * True only for IMG elements carrying an iseljcustomtag attribute; the attribute's value is
	 * not examined.
	 */
	public static boolean isCustomTagImage(Element elem) {
		if (getTag(elem) == HTML.Tag.IMG) {
			return elem.getAttributes().getAttribute("iseljcustomtag") != null;
		} else {
			return false;
		}
	}

	public static boolean isCollapsible(Element elem, Map<HTML.Tag, CustomTagData> customTagDataMap) {
		HTML.Tag tag = ElementUtils.getTag(elem);
		boolean isCollapsible = false;

		// Only custom tags are looked up in the map. A tag missing from the map counts as not
		// collapsible.
		if (tag instanceof CustomHtmlTag) {
			CustomTagData ctd = customTagDataMap.get(tag);
			if (ctd != null && ctd.getType() == CustomTagType.COLLAPSIBLE) {
				isCollapsible = true;
			}
		}
		return isCollapsible;
	}

	public static boolean isScriptTag(Element elem) {
		// A script tag is a custom-tag image whose SRC attribute is the string "script".
		if (isCustomTagImage(elem)) {
			Object mimeType = elem.getAttributes().getAttribute(HTML.Attribute.SRC);
			if ("script".equals(mimeType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check whether tag is empty.
	 *
	 * @param elem	The element to check emptiness of
	 *
	 * @return true iff the tag is empty.
	 */
	public static boolean isEmptyElement(Element elem) {
		return isEmptyTag(getTag(elem));
	}

	/**
	 * Check whether tag is empty.
	 *
	 * @param tag The tag to check emptiness of.
	 *
	 * @return true iff the tag is empty.
	 */
	public static boolean isEmptyTag(final HTML.Tag tag) {
		boolean isEmptyTag = false;
		if (tag != null) {
			// Custom tags carry their own emptiness flag. A null tag counts as not empty.
			if (tag instanceof CustomHtmlTag) {
				isEmptyTag = ((CustomHtmlTag) tag).isEmpty();
			} else {
				// add all known inline elements here - these have no text of their own
				if(tag == HTML.Tag.IMG || tag == HTML.Tag.APPLET || tag == HTML.Tag.OBJECT ||
						tag == HTML.Tag.COMMENT || tag == HTML.Tag.HR || tag == HTML.Tag.INPUT ||
						tag == HTML.Tag.OPTION || tag == HTML.Tag.SELECT || tag == HTML.Tag.TEXTAREA || tag == HTML.Tag.BR) {
					isEmptyTag = true;
				}
			}
		}
		return isEmptyTag;
	}

	/**
	 * Check whether tag is heading.
	 *
	 * @param elem	The element to check heading status of.
	 *
	 * @return true iff the tag is heading.
	 */
	public static boolean isHeadingElement(Element elem) {
		return isHeadingTag(ElementUtils.getTag(elem));
	}

	/**
	 * Check whether tag is heading.
	 *
	 * @param tag The tag to check heading status of.
	 *
	 * @return true iff the tag is heading.
	 */
	public static boolean isHeadingTag(final HTML.Tag tag) {
		return ((tag == HTML.Tag.H1)
				|| (tag == HTML.Tag.H2)
				|| (tag == HTML.Tag.H3)
				|| (tag == HTML.Tag.H4)
				|| (tag == HTML.Tag.H5)
				|| (tag == HTML.Tag.H6));
	}

	/**
	 * Check whether tag is related to tables.
	 *
	 * @param elem	The element to check.
	 *
	 * @return true iff the tag is related to tables.
	 */
	public static boolean isTableRelatedElement(Element elem) {
		HTML.Tag tag = ElementUtils.getTag(elem);
		return tag == HTML.Tag.TD ||
				tag == HTML.Tag.TH ||
				tag == HTML.Tag.TR ||
				tag == HTML.Tag.TABLE;
	}

	/**
	 * Check whether tag is a cell tag.
	 *
	 * @param elem	The element to check.
	 *
	 * @return true iff elem is a cell element.
	 */

	public static boolean isCellElement(Element elem) {
		return isCellTag(getTag(elem));
	}

	/**
	 * Check whether tag is a cell tag.
	 *
	 * @param tag	The tag to check.
	 *
	 * @return true iff the tag represents a cell.
	 */
	public static boolean isCellTag(Object tag) {
		return (tag == HTML.Tag.TD) || (tag == HTML.Tag.TH);
	}

	/**
	 * Determine whether an element is a row element
	 *
	 * @param element the element to check.
	 *
	 * @return <code>true</code> iff the <code>element</code> is a <code>TR</code>.
	 *
	 * @see HTML.Tag#TR
	 */
	public static boolean isRowElement(final Element element) {
		return getTag(element) == HTML.Tag.TR;
	}

	/**
	 * Check whether the tag represents a table tag.
	 * @param tag The tag to check
	 * @return true iff the tag is TABLE.
	 */
	public static boolean isTableTag(final HTML.Tag tag) {
		return tag == HTML.Tag.TABLE;
	}

	/**
	 * Check whether the element represents a table.
	 * @param element The element to check
	 * @return true iff the element's tag is TABLE.
	 */
	public static boolean isTableElement(final Element element) {
		return isTableTag(getTag(element));
	}

	/**
	 * CSS wise: if this element has a display attribute of block.
	 * @param tag The tag to check.
	 * @return true iff the tag represents a tag whose CSS display style is 'block'.
	 */
	public static boolean isBlockTag(final HTML.Tag tag) {
		return (tag == HTML.Tag.BODY
				|| SectionTag.isSection(tag)
				|| tag == HTML.Tag.FORM
				|| isCellTag(tag)
				|| tag == HTML.Tag.BLOCKQUOTE
				|| tag == HTML.Tag.LI);
	}

	/**
	 * Finds the lowest common ancestor of child1 and child2. Only proper ancestors are considered, so if one is an
	 * ancestor of the other, then the ancestor of that one is returned.
	 * @return The ancestral element, or null if the children share no ancestor.
	 */
	public static Element findCommonAncestor(Element child1, Element child2) {
		// child1's proper ancestors are collected first. child2's chain is then walked bottom-up,
		// so the first hit is the lowest shared ancestor. Example: for P and a SPAN inside it, P
		// is not among its own ancestors, so BODY is returned.
		Set<Element> ancestorsOfChild1 = new HashSet<Element>();
		Element aChildAncestor = child1;
		while ((aChildAncestor = aChildAncestor.getParentElement()) != null) {
			ancestorsOfChild1.add(aChildAncestor);
		}

		aChildAncestor = child2;
		while ((aChildAncestor = aChildAncestor.getParentElement()) != null) {
			if (ancestorsOfChild1.contains(aChildAncestor)) {
				return aChildAncestor;
			}
		}

		return null;
	}

	/**
	 * Returns true iff elem1 and elem2 are siblings that touch each other, without regard for tags.
	 */
	public static boolean areAdjacent(Element elem1, Element elem2) {
		// Parents are compared by identity, and the ranges may touch in either order, e.g. [0,5)
		// and [5,9).
		return elem1.getParentElement() == elem2.getParentElement() && (elem1.getStartOffset() == elem2.getEndOffset() || elem2.getStartOffset() == elem1.getEndOffset());
	}

	/**
	 * Locate first element in parent chain of element that is a list container
	 *
	 * @param elt the element to use to locate the list container.
	 * @return null if there is no list container ancestor of the given element.
	 */
	public static Element findListAncestor(final Element elt) {

		Element elem = elt;
		while (elem != null) {

			if (ListActions.isListElement(elem)) {
				break;
			}
			elem = elem.getParentElement();
		}
		return elem;
	}

	/**
	 * Locate first element in parent chain of element that is a list container
	 * <p/>
	 * Returns null if element goes through table cell
	 *
	 * @param elt the element to use to locate the list container.
	 * @return null if there is no list container ancestor of the given element
	 *         else the nearest list ancestor element
	 */
	public static Element findListAncestorOutsideCell(final Element elt) {

		Element listEl = elt;
		while (listEl != null) {

			if (ListActions.isListElement(listEl)) {
				break;
			}

			// A cell met before any list ends the search with null, so a list that encloses the
			// whole table is not returned.
			if (ElementUtils.isCellTag(ElementUtils.getTag(listEl))) {
				listEl = null;
				break;
			}

			listEl = listEl.getParentElement();
		}
		return listEl;
	}

	/**
	 * Given the offset of a content element, this will return the ancestor of that leaf that is the
	 * given number of levels above it.
	 *
	 * @param offset The offset of the content element (leaf node).
	 * @param depth The number of levels to go up from the leaf.
	 *
	 * @return The ancestor requested.
	 */
	public static Element getAncestorAtDepth(EditorDocument doc, int offset, int depth) {
		// Depth 0 gives the leaf at offset. Each step dereferences the parent, so depth must not
		// exceed the leaf's distance from the root.
		Element child = doc.getCharacterElement(offset);
		for (int i=0; i<depth; i++) {
			child = child.getParentElement();
		}
		return child;
	}

	/**
	 * Calculates the number of levels between the element and the leaf at its start offset, such that
	 * calling getAncestorAtDepth with that depth at the element's start offset returns the element.
	 * Returns 0 for a leaf.
	 *
	 * @param child	The child element
	 *
	 * @return the depth of the element above its first leaf
	 */
	public static int getDepth(Element child) {
		if (child.isLeaf()) {
			return 0;
		} else {
			// The element must belong to an HTMLDocument. Example: for a BODY whose first leaf
			// sits inside a P, the result is 2.
			HTMLDocument htmlDoc = (HTMLDocument) child.getDocument();
			Element leaf = htmlDoc.getCharacterElement(child.getStartOffset());
			return countLevelsBetween(child, leaf);
		}
	}

	/**
	 * Check whether the element represents an implied tag.
	 *
	 * @param elem The element to check.
	 *
	 * @return true iff the element represents an implied tag.
	 */
	public static boolean isImplied(Element elem) {
		return ElementUtils.getTag(elem) == HTML.Tag.IMPLIED;
	}

	/**
	 * Check whether the element is an implied element that does not consist of a single horizontal rule.
	 * @param elem The element to check.
	 * @return true iff the element is implied and is not just a wrapper around a rule.
	 */
	public static boolean isImpliedText(Element elem) {
		// Among implied elements, this and isImpliedRule are exact complements.
		return isImplied(elem) && !hasOnlyRuleChild(elem);
	}

	/**
	 * Check whether the element is an implied element with a horizontal rule as its only child.
	 * @param elem The element to check.
	 * @return true iff the element represents an implied tag around a single rule.
	 */
	public static boolean isImpliedRule(Element elem) {
		return isImplied(elem) && hasOnlyRuleChild(elem);
	}

	private static boolean hasOnlyRuleChild(final Element elem) {
		return elem.getElementCount() == 1 && getTag(elem.getElement(0)) == HTML.Tag.HR;
	}

	/**
	 * Builds markup with the tag from attrs around the serialized children of element. The tag
	 * falls back to SPAN when attrs carry no name, and only the CLASS attribute is written out.
	 */
	public static String toHtmlString(HTMLDocument doc, AttributeSet attrs, Element element) throws IOException, BadLocationException {
		StringBuilder text = new StringBuilder();
		HTML.Tag tag = ElementUtils.getTagFromAttributes(attrs);
		if (tag == null) {
			tag = HTML.Tag.SPAN;
		}
		String openTag = "<" + tag;
		if (attrs.isDefined(HTML.Attribute.CLASS)) {
			openTag += " class=\"" + attrs.getAttribute(HTML.Attribute.CLASS) + "\">";
		} else {
			openTag += ">";
		}

		// serialize the children one by one
		for (int i = 0; i < element.getElementCount(); i++) {
			// A child serialized to exactly "<br>" is dropped once something has been written, and
			// a <br> is put between non-empty children instead. Example: children giving "a",
			// "<br>" and "b" with no name in attrs yield <span>a<br>b</span>.
			String childHtml = EditorHtmlWriter.serializeElement(doc, element.getElement(i));
			// a lone <br> is only kept when nothing has been written yet
			if (!"<br>".equals(childHtml) || text.length() == 0) {
				// if we have multiple elements we need to insert <br>
				if (text.length() > 0 && !childHtml.isEmpty()) {
					text.append("<br>");
				}
				text.append(childHtml);
			}
		}

		// The opening tag is inserted only after the loop, so the length checks above measure the
		// children's HTML alone.
		text.insert(0, openTag);
		text.append("</");
		text.append(tag);
		text.append('>');
		return text.toString();
	}

	/**
	 * Finds the children of parent that have tag. Goes 1 level deep only and does not match the descendants of the
	 * children.
	 *
	 * @param parent The parent to search in.
	 * @param tag The tag to search for.
	 *
	 * @return a collection containing the children that have the tag, or an empty collection if there are none.
	 */
	public static Collection<Element> getChildrenWithTag(Element parent, HTML.Tag tag) {
		// The result is a HashSet, so it keeps no child order.
		Collection<Element> childrenWithTag = new HashSet<Element>();
		for (int childIx = 0; childIx < parent.getElementCount(); ++childIx) {
			Element child = parent.getElement(childIx);
			if (child == null) continue;
			if (getTag(child) == tag) {
				childrenWithTag.add(child);
			}
		}

		return childrenWithTag;
	}

	/**
	 * Finds the children of parent that match matcher. Goes 1 level deep only and does not match the descendants of the
	 * children.
	 *
	 * @param parent The parent to search in.
	 * @param matcher The matcher to match elements against.
	 *
	 * @return a collection containing the children that match.
	 */
	public static Collection<Element> getChildrenMatching(Element parent, Function<Element, Boolean> matcher) {
		// The result is a HashSet, so it keeps no child order.
		Collection<Element> childrenMatching = new HashSet<Element>();
		for (int childIx = 0; childIx < parent.getElementCount(); ++childIx) {
			Element child = parent.getElement(childIx);
			if (child == null) continue;
			if (matcher.apply(child)) {
				childrenMatching.add(child);
			}
		}

		return childrenMatching;
	}

	/**
	 * Calculates the resolved attribute value.
	 *
	 * The attributes of the element are resolved through the document's style sheet. If that yields no
	 * attributes, a run element spanning the element with the editor's input attributes is resolved instead.
	 *
	 * @param key the key to find the value for.
	 * @param editor The document editor
	 * @param element The element to query
	 *
	 * @return the resolved value
	 */
	public static Object getResolvedAttribute(final Object key, final EditorPane editor, final Element element) {
		final EditorDocument document = (EditorDocument) editor.getDocument();
		final OperationStyleSheet styleSheet = (OperationStyleSheet) document.getStyleSheet();
		AttributeSet attributes = styleSheet.resolveAttributes(element);

		// An empty resolved set means the style sheet gave nothing for the element itself. The
		// editor's input attributes, over the element's range, are resolved instead.
		if(attributes.getAttributeCount() == 0) {
			// resolve a run element built from the editor's input attributes
			attributes = document.runLocked(new Supplier<AttributeSet>() {
				public AttributeSet get() {
					final HTMLDocument.RunElement runElement = document.new RunElement(
							element.getParentElement(),
							editor.getInputAttributes(),
							element.getStartOffset(),
							element.getEndOffset());
					return styleSheet.resolveAttributes(runElement);
				}
			});
		}

		return attributes.getAttribute(key);
	}

	/**
	 * Returns the nearest proper ancestor of this node that is a section, BODY or a table cell.
	 * @param element The element
	 * @return The element's enclosing block, or null if there is none.
	 */
	public static Element findEnclosingBlock(final Element element) {
		// The search starts at the parent, so element itself is never returned, even when it is a
		// section, BODY or cell.
		Element block = element.getParentElement();
		while(block != null && !(SectionTag.isSection(getTag(block)) || getTag(block) == HTML.Tag.BODY || isCellTag(getTag(block)))) {
			block = block.getParentElement();
		}

		return block;
	}

	/**
	 * Gets the previous sibling of element. The previous sibling is the previous element in its parent's child list.
	 * If element is the first or only child, element itself is returned.
	 * @param element The element for which to find it's previous sibling.
	 * @return The previous sibling or element if element is the first child.
	 */
	public static Element getPreviousSibling(final Element element) {
		return getSiblingAt(element, -1);
	}

	/**
	 * Gets the next sibling of element. The next sibling is the next element in its parent's child list.
	 * If element is the only child, element itself is returned.
	 * @param element The element for which to find it's next sibling.
	 * @return The next sibling, the element itself if it is the only child, or whatever the parent returns for the
	 * index after the last child.
	 */
	public static Element getNextSibling(final Element element) {
		return getSiblingAt(element, +1);
	}

	/**
	 * The element must have a parent. A first child asked for -1 gets index -1 and returns itself,
	 * and a sole child always returns itself. Asking past the last child passes the child count
	 * itself to getElement.
	 */
	private static Element getSiblingAt(Element element, int offset) {
		Element parent = element.getParentElement();
		final int index = indexInParent(element) + offset;
		if (parent.getElementCount() > 1 && index >= 0) {
			return parent.getElement(index);
		}
		return element;
	}

	/**
	 * Gets the first TABLE ancestor, starting with the child itself.
	 * @param child The child to find the ancestor table of.
	 * @return The TABLE or null if it has no TABLE ancestor.
	 */
	public static Element findAncestorTable(Element child) {
		return findAncestorWithTag(HTML.Tag.TABLE, child);
	}

	/**
	 * Gets the first TR ancestor, starting with the child itself.
	 * @param child The child to find the ancestor row of.
	 * @return The TR or null if it has no TR ancestor.
	 */
	public static Element findAncestorRow(final Element child) {
		return findAncestorWithTag(HTML.Tag.TR, child);
	}

	/**
	 * Finds the first ancestor of child for which matcher returns true, starting from child. If child itself matches,
	 * then the child is the ancestor that will be returned (like an includeSelf parameter).
	 * @param child The child to find the wanted ancestor of.
	 * @param matcher The matcher to match elements against.
	 * @return The ancestor if one can be found, else returns none.
	 */
	public static Maybe<Element> findAncestorMatching(Element child, Function<Element, Boolean> matcher) {
		Element currentAncestor = child;
		while (currentAncestor != null && !matcher.apply(currentAncestor)) {
			currentAncestor = currentAncestor.getParentElement();
		}

		return Maybe.fromNullable(currentAncestor);
	}

	/**
	 * This matcher serves the run checks below as well as findAncestorInTableTags.
	 */
	private static final Function<HTML.Tag, Boolean> tableTagMatcher =
			AttributeDefaults.combine(SectionTagRegistry.IS_REGISTERED, isAnyOf(HTML.Tag.TABLE));

	public static Element findAncestorInTagSet(Element child) {
		return findAncestorByTag(child, SectionTagRegistry.IS_REGISTERED);
	}

    public static Element findAncestorInTableTags(Element child) {
        return findAncestorByTag(child, tableTagMatcher);
    }

    public static Element findAncestorBodyOrTable(Element child) {
        return findAncestorByTag(child, isAnyOf(HTML.Tag.BODY, HTML.Tag.TABLE));
    }

    /**
     * Matching uses List.contains, so a null tag matches only if null was passed in.
     */
    public static Function<HTML.Tag, Boolean> isAnyOf(final HTML.Tag... tags) {
        return new Function<HTML.Tag, Boolean>(){
            private final List<HTML.Tag> tagList = Arrays.asList(tags);
            public Boolean apply(HTML.Tag tag) {
                return tagList.contains(tag);
            }
        };
    }

	/**
	 * child itself is tested first. The matcher is given null for elements that have no name, so
	 * it must accept null.
	 */
	private static Element findAncestorByTag(Element child, Function<HTML.Tag, Boolean> matcher) {
		Element ancestor = child;

		while (ancestor != null && !matcher.apply(getTag(ancestor))) {
			ancestor = ancestor.getParentElement();
		}

		return ancestor;
	}

	/**
	 * Only a value defined on the element's own attributes counts, and it must be a String. An
	 * absent value gives -1, which a stored "-1" also gives. Non-numeric text throws
	 * NumberFormatException.
	 */
	public static int getIntAttribute(Element e, HTML.Attribute attribute) throws NumberFormatException {
		AttributeSet attrs = e.getAttributes();
		if (attrs.isDefined(attribute)) {
			String attrVal = (String)attrs.getAttribute(attribute);
			return Integer.parseInt(attrVal);
		} else {
			return -1;
		}
	}

	/**
	 * Finds element in document with id
	 * @param id The id.
	 * @param doc The document to find the element in.
	 * @return Returns true iff there exists a child with Attribute.ID == id.
	 */
	public static boolean hasElementWithId(String id, Document doc) {
		Element root = doc.getDefaultRootElement();
		Element bodyRoot = ElementUtils.findFirstChildWithTag(HTML.Tag.BODY, root);
		if (bodyRoot != null) {
			// ElementIterator walks the body depth first, with BODY itself included.
			ElementIterator itr = new ElementIterator(bodyRoot);
			for(Element e = itr.first(); itr.current() != null; e = itr.next()) {
				AttributeSet attrs = e.getAttributes();
				Object elemId = attrs.getAttribute(HTML.Attribute.ID);
				// An element matches if its own ID equals id, or if it is a CONTENT element and
				// one of its tag-keyed attribute sets holds the ID. id must not be null.
				if (!(matchesTag(attrs, HTML.Tag.CONTENT) && hasIdInAttributes(id, attrs)) && !id.equals(elemId))
					continue;

				return true;
			}
		}
		return false;
	}

	private static boolean hasIdInAttributes(String id, AttributeSet attrs) {
		Enumeration attrNames = attrs.getAttributeNames();
		while (attrNames.hasMoreElements()) {
			final Object attrInstance = attrNames.nextElement();
			// Values stored under HTML.Tag keys are cast to AttributeSet, the form in which an
			// HTMLDocument keeps character-level tags.
			if (attrInstance instanceof HTML.Tag) {
				Object idAttr = ((AttributeSet)attrs.getAttribute(attrInstance)).getAttribute(HTML.Attribute.ID);
				if (id.equals(idAttr)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * For a given list of nodes, this will return all the cells enclosed by these nodes or
	 * to which the nodes refer.
	 *
	 * @param elements The elements to expand.
	 * @return The distinct cells enclosed by or enclosing the nodes.
	 */
	public static Collection<Element> expandToCells(final List<Element> elements) {
		// A set is used, so a cell reached through several inputs is counted once.
		final Collection<Element> cells = new HashSet<Element>();

		for (final Element element : elements) {
			final HTML.Tag tag = ElementUtils.getTag(element);

			if (tag == HTML.Tag.TABLE) {
				TableGrid tableGrid = new TableGrid(element);
				cells.addAll(TablePropertiesDialogs.collectCellProperties(tableGrid));
			} else if (tag == HTML.Tag.TR) {
				// Only direct TD and TH children of the row are taken.
				cells.addAll(getChildrenWithTag(element, HTML.Tag.TD));
				cells.addAll(getChildrenWithTag(element, HTML.Tag.TH));
			} else if (tag == HTML.Tag.TD || tag == HTML.Tag.TH) {
				cells.add(element);
			} else {
				// Other elements add their nearest enclosing cell, or nothing when they are
				// outside any cell.
				final Element cell = ElementUtils.findCellAncestor(element);

				if (cell != null) {
					cells.add(cell);
				}
			}
		}

		return cells;
	}

	/**
	 * Creates attributes whose name is set to tag.
	 * @param tag The tag to set the name to.
	 * @return The attribute set with the name set, but no other attributes.
	 */
	public static MutableAttributeSet createTagAttributes(final HTML.Tag tag) {
		return AttributeCopier.withAttribute(StyleConstants.NameAttribute, tag);
	}

	public static boolean isListElement(Element elt) {
		HTML.Tag tag = ElementUtils.getTag(elt);
		// This matches LI items as well as the UL and OL containers.
		return tag == HTML.Tag.LI || tag == HTML.Tag.UL || tag == HTML.Tag.OL;
	}

	public static final Function<Element, Boolean> listElementMatcher =
			new Function<Element, Boolean>() {
				public Boolean apply(final Element element) {
					return isListElement(element);
				}
			};

	public static boolean isLineBreak(Element element) {
		HTML.Tag tag = ElementUtils.getTag(element);
		return tag == HTML.Tag.BR;
	}

	public static boolean isParagraph(Element elt) {
		ElementType type = ElementType.forTag(ElementUtils.getTag(elt));
		return (type == ElementType.TYPE_PARAGRAPH);
	}

	/**
	 * These sets are shared by every conversion call, so adding attributes to them would change
	 * all later conversions. Each holds only the name attribute.
	 */
	private static final MutableAttributeSet impliedAttributes = new MutableAttributes();
	private static final MutableAttributeSet paragraphAttributes = new MutableAttributes();
	static {
		impliedAttributes.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
		paragraphAttributes.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
	}

	public static void convertToImplied(final EditorDocument document, final Element element) {
		log.debug("Converting text to Implied");
		document.setElementAttributes(element, impliedAttributes, null);
	}

	public static void convertToParagraph(final EditorDocument document, final Element element) {
		log.debug("Converting text to Paragraph");
		document.setElementAttributes(element, paragraphAttributes, null);
	}

	/**
	 * Checks whether the child at the given position starts a run: it is the first child, or the
	 * sibling before it matches the table tag matcher.
	 * @param element The parent element.
	 * @param elementIndex Index of the child in parent that will be checked.
	 * @return true iff the index is 0 or the previous sibling matches the table tag matcher.
	 */
	public static boolean isStartOfRun(final Element element, final int elementIndex) {
		// Index 0 short-circuits, so the child at -1 is never read. elementIndex must be below the
		// child count.
		return elementIndex == 0 || matchesTableTag(getTag(element.getElement(elementIndex - 1)));
	}

	private static boolean matchesTableTag(final HTML.Tag tag) {
		return tableTagMatcher.apply(tag);
	}

	/**
	 * Somewhat of the inverse of
	 * {@link ElementUtils#isStartOfRun( Element, int )}.
	 *
	 * @param element      The parent element.
	 * @param elementIndex Index of the child in parent that will be checked.
	 * @return true iff the index is the last one or the next sibling matches the table tag matcher.
	 */
	public static boolean isEndOfRun(final Element element, final int elementIndex) {
		// The last index short-circuits, so nothing past the last child is read.
		return elementIndex == element.getElementCount() - 1 || matchesTableTag(getTag(element.getElement(elementIndex + 1)));
	}

	/**
	 * Returns true if the given element has attribute with key 'key' or 'key2'.
	 * @param elem The element to check for the two keys.
	 * @param key	The primary key for which to check.
	 * @param key2	The secondary key to check for of key does not exist.
	 *
	 * @return true iff the element has an attribute with either key 'key' or 'key2'
	 */
	public static boolean hasAttributeEither(Element elem, Object key, Object key2) {
		AttributeSet attrs = elem.getAttributes();
		// isDefined checks only the element's own set, not its resolving parents.
		return attrs.isDefined(key) || attrs.isDefined(key2);
	}

	public static boolean hasTag(Element elem, HTML.Tag tag) {
		AttributeSet attrs = elem.getAttributes();
		return matchesTag(attrs, tag);
	}

	public static boolean isContentTag(AttributeSet attrs) {
		return matchesTag(attrs, HTML.Tag.CONTENT);
	}

	private static boolean matchesTag(AttributeSet attrs, HTML.Tag expectedTag) {
		HTML.Tag tag = getTagFromAttributes(attrs);
		return tag == expectedTag;
	}

	public static boolean isParagraphTag(HTML.Tag tag) {
		ElementType type = ElementType.forTag(tag);
		return (type == ElementType.TYPE_PARAGRAPH);
	}

	public static boolean isNewlineElement(Element element) {
		try {
			// True only for a CONTENT element exactly one character long whose text is a newline.
			// An offset error reads as false.
			return (hasTag(element, HTML.Tag.CONTENT) &&
					element.getEndOffset() - element.getStartOffset() == 1 &&
					"\n".equals(element.getDocument().getText(element.getStartOffset(), 1)));
		} catch (BadLocationException e) {
			return false;
		}
	}

	/**
	 * Goes up the tree until it finds a non-implied parent for all the elements. Returns the set of parents with a
	 * callback called for each effectual parent.
	 * @param elements The elements to execute the callback for.
	 * @param callback The callback to execute on the non-implied parents of the elements.
	 * @return The set of effectual parents.
	 */
	public static Collection<Element> applyToParents(Collection<Element> elements, Callback<Element> callback) {
		Set<Element> parents = new HashSet<Element>();

		for(Element element : elements) {
			// we need the _paragraph_ element
			if (element.isLeaf()) {
				element = element.getParentElement();
			}
			element = findNonImpliedAncestor(element);
			// Each distinct ancestor gets the callback once, in the order it is first met, but the
			// returned set does not keep that order. Elements with no non-implied ancestor are
			// skipped.
			if (element == null || parents.contains(element)) continue;
			callback.apply(element);
			parents.add(element);
		}

		return parents;
	}

	/**
	 *
	 * @param element the element whose id is checked
	 * @return true if the element's id starts with one of the custom tag, javascript tag or bookmark prefixes.
	 */
	public static boolean hasCustomTagId(Element element) {
		Object idAttr = element.getAttributes().getAttribute(HTML.Attribute.ID);
		if (idAttr != null) {
			// The id is lowercased first, so the prefixes match in any case.
			String idVal = idAttr.toString().toLowerCase();
			return idVal.startsWith("elcustomtag") || idVal.startsWith("eljavascripttag") || idVal.startsWith("elbookmark");
		}
		return false;
	}

	/**
	 * Locate first element in parent chain of element with the specified tag
	 * name
	 *
	 * @param tagName the tag name of the element to locate
	 * @param element the element to start the search from
	 * @return null if element is null, or no parent element has the specified
	 * tag name
	 */
	public static Element findAncestorNamed(String tagName, Element element) {

		Element tableEl = element;
		while (tableEl != null) {

			// Element.getName is compared ignoring case, and the starting element itself may be
			// the one returned.
			if (tableEl.getName().equalsIgnoreCase(tagName)) {
				break;
			}

			tableEl = tableEl.getParentElement();
		}
		return tableEl;
	}

	/**
	 * @param element an element
	 * @return true if element represents a single character
	 */
	public static boolean isSingleCharacter(final Element element) {
		// Example: [4,5) is one character, while a zero-length element is not.
		return element.getStartOffset() + 1 == element.getEndOffset();
	}

	/**
	 * Returns an element of the supplied tag if the supplied tag is the only element in a contiguous
	 * selection in document.  Otherwise, null is returned.
	 *
	 * @param tag the type of element to look for
	 * @param editor the document and site where the selection is being made
	 * @return the Element of tag type if it is the only selected element, else null
	 * @see EditorPane#getCaret
	 * @see EditorCaret#getSelectedElementsInRange
	 */
	public static Element getSelectedElementWithTag(EditorPane editor, HTML.Tag tag) {
		// The caret is cast to EditorCaret, so the editor must use one.
		EditorCaret caret = (EditorCaret) editor.getCaret();
		List<Element> elements = caret.getSelectedElementsInRange();
		if (elements.size() == 1) {
			Element element = elements.get(0);
			if (element != null) {
				AttributeSet attributes = element.getAttributes();
				if (attributes != null) {
					// The raw name attribute is compared by identity, without getTag's mapping of
					// string names, so an element named by a string never matches.
					Object tagObj = attributes.getAttribute(AttributeSet.NameAttribute);
					// return if tags match
					if (tagObj == tag) {
						return element;
					}
				}
			}
		}
		return null;
	}

	public static Enumeration<Object> getAttributeNames2( Element elem ) {
		AttributeSet attrs = elem.getAttributes();
		return (Enumeration<Object>) attrs.getAttributeNames();
	}

	/**
	 * Returns true if the other element starts within elem.
	 *
	 * @param elem The element in which the other element should start.
	 * @param otherElement The element checked to see if it starts within elem.
	 * @return true iff otherElement starts strictly inside elem. If both start at the same offset, true is
	 * returned when otherElement ends before elem, and otherwise unless otherElement is an ancestor of elem
	 * covering the same range.
	 */
	public static boolean isStartingWithin(Element elem, Element otherElement) {
		// A start strictly inside elem gives true, and an equal start with an earlier end also
		// gives true. Any other equal start gives true unless otherElement lies in the chain of
		// elem's ancestors that end exactly where otherElement ends. Example: elem is a SPAN [5,8)
		// whose parent P is [5,8); asking for P gives false, while an unrelated [5,8) element
		// gives true.
		int startOffset = otherElement.getStartOffset();
		if (startOffset > elem.getStartOffset() && startOffset < elem.getEndOffset()) {
			return true;
		}

		int endOffset = otherElement.getEndOffset();
		if (startOffset == elem.getStartOffset() && endOffset < elem.getEndOffset()) {
			return true;
		}

		if (startOffset == elem.getStartOffset()) {
			// check the ancestors of elem that cover the same range
			Element parentElement = elem.getParentElement();
			while (parentElement != null && parentElement.getStartOffset() == startOffset
					&& parentElement.getEndOffset() == endOffset) {
				if (parentElement == otherElement) {
					return false;
				}
				parentElement = parentElement.getParentElement();
			}

			return true;
		}

		return false;
	}

    /**
     * As in findCellAncestor, the element itself is tested first.
     */
    public static Maybe<Element> findEnclosingCell(Element element) {
        Function<Element, Boolean> cellMatcher = new Function<Element, Boolean>() {
            public Boolean apply(Element from) {
                HTML.Tag tag = ElementUtils.getTag(from);
                return tag == HTML.Tag.TD || tag == HTML.Tag.TH;
            }
        };

        Element currentElement = element;
        while (currentElement != null) {
            if (cellMatcher.apply(currentElement)) {
                return Maybe.just(currentElement);
            } else {
                currentElement = currentElement.getParentElement();
            }
        }
        return Maybe.nothing();
    }

    public static Maybe<Object> getOptionalAttribute(Element element, Object key) {
        // getAttribute also searches the resolving parent, unlike the isDefined checks used
        // elsewhere here.
        return Maybe.fromNullable(element.getAttributes().getAttribute(key));
    }

    public static boolean isSameTable(Element elem1, Element elem2) {
        Element table1 = findAncestorWithTag(HTML.Tag.TABLE, elem1);
        Element table2 = findAncestorWithTag(HTML.Tag.TABLE, elem2);
        // Each element's nearest TABLE is compared, so cells of a nested table and of its outer
        // table differ. Two elements outside any table give false.
        return table1 != null && table1 == table2;
    }
}
