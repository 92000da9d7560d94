/*
 * Builds an ordered view of list items from the OL/UL lists and neighbouring blocks around a start
 * element or a selection, then uses it to drive list edits and to rewrite the region as HTML. The
 * constructors collect the covered top-level elements into `elements`, while buildItems walks
 * their children and appends ListItems in document order, each with a nesting level. Editing
 * methods find items by offset through itemAt or findItems, hand the actual changes to the
 * DocumentModifier, and set the dirty flag. toString serialises the items back into nested list
 * markup using a stack of open tags. commit replaces the collected elements with that markup, but
 * only while dirty is still false.
 */
package com.lorvoria.editlive.java2.editor.lists.listmodel;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import com.lorvoria.editlive.java2.editor.attributes.AttributeFactory;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.lists.ListLevel;
import com.lorvoria.editlive.java2.editor.operation.CaptionPlacement;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.functional.actions.ThrowingAction;
import com.lorvoria.h.c.a.Maybe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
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
 * The {@code ListBuilder} manages the conversion of elements to an
 * 'intermediate list markup'.
 * <p>
 * This represents an internal view of a list, that can be edited and written
 * back to the document.
 * <p>
 * The internal view consists of {@code ListItem}s, which are a wrapper for
 * the existing html.
 */
public class ListBuilder
{
  /**
   * Used to log an item whose html cannot be read, and a close request when no tag is open.
   */
  private static final Log log = LogFactory.getLog(ListBuilder.class);

	/**
	 * Items in document order as buildItems appends them; splitItem inserts each new piece
	 * directly after its source. Lookups scan from the end, so where item ranges touch, the later
	 * item wins.
	 */
	private final List<ListItem> items = new ArrayList<ListItem>();
	/**
	 * Top-level elements covered by the view, in the order they were added. commit removes all but
	 * the last and replaces the last one; document() reads the document from the first one.
	 */
	private List<Element> elements = new ArrayList<Element>();
	private final DocumentModifier documentModifier;
	/**
	 * Set by every method that changes the document directly, and by commit itself. While it is
	 * true, commit returns without writing, so the rebuilt markup is never written over a document
	 * that was already edited.
	 */
	private boolean dirty;
	
  /**
	 * Builds the list view around the given element, including neighbouring
	 * list siblings.
	 */
	public ListBuilder(final Element startElement, final DocumentModifier documentModifier)
	{
		this.documentModifier = documentModifier;
		// Leading siblings are added first so that `elements` and `items` stay in document order.
		addLeadingSiblings(startElement);
		// A list element contributes its children as level-1 items; any other element becomes
		// level-0 items of its own.
		if (ListActions.isListElement(startElement))
		{
			addListContents(startElement);
		}
		else
		{
			elements.add(startElement);
			buildItems(null, startElement, 0);
		}
		addTrailingSiblings(startElement);
	}

	/**
	 * Construct a ListBuilder from a range of selected elements.
	 *
	 * @param elements The elements that define the list range
	 * @param documentModifier modifier to complete the operations
	 */
	public ListBuilder(final Collection<Element> elements, final DocumentModifier documentModifier)
	{
		this.documentModifier = documentModifier;
		// For each selected element, climb its ancestors to pick the element that stands for it in
		// the view (currentElement), and record in addElement whether a candidate was found.
		for (final Iterator<Element> iterator = elements.iterator(); iterator.hasNext();)
		{
			final Element selected = iterator.next();
			boolean addElement = false;
			Element nextParent = selected;
			Element currentElement = selected;

      // Climbing rules: lists are always passed, and each one becomes the candidate, so the
      // outermost list wins. LI and section elements are passed without change. The first P,
      // implied or other block becomes the candidate, and a later one stops the climb. Example:
      // content in a P inside an LI inside a UL inside the BODY picks the P, passes the LI, takes
      // the UL, then stops at the BODY because BODY is a block.
      search_loop:

			while (nextParent != null)
			{
				HTML.Tag tag = (HTML.Tag) nextParent.getAttributes().getAttribute(AttributeSet.NameAttribute);
				if (ListActions.isListElement(nextParent))
				{
					currentElement = nextParent;
					nextParent = nextParent.getParentElement();
					addElement = true;
				}
				else if (tag == HTML.Tag.LI || SectionTag.isSection(tag))
				{
					nextParent = nextParent.getParentElement();
				}
				else if (tag == HTML.Tag.P)
				{
					if (!addElement)
					{
						addElement = true;
						currentElement = nextParent;
						nextParent = nextParent.getParentElement();
					}
					else
					{
						break search_loop;
					}
				}
				else if (ElementUtils.isATableCell(tag) || tag == HTML.Tag.TABLE)
				{
					// A table or table cell is accepted only when it is the selected element
					// itself. currentElement already holds that element, so only the climb
					// continues.
					if (nextParent == selected)
					{
						addElement = true;
						nextParent = nextParent.getParentElement();
					}
					else
					{
						break search_loop;
					}
				}
				else if (tag == HTML.Tag.IMPLIED)
				{
					addElement = true;
					currentElement = nextParent;
					nextParent = nextParent.getParentElement();
				}
				else if (tag == HTML.Tag.FORM)
				{
					if (!addElement)
					{
						// A form reached before any candidate discards this selection, so it adds
						// nothing to the view.
						currentElement = null;
					}
					break search_loop;
				}
				else if (tag != null && tag.isBlock())
				{
					if (!addElement)
					{
						currentElement = nextParent;
						addElement = true;
						nextParent = nextParent.getParentElement();
					}
					else
					{
						break search_loop;
					}
				}
				else
				{ // ignore.
					nextParent = nextParent.getParentElement();
				}
			} // end while loop.
			// Elements already in the view are skipped, so several selections inside one list add
			// it only once. Leading siblings are gathered only before the first element, and
			// trailing siblings only after the last selection.
			if (currentElement != null && !this.elements.contains(currentElement))
			{
				if (this.elements.isEmpty())
				{
					addLeadingSiblings(currentElement);
				}
				if (ListActions.isListElement(currentElement))
				{
					addListContents(currentElement);
				}
				else
				{ // Not a list: build items from the element itself.
					this.elements.add(currentElement);
					buildItems(null, currentElement, 0);
				}
				if (!iterator.hasNext())
				{
					addTrailingSiblings(currentElement);
				}
			}
			else
			{
				// Even when the last selection was already covered, the siblings that follow it
				// are still collected.
				if (!iterator.hasNext() && currentElement != null)
				{
					addTrailingSiblings(currentElement);
				}
			}
		}
	}

	/**
	 * Walks backwards over the list siblings directly before the start element, then adds the one
	 * non-list sibling before them as level-0 items. If that sibling is a form, section or table,
	 * nothing at all is added. The lists in between are then added in order. Example: with parent
	 * children [P, UL, UL, start], the P is added first, then both ULs. When the start element is
	 * itself a list, the walk begins at its own index, and it is not added here.
	 */
	private void addLeadingSiblings(final Element startElement)
	{
		int parentIndex = -1;
		final Element parent = startElement.getParentElement();
		if ((parentIndex = ElementUtils.getIndexInParent(startElement)) != -1)
		{
			int firstList = ListActions.isListElement(startElement) ? parentIndex : parentIndex - 1;
			while (firstList >= 0 && ListActions.isListElement(parent.getElement(firstList)))
				firstList--;
			if (firstList >= 0)
			{
				if (parent.getElement(firstList) != null && (ElementUtils.getTag(parent.getElement(firstList)) == HTML.Tag.FORM 
						|| SectionTag.isSection(parent.getElement(firstList)) || ElementUtils.getTag(parent.getElement(firstList)) == HTML.Tag.TABLE))
					return;
				this.elements.add(parent.getElement(firstList));
				buildItems(null, parent.getElement(firstList), 0);
			}
			for (int i = firstList + 1; i < parentIndex; i++)
			{
				addListContents(parent.getElement(i));
			}
		}
	}

	/**
	 * Adds following siblings until the parent ends or a form or section is reached. Lists are
	 * added as level-1 contents, and other siblings as level-0 items. The second non-list sibling
	 * is added and then ends the scan. Example: [start, UL, P, UL, P, P] adds UL, P, UL and P, and
	 * leaves out the last P.
	 */
	private void addTrailingSiblings(final Element startElement)
	{
		final Element parent = startElement.getParentElement();
		int parentIndex = -1;
		boolean addP = false;
		if ((parentIndex = ElementUtils.getIndexInParent(startElement)) != -1)
		{
			for (int i = parentIndex + 1; i < parent.getElementCount()
					&& ElementUtils.getTag(parent.getElement(i)) != HTML.Tag.FORM
		      && !SectionTag.isSection(parent.getElement(i)); i++)
			{
				if (ListActions.isListElement(parent.getElement(i)))
				{
					addListContents(parent.getElement(i));
				}
				else
				{
					this.elements.add(parent.getElement(i));
					buildItems(null, parent.getElement(i), 0);
					if (addP)
						return;
					addP = true;
				}
			}
		}
	}

	/**
	 * Records the list element, then builds level-1 items from each of its children, passing the
	 * list's attributes through AttributeUtils.copyOf as the parent attributes.
	 */
	private void addListContents(final Element startElement)
	{
		elements.add(startElement);
		for (int i = 0; i < startElement.getElementCount(); i++)
		{
			Element child = startElement.getElement(i);
			buildItems(AttributeUtils.copyOf(startElement.getAttributes()), child, 1);
		}
	}

	/**
	 * Scan the element and its children to create a list of ListItems.
	 */
	private void buildItems(final MutableAttributeSet parentAttributes, final Element elt, final int level)
	{
		// Consecutive non-list children build up one pending item, which starts at lastElement. A
		// nested OL/UL child flushes the pending content as an item ending at the previous child,
		// then builds the nested list's children at level + 1. Content left at the end becomes one
		// final item. An element with no children produces no item.
		final Element startElement = elt;
		Element lastElement = null;
		boolean editForced = false;

		boolean implied = false;
		HTML.Tag tag = ElementUtils.getTag(startElement);
		// Only implied paragraphs that have a parent are split at BR children.
		if (tag == HTML.Tag.IMPLIED && startElement.getParentElement() != null && ElementUtils.getTag(elt) != HTML.Tag.LI)
		{
			implied = true;
		}
		// This local flag, not the field, marks content gathered since the last item boundary.
		boolean dirty = false;

		for (int i = 0; i < elt.getElementCount(); i++)
		{
			Element elmt = elt.getElement(i);
			// lastElement is the first child of the pending run; it is reset to null after each
			// flush.
			if (lastElement == null)
				lastElement = elmt;
			Object elTag;
			if ((elTag = elmt.getAttributes().getAttribute(AttributeSet.NameAttribute)) == HTML.Tag.OL
					|| elTag == HTML.Tag.UL)
			{
				// The first flush before a nested list is not forced but turns editForced on, so
				// later flushes are forced. The final item is forced if any flush happened.
				// Example: LI children [text, UL, text, UL, text] give an unforced item, a forced
				// item, then a forced final item.
				if (dirty)
				{
					Element end = lastElement;
					if (i > 0)
					{
						end = elt.getElement(i - 1);
					}
					// Each item keeps the enclosing list's attributes and the attributes of the
					// element being scanned.
					ListItem listItem = new ListItem(lastElement, end, parentAttributes, elt.getAttributes());
					dirty = false;
					listItem.setLevel(level);
					if (editForced)
						listItem.setForced(true);
					else
						editForced = true;
					addItem(listItem);
				}

				lastElement = null;
				for (int j = 0; j < elmt.getElementCount(); j++)
				{
					Element buildItemFor = elmt.getElement(j);
					// The nested list's children are built one level deeper, with that list's
					// attributes as their parent attributes.
					buildItems(AttributeUtils.copyOf(elmt.getAttributes()), buildItemFor, level + 1);
				}
			}
			else
			{
				dirty = true;
				// In an implied paragraph, a BR ends the pending item at the child before it. The
				// item is marked forced and processed, which toString later reads to decide on
				// list tags and "<br>" output.
				if (implied && elTag == HTML.Tag.BR)
				{
					Element end = lastElement;
					if (i > 0)
					{
						end = elt.getElement(i - 1);
					}
					ListItem listItem = new ListItem(lastElement, end, parentAttributes, elt.getAttributes());
					listItem.setLevel(level);
					listItem.setForced(true);
					listItem.markProcessed();
					editForced = true;
					addItem(listItem);
					lastElement = null;
				}
			}
		}
		// Flush whatever content is still pending after the last child.
		if (dirty)
		{
			if (lastElement == null)
			{
				// After a flush at a BR, lastElement is null, so the final item starts at the
				// container itself and runs to its last child.
				lastElement = elt;
			}
			Element end = elt;
			if (elt.getElementCount() > 0)
			{
				end = elt.getElement(elt.getElementCount() - 1);
			}
			ListItem listItem = new ListItem(lastElement, end, parentAttributes, elt.getAttributes());
			listItem.setLevel(level);
			listItem.setForced(editForced);
			addItem(listItem);
		}
	}

	/**
	 * @return the number of items in the list view.
	 */
	public final int itemCount()
	{
		return items.size();
	}

	private ListItem getItem(final int index)
	{
		return items.get(index);
	}

	/**
	 * Find the ListItems that are children of the collection Of Elements.
	 *
	 * @param elementRoots the collection of elements to find items for.
	 * @return the SortedSet of ListItems that are children of the specified
	 *         collection of elements.
	 */
	public final SortedSet<ListItem> findItems(final Collection<Element> elementRoots)
	{
		// For each root, collects the items that lie inside the root's offsets, and the items that
		// enclose the root. The TreeSet orders the result by ListItem's natural order and drops
		// items found through more than one root. This local shadows the items field.
		final SortedSet<ListItem> items = new TreeSet<ListItem>();
		for (final Element rootElement : elementRoots)
		{
			for (int index = itemCount() - 1; index >= 0; index--)
			{
				final ListItem item = getItem(index);
				if (rootElement.getStartOffset() <= item.getStartOffset()
						&& rootElement.getEndOffset() >= item.getEndOffset())
				{
					items.add(item);
				}
				else
				if (item.getStartOffset() <= rootElement.getStartOffset()
						&& item.getEndOffset() >= rootElement.getEndOffset())
				{
					final int itemStartOffset = item.getStartOffset();
					final int itemEndOffset = item.getEndOffset();
					Element e = rootElement;
					boolean foundOverlapping = false;
					// Climb from the root until an element covers the whole item range. Meeting an
					// OL, UL or LI on the way shows the root sits in a narrower list structure,
					// and the enclosing item is left out.
					while (e.getStartOffset() > itemStartOffset || e.getEndOffset() < itemEndOffset)
					{
						Object tag = e.getAttributes()
								.getAttribute(AttributeSet.NameAttribute);
						if (tag == HTML.Tag.OL || tag == HTML.Tag.UL || tag == HTML.Tag.LI)
						{
							foundOverlapping = true;
							break;
						}
						e = e.getParentElement();
					}
					if (!foundOverlapping)
					{
						items.add(item);
					}
				}
			}
		}
		return items;
	}

	public final void applyOrderedList(final Collection<Element> selectedItems, final Maybe<ListLevel> optionalLevel,
	                                   final boolean select) throws BadLocationException
	{
		applyListType(selectedItems, HTML.Tag.OL, optionalLevel, select);
	}

	public final void applyUnorderedList(final Collection<Element> selectedItems, final Maybe<ListLevel> optionalLevel,
	                                     final boolean select) throws BadLocationException
	{
		applyListType(selectedItems, HTML.Tag.UL, optionalLevel, select);
	}

	/**
	 * Apply an html view equivalent tag - UL or OL
	 *
	 * @param selectedItems list of editor elements from which ListItems will be found
	 * @param listType      The type of list requested. Either UL or OL (ordered or unordered)
	 */
	private void applyListType(final Collection<Element> selectedItems, final HTML.Tag listType,
	                           final Maybe<ListLevel> optionalLevel, final boolean select)
			throws BadLocationException
	{
		// First check whether every found item has the same tag, taking the first item's tag as
		// the reference.
		final SortedSet<ListItem> listItems = findItems(selectedItems);

		boolean isSameType = true;
		HTML.Tag selectedListType = null;
		boolean firstPass = true;

		for (ListItem item : listItems)
		{

			if (firstPass)
			{
				firstPass = false;
				selectedListType = item.getTag();
			}
			else
			{
				if (selectedListType != item.getTag())
				{
					isSameType = false;
				}
			}
		}

		// The indent depth comes from the first selected element, or from a table cell's first
		// child. selectedItems must not be empty.
		Element firstSelectedElement = selectedItems.iterator().next();
		if (ElementUtils.isATableCell(firstSelectedElement))
		{
			firstSelectedElement = firstSelectedElement.getElement(0);
		}
		final int indentLevel = ElementUtils.getDepthFromContent(firstSelectedElement);

		// Items of one type, with select set: items without a list tag are indented one level into
		// the requested type across the whole span. Items already of the requested type are taken
		// out of the list through updateIndent. Items of another type are retyped.
		if (isSameType && select)
		{
			final SortedSet<ListItem> currentRun = listItems;

			final int startOffset = currentRun.first().getStartOffset();
			final int endOffset = currentRun.last().getEndOffset();
			// Indent when the items have no list type yet.
			if (selectedListType == null && listType != null)
			{
				changeListItemIndent(startOffset, endOffset, indentLevel, +1, listType);
			}
			else
			{
				if (selectedListType == listType)
				{
					updateIndent(listType, currentRun, indentLevel);
				}
				else
				{
					setListType(currentRun, listType, optionalLevel);
				}
			}
		}
		else
		{
			// Orders items by level only, ascending, so the ItemCursor groups items that share a
			// level.
			final Comparator<ListItem> levelComparator = new Comparator<ListItem>()
			{
				public int compare(final ListItem e1, final ListItem e2)
				{
					if (e1.getLevel() > e2.getLevel())
					{
						return +1;
					}
					else if (e1.getLevel() < e2.getLevel())
					{
						return -1;
					}
					{
						return 0;
					}
				}
			};

			// For each step, the span from the current item to cursor.runEnd() is first indented
			// when its level is 0 or below. Then the items from the current item up to, but not
			// including, the next item the cursor returns are retyped.
			final ItemCursor cursor = new ItemCursor(listItems, levelComparator);
			ListItem currentItem = cursor.next();
			while (currentItem != null)
			{
				final ListItem runEnd = cursor.runEnd();
				final int startOffset = currentItem.getStartOffset();
				final int endOffset = runEnd.getEndOffset();
				// Add one level indent.
				if (currentItem.getLevel() <= 0)
				{
					changeListItemIndent(startOffset, endOffset, currentItem.getIndex(), +1, listType);
				}
				final ListItem endItem = cursor.next();
				final SortedSet<ListItem> itemsToAlter;
				if (endItem == null)
				{
					// Once the cursor is exhausted, all remaining items from the current one
					// onward are retyped.
					itemsToAlter = listItems.tailSet(currentItem);
				}
				else
				{
					itemsToAlter = listItems.subSet(currentItem, endItem);
				}
				setListType(itemsToAlter, listType, optionalLevel);
				currentItem = endItem;
			}
		}
	}

	/**
	 * Update indent levels from the item run.
	 *
	 * @param listType The type of list we're setting.
	 */
	private void updateIndent(final HTML.Tag listType, final SortedSet<ListItem> currentRun, final int indentLevel)
			throws BadLocationException
	{
		// For each run, the indent change passed is minus the run's first item level. Example: a
		// run at level 2 is changed by -2.
		ItemCursor cursor = new ItemCursor(currentRun, ItemCursor.DEFAULT_ORDER);
		ListItem currentItem = cursor.next();
		while (currentItem != null)
		{
			final ListItem runEnd = cursor.runEnd();
			changeListItemIndent(currentItem.getStartOffset(), runEnd.getEndOffset(), indentLevel,
			                     -1 * currentItem.getLevel(), listType);
			currentItem = cursor.next();
		}
	}

	private void setListType(final SortedSet<ListItem> currentRun, final HTML.Tag listType,
	                         final Maybe<ListLevel> optionalLevel)
			throws BadLocationException
	{
		// Each run becomes one setListType call, covering offsets from its first item's start to
		// the end of runEnd, at the first item's index.
		ItemCursor cursor = new ItemCursor(currentRun, ItemCursor.DEFAULT_ORDER);
		ListItem currentItem = cursor.next();

		while (currentItem != null)
		{
			final ListItem runEnd = cursor.runEnd();
			int targetIndentLevel = currentItem.getIndex();

			// The CSS list style comes from the requested level; it is null when no level was
			// given.
			String listStyle = optionalLevel.map(level -> level.toCssString()).orNull();

			documentModifier.setListType(currentItem.getStartOffset(), runEnd.getEndOffset(),
			                                         targetIndentLevel, listType, listStyle, null);

			currentItem = cursor.next();
		}
	}

	private void changeListItemIndent(int startOffset, int endOffset, int targetIndentLevel,
	                                  int implicationIndent, final HTML.Tag listType) throws BadLocationException
	{
		documentModifier.changeListItemIndent(startOffset, endOffset, targetIndentLevel, implicationIndent, listType);
	}

	private void addItem(final ListItem elementsListItem)
	{
		items.add(elementsListItem);
	}

	/**
	 * Finds the last item containing the offset. The item is shortened to end there, and a new
	 * item covering the offset to the old end is inserted right after it. The new item shares the
	 * elements and parent attributes, and drops VALUE so it carries no explicit number of its own.
	 * Returns null when no item contains the offset.
	 */
	private ListItem splitItem(final int offset)
	{
		final int itemCount = itemCount();
		for (int i = itemCount - 1; i >= 0; i--)
		{
			final ListItem listItem = getItem(i);
			if (listItem.getStartOffset() <= offset && listItem.getEndOffset() >= offset)
			{
				final Element startElement = listItem.getStartElement();
				final Element endElement = listItem.getEndElement();
				// Work on a copy so the original item's attributes are left untouched.
				MutableAttributeSet itemAttributes = AttributeFactory.AttributeCopier.copyOf(listItem.getItemAttributesForTag());
				itemAttributes.removeAttribute(HTML.Attribute.VALUE);
				final ListItem split = new ListItem(startElement, endElement, listItem.getAttributes(), itemAttributes);
				split.setStartOffset(offset);
				split.setEndOffset(listItem.getEndOffset());
				split.setLevel(listItem.getLevel());
				// When the next item is nested deeper and the split falls on the last position
				// before the item's end, the new item gets "&nbsp;". Example: item 10..15, split
				// at 14, gives a 14..15 item with "&nbsp;" content.
				if (i + 1 < itemCount && getItem(i + 1) != null && (getItem(i + 1)).getLevel() > listItem.getLevel())
				{
					if (offset == listItem.getEndOffset() - 1)
					{
						split.setHtml("&nbsp;");
					}
				}
				listItem.setEndOffset(offset);
				// Splitting at the item's own start leaves the original piece empty, so its html
				// is cleared.
				if (listItem.getStartOffset() == listItem.getEndOffset())
				{
					listItem.setHtml("");
				}
				items.add(i + 1, split);
				return split;
			}
		}
		return null;
	}

	public final int insertParagraph(final int cursor) throws BadLocationException, IOException
	{
		// Enter outside any item inserts an empty paragraph. On a blank item it removes the item
		// from the list through updateIndent. Otherwise it splits the item, writes the markup and
		// moves the selection one position forward.
		final ListItem listItem = itemAt(cursor);
		if (listItem == null)
		{
			documentModifier.insertHtml(cursor, "<p></p>");
			dirty = true;
			return cursor;
		}
		else if (listItem.isBlank())
		{
			final SortedSet<ListItem> items = new TreeSet<ListItem>();
			items.add(listItem);
			updateIndent(listItem.getTag(), items, 0);
			dirty = true;
			return listItem.getStartOffset();
		}
		else
		{
			splitItem(cursor);
			// commit must run before the field is set, because commit returns immediately once
			// dirty is true.
			commit();
			((CaptionPlacement) documentModifier.getOperationManager()).updateSelection(document(), cursor, cursor + 1);
			dirty = true;
			return cursor + 1;
		}
	}

	/**
	 * Removes the content between the two offsets, taking list item boundaries
	 * into account.
	 *
	 * @return the offset the selection should be set to.
	 */
	public final int removeAtOffset(final int startOffset, final int endOffset) throws BadLocationException
	{
		int newStartOffset;

		newStartOffset = startOffset;
		// A collapsed range acts like a backspace. At the start of an item, a nested item is
		// outdented one level, and a top-level item loses the character before it. Both cases are
		// skipped when look_at_end holds.
		if (startOffset == endOffset)
		{
			final ListItem listItem = itemAt(startOffset);
			if (listItem.getStartOffset() == startOffset)
			{
				// If it looks like the user is at the end, decrease the start offset by 1.
				boolean look_at_end = listItem.getEndOffset() - 1 == listItem.getStartOffset()
						&& listItem.getStartOffset() != ElementUtils.getBodyElement(document()).getStartOffset() &&
						(itemAt(listItem.getEndOffset()) != null && itemAt(listItem.getEndOffset()) != listItem &&
								itemAt(listItem.getEndOffset()).getLevel() >= listItem.getLevel());
				if (!look_at_end)
				{
					if (listItem.getLevel() > 0)
					{
						final int depth = ElementUtils.getDepthFromContent(listItem.getStartElement());
						changeListItemIndent(listItem.getStartOffset(), listItem.getEndOffset(), depth, -1, listItem
								.getTag());
						dirty = true;
						return startOffset;
					}
					newStartOffset--;
					documentModifier.remove(newStartOffset, endOffset);
					dirty = true;
					return newStartOffset;
				}
			}
			// A collapsed cursor elsewhere removes the previous character. Example: cursor 20 in
			// item 10..30 removes 19..20 and returns 19.
			newStartOffset--;
		}
    boolean useInclusiveStart;
		// The result is the new start when the removal begins after an item's start or ends
		// strictly inside an item, and one less otherwise.
		final ListItem startListItem = itemAt(newStartOffset);
		if (startListItem != null && startListItem.getStartOffset() < newStartOffset)
		{
			useInclusiveStart = true;
		}
		else
		{
			useInclusiveStart = false;
		}

    boolean useExclusiveEnd;
		final ListItem endListItem = itemAt(endOffset);
		if (endListItem != null && endListItem.getStartOffset() < endOffset && endListItem.getEndOffset() > endOffset)
		{
			useExclusiveEnd = true;
		}
		else
		{
			useExclusiveEnd = false;
		}

		documentModifier.remove(newStartOffset, endOffset);

		if (useInclusiveStart || useExclusiveEnd)
		{
			return newStartOffset;
		}
		return newStartOffset - 1;
	}

	/**
	 * @param selectedItems selected items in the document which will be affected by this removal task
	 * @param removeOffset start of the range to remove
	 * @param insertOffset end of the range to remove
	 * @return the offset the selection should be set to
	 */
	public final int removeRange(final Collection<Element> selectedItems, final int removeOffset, final int insertOffset)
			throws BadLocationException
	{
		int finalRemoveStartOffset;
		int finalRemoveEndOffset;

    finalRemoveStartOffset = removeOffset;
    finalRemoveEndOffset = insertOffset;
    // A collapsed range acts like a forward delete at a boundary. If the items on either side
    // carry different list tags, the lists are not joined by deletion. Instead, the following run
    // is retyped to the earlier item's tag. Example: UL then OL at level 1 turns that run of
    // level-1 OL items into UL.
    if (removeOffset == insertOffset)
    {
      final ListItem prevItem = itemAt(removeOffset);
      final ListItem nextItem = itemAt(removeOffset + 1);
      if (prevItem != null && nextItem != null && prevItem != nextItem && prevItem.getTag() != null && nextItem.getTag() != null && prevItem.getTag() != nextItem.getTag())
      {
        final HTML.Tag tag = nextItem.getTag();
        final SortedSet<ListItem> run = new TreeSet<ListItem>();
        final int level = nextItem.getLevel();
        // The run stops at a shallower item or at a different tag at the same level; deeper items
        // are skipped.
        for (int i = items.indexOf(nextItem), limit = itemCount(); i < limit; i++)
        {
					final ListItem same = getItem(i);
					if (same.getLevel() < level)
            break;
          if (same.getLevel() != level)
            continue;
          if (same.getTag() != tag)
            break;
          run.add(same);
        }
        setListType(run, prevItem.getTag(), Maybe.nothing());
        dirty = true;
        return removeOffset;
      }
			// Join the two lists - fall through and remove eol char.
      finalRemoveEndOffset++;
    }
		else{ // Remove offset does not equal insert offset.

			// Remove non-content elements directly.
      int startMove = -1;
      // startMove is removeOffset's distance from the first selected element's start. Non-content
      // elements are removed whole and dropped from the collection, so the collection must support
      // removal.
      for(final Iterator<Element> selectedItemsIterator = selectedItems.iterator(); selectedItemsIterator.hasNext();)
			{
				final Element elt = selectedItemsIterator.next();
				if (startMove == -1)
				{
					startMove = removeOffset - elt.getStartOffset();
				}
				if (elt.getAttributes().getAttribute(AttributeSet.NameAttribute) != HTML.Tag.CONTENT)
				{
					documentModifier.remove(elt);
					dirty = true;
					selectedItemsIterator.remove(); // prevent double deletion.
				}
			}

			if (selectedItems.isEmpty())
			{
				return removeOffset;
			}
			// When the dirty field is set, including by the removals above, offsets have moved.
			// The range is then rebuilt from the remaining elements: the start is the first
			// remaining element's start plus startMove, then the minimum start and maximum end
			// over the others.
			if (dirty)
			{
				final Iterator<Element> selectedItemsIterator = selectedItems.iterator();
				Element element = selectedItemsIterator.next();
				finalRemoveStartOffset = element.getStartOffset() + startMove;
				finalRemoveEndOffset = element.getEndOffset();
				while (selectedItemsIterator.hasNext())
				{
					final Element elt = selectedItemsIterator.next();
					finalRemoveStartOffset = Math.min(finalRemoveStartOffset, elt.getStartOffset());
					finalRemoveEndOffset = Math.max(finalRemoveEndOffset, elt.getEndOffset());
				}
			}
		}

		// Remove all items in the list from the document.
		documentModifier.remove(finalRemoveStartOffset, finalRemoveEndOffset);
		dirty = true;
		return finalRemoveStartOffset;

	}

	/**
	 * Returns the last item whose range includes the offset, with both ends inclusive, so a shared
	 * boundary resolves to the later item. Example: with items 0..5 and 5..9, offset 5 gives the
	 * second. Returns null when no item matches.
	 */
	private ListItem itemAt(final int of)
	{
		for (int i = itemCount() - 1; i >= 0; i--)
		{
      final ListItem item = getItem(i);
      final int iol = item.getStartOffset();
      final int ioh = item.getEndOffset();

      if ((iol <= of && ioh >= of))
      {
        return item;
      }
		}
    return null;
	}

	@Override
	public String toString()
	{
		if (itemCount() == 0)
		{
			return "";
		}
		String temp;
		final StringBuffer sb = new StringBuffer();
		boolean printListTags;
		int level = 0;

		int i = 0;
		AttributeSet prev = null;
		Stack<AttributeSet> tagStack = new Stack<AttributeSet>();
		while (i < itemCount())
		{
			final ListItem currentItem = getItem(i);
			// Tags are printed when moving between level 0 and a nested level. Otherwise they are
			// printed only for a processed item followed by a nested item or by one that needs no
			// spacing.
			if (level == 0 && currentItem.getLevel() > 0)
				printListTags = true;
			else if (level > 0 && currentItem.getLevel() == 0)
				printListTags = true;
			else
			{
				printListTags = false;
				// need to scan ahead to see if any items need tags.
				if (currentItem.isProcessed())
				{
					check_forward:
					for (int j = i + 1; j < itemCount(); j++)
					{
						if ((getItem(j)).getLevel() > 0 || !(getItem(j)).needsSpacing())
						{
							printListTags = true;
							break check_forward;
						}
					}
				}
			}
			if (currentItem.getListTag() == null)
			{
				printListTags = false;
			}
			if (currentItem.getLevel() > level)
			{
				openNestedLists(sb, i, level, tagStack);
			}
			else if (currentItem.getLevel() < level)
			{
				closeNestedLists(sb, i, level, tagStack);
			}
			else
			{
				// At the same level, differing attributes swap the open item for the new one. An
				// item needing no spacing closes an open LI instead.
				final boolean attributesChanged = !currentItem.hasAttributes(prev);
				if (!tagStack.isEmpty() && prev != null && attributesChanged)
				{
					closeItem(sb, tagStack, currentItem);
				}
				else if (!currentItem.needsSpacing() && !tagStack.isEmpty() && peekTag(tagStack) == HTML.Tag.LI)
				{
					closeTag(sb, tagStack);
				}
			}
			level = currentItem.getLevel();
			prev = currentItem.getAttributes();
			// An item that needs spacing is still given its own tag when a list is directly open
			// on the stack.
			if (currentItem.needsSpacing())
			{
				if (!tagStack.isEmpty() && (peekTag(tagStack) == HTML.Tag.OL
						|| peekTag(tagStack) == HTML.Tag.UL))
				{
					printListTags = true;
				}
			}
			// Open the item's tag unless it is a top-level block list item or paragraph.
			if (((currentItem.getListTag() != HTML.Tag.LI && currentItem.getListTag() != HTML.Tag.P)
					|| !currentItem.isBlockItem() || currentItem.getLevel() != 0))
			{
				// Items without a list wrapper are opened with a bare tag that carries only the
				// tag name.
				if (!currentItem.needsSpacing() || printListTags)
				{
					AttributeSet attribute = currentItem.getItemAttributesForTag();
					if (!currentItem.needsListWrapper())
					{
						attribute = new AttributeSetImpl();
						((MutableAttributeSet) attribute).addAttribute(AttributeSet.NameAttribute, (currentItem.getListTag()));
					}
					openTag(attribute, sb, tagStack);
				}
			}
			try
			{
				temp = currentItem.getHtml();
				// An empty nested item followed by a deeper one gets a non-breaking space, so the
				// item holding the deeper list is not empty.
				if (temp.isEmpty() && currentItem.getLevel() > 0 && i + 1 < itemCount() &&
						getItem(i + 1).getLevel() > (currentItem).getLevel())
				{
					temp = "&#160;";
				}
				sb.append(temp);
			}
			catch (Exception e)
			{
				log.error("Failed to retrieve item content.", e);
			}
			i++;
			// Horizontal rules get no closing step.
			if (!currentItem.isHorizontalRule())
			{
				ListItem nextItem = null;
				int nextItemLevel = 0;
				boolean nextItemNeedsSpacing = false;
				if (i < itemCount())
				{
					nextItem = getItem(i);
					nextItemLevel = nextItem.getLevel();
					nextItemNeedsSpacing = nextItem.needsSpacing();
				}
				if (nextItem == null)
				{
					// Last item: close a top-level tag that is still open.
					if (currentItem.getLevel() == 0 && !tagStack.isEmpty())
					{
						closeTag(sb, tagStack);
					}
				}
				else if ((nextItemLevel < currentItem.getLevel() || (currentItem.getLevel() == 0
						&& !nextItemNeedsSpacing && !currentItem.isBlockItem()))
						|| nextItemLevel == level && !nextItemNeedsSpacing
						|| printListTags && currentItem.isProcessed()
						&& (!nextItemNeedsSpacing || nextItemLevel > 0))
				{
					closeTag(sb, tagStack);
				}
				else
				{
					// A processed item followed by an item that needs spacing is separated with a
					// line break instead of a closing tag.
					if (nextItemNeedsSpacing && currentItem.isProcessed())
					{
						sb.append("<br>");
					}
				}
			}
		}
		// Close any lists still open.
		closeNestedLists(sb, itemCount(), level, tagStack);
		return sb.toString();
	}

	private static HTML.Tag peekTag(final Stack<AttributeSet> tagStack)
	{
		return ElementUtils.getTag(tagStack.peek());
	}

	/**
	 * The stack must not be empty, since Stack.peek throws EmptyStackException; every caller
	 * checks this first.
	 */
	private static void closeItem(final StringBuffer sb, final Stack<AttributeSet> tagStack,
	                              final ListItem nextItem)
	{
		// Close the open tag (and the one below it when it was an li), then open the next item's attributes.
		final AttributeSet li = tagStack.peek();
		closeTag(sb, tagStack);
		if (ElementUtils.getTag(li) == HTML.Tag.LI)
		{
			closeTag(sb, tagStack);
		}
		openTag(nextItem.getAttributes(), sb, tagStack);
	}

	/**
	 * Opens the nested lists needed to reach the level of the item at index.
	 *
	 * @param sb       the StringBuffer to store the stuff on
	 * @param index    the index of the item being opened
	 * @param level    the current level
	 */
	private void openNestedLists(final StringBuffer sb, final int index, int level, final Stack<AttributeSet> tagStack)
	{
		// Opens one list per level to reach the item's level. Each uses the attributes of the
		// first item found ahead at the next level, unless that item is an OL, which keeps the
		// current item's attributes. The search stops at a shallower item.
		ListItem item = getItem(index);
		while (level < item.getLevel())
		{
			MutableAttributeSet attributes = item.getAttributes();
			for (int i = index; i < itemCount(); i++)
			{
				final ListItem next_item = getItem(i);
				if (next_item.getLevel() == level + 1)
				{
					if (next_item.getTag() != HTML.Tag.OL)
					{
						attributes = next_item.getAttributes();
					}
					break;
				}
				if (next_item.getLevel() <= level)
					break;
			}
			// A list cannot sit directly inside another list, so it is wrapped in an li with
			// list-style none. Example: going from level 0 to 2 opens a list, an li, then the
			// inner list.
			if (!tagStack.isEmpty())
			{
				HTML.Tag top = ElementUtils.getTag(tagStack.peek());
				if (top == HTML.Tag.OL || top == HTML.Tag.UL)
				{
					MutableAttributeSet listAttributes = new AttributeSetImpl();
					listAttributes.addAttribute(AttributeSet.NameAttribute, HTML.Tag.LI);
					listAttributes.addAttribute(CSS.Attribute.LIST_STYLE, "none");
					openTag(listAttributes, sb, tagStack);
				}
			}
			openTag(attributes, sb, tagStack);
			level++;
		}
	}

	/**
	 * An index past the last item means closing down to level 0, with needsSpacing false.
	 */
	private void closeNestedLists(final StringBuffer sb, final int index, int level, final Stack<AttributeSet> tagStack)
	{
		int newStatus = 0;
		boolean needsSpacing = false;
		final ListItem item;
		if (index < itemCount())
		{
			item = getItem(index);
			newStatus = item.getLevel();
			needsSpacing = item.needsSpacing();
		}
		else{
			item = null;
		}

		// For each level, pop tags until an OL or UL is closed or the stack empties. Then close
		// the enclosing LI when the next item needs no spacing.
		while (level > newStatus)
		{
			AttributeSet default_attributes = closeTag(sb, tagStack);
			
			while (!tagStack.isEmpty() && ElementUtils.getTag(default_attributes) != HTML.Tag.OL
					&& ElementUtils.getTag(default_attributes) != HTML.Tag.UL)
			{
				default_attributes = closeTag(sb, tagStack);
			}

			if (!needsSpacing && !tagStack.isEmpty() && ElementUtils.getTag(tagStack.peek()) == HTML.Tag.LI)
			{
				closeTag(sb, tagStack);
			}
			level--;
		}
		// If the next item's attributes differ from the tag now open, that tag is swapped for the
		// next item's.
		if (!needsSpacing && !tagStack.isEmpty() && item != null)
		{
			if (!item.hasAttributes(tagStack.peek()))
			{
				closeItem(sb, tagStack, item);
			}

		}
	}

	/**
	 * IMPLIED tags write no text but are still pushed, so the later closeTag stays paired with
	 * them. Null attributes or a missing tag raise IllegalArgumentException.
	 */
	private static void openTag(final AttributeSet attributes, final StringBuffer sb, final Stack<AttributeSet> tagStack)
	{
		final HTML.Tag tag = ElementUtils.getTag(attributes);
		if (attributes != null && tag != null)
		{
			if (tag != HTML.Tag.IMPLIED)
			{
				String atts = EditorHtmlWriter.attributesToString(attributes, (XMLConfig) null).trim();
				sb.append('<');
				sb.append(tag);
				if (atts != null && !atts.isEmpty())
				{
					sb.append(' ');
					sb.append(atts);
				}
				sb.append('>');
			}
			tagStack.push(attributes);
		}
		else
		{
			throw new IllegalArgumentException("Opening null tag.");
		}
	}

	/**
	 * Pops the top tag and writes its end tag unless it is IMPLIED. It returns the popped
	 * attributes, or null with a debug log when the stack is empty.
	 */
	private static AttributeSet closeTag(final StringBuffer sb, final Stack<AttributeSet> tagStack)
	{
		final HTML.Tag tag;
		AttributeSet default_attributes;
		if (tagStack.isEmpty())
		{
			log.debug("Closing tag when no tags are open.");
			return null;
		}
		else{
			default_attributes = tagStack.pop();
			tag = ElementUtils.getTag(default_attributes);
			if (tag != HTML.Tag.IMPLIED)
			{
				sb.append("</");
				sb.append(tag);
				sb.append('>');
			}
		}
		return default_attributes;
	}

	/**
	 * Writes the rebuilt list markup back to the html document, unless the
	 * builder has already changed the document.
	 *
	 * @throws javax.swing.text.BadLocationException
	 *          if the document rejects an offset
	 */
	public final void commit() throws BadLocationException
	{
		if (dirty)
			return;
		dirty = true;
		// The markup is built first, while the collected elements are still in the document.
		final String s = toString();
		final Element last = elements.get(elements.size() - 1);
		final EditorDocument document = (EditorDocument) last.getDocument();
		// Empty markup removes the whole range, from the first element's start to the last
		// element's end.
		if (s.isEmpty())
		{
			
			final Element[] elems = elements.toArray(new Element[elements.size()]);
			final int startOffset = elems[0].getStartOffset();
			document.removeElementRange(elems, startOffset, elems[elems.length - 1].getEndOffset());
			return;
		}
		// Otherwise every element but the last is removed, and the last is then replaced with the
		// markup in one batched change.
		if (elements.size() > 1)
		{
			final Element[] elems = new Element[elements.size() - 1];
			for (int i = 0; i < elems.length; i++)
			{
				elems[i] = elements.get(i);
			}
			document.removeElementRange(elems, elems[0].getStartOffset(), elems[elems.length - 1].getEndOffset());
		}
		document.runBatched(new ThrowingAction<BadLocationException>()
		{
			@Override
			public final void execute() throws BadLocationException
			{
				try
				{
					document.setOuterHTML(last, s);
				}
				catch (IOException e)
				{
					// execute may only throw BadLocationException, so an IOException is rethrown
					// wrapped in a RuntimeException.
					throw new RuntimeException(e);
				}
			}
		});
	}

	private EditorDocument document()
	{
		// Requires at least one collected element; List.get(0) throws IndexOutOfBoundsException
		// otherwise.
		return (EditorDocument) elements.get(0).getDocument();
	}
}
