/*
 * Models one list item as the run of document content from a start element to an end element,
 * together with its nesting level, its own attributes and a copy of its parent's attributes. Level
 * and parent tag decide whether the item renders as LI, P or the parent's own tag, and setTag
 * rewrites the item's tag while clearing list-style attributes. getHtml serialises the item's
 * range with EditorHtmlWriter and then strips the enclosing tags, plus any tags opened before the
 * item's start or closed after its end, unless HTML was supplied through setHtml. Items compare
 * and are equal by start offset.
 */
package com.lorvoria.editlive.java2.editor.lists.listmodel;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.attributes.filter.AttributeCopier;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.h.c.a.Maybe;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLDocument;

public final class ListItem implements Comparable
{
    /**
     * Start and end may be the same element, for example a lone HR; isHorizontalRule and
     * isBlockItem only answer true in that case.
     */
    private final Element startElement;
    private final Element endElement;
    private MutableAttributeSet itemAttributes;
    private MutableAttributeSet parentAttributes;
    private int level;
    private Tag tag;

    private boolean forced;
    private boolean processed;
    /**
     * -1 means not set; the getters then fall back to the element offsets.
     */
    private int startOffset;
    private int endOffset;
    /**
     * Depth of the start element from the content, or -1 when there are no elements or no
     * document.
     */
    private int index;

    /**
     * When set, getHtml returns it unchanged instead of serialising the document.
     */
    private String html;

    /**
     * The attributes set is kept as given, not copied, so setTag and setTagWithStyle change the
     * caller's set. Its NameAttribute becomes the initial tag.
     */
    public ListItem(final Element startElement, final Element endElement, MutableAttributeSet attributes, AttributeSet parentAttrs)
    {
        this.level = 1;
        this.startOffset = -1;
        this.endOffset = -1;
        this.index = -1;
        this.startElement = startElement;
        this.endElement = endElement;

        if (startElement != null && endElement != null) {
            startOffset = this.startElement.getStartOffset();
            endOffset = this.endElement.getEndOffset();
            Document doc = startElement.getDocument();
            if (doc != null)
                index = ElementUtils.getDepthFromContent(startElement);
        }

        if (attributes == null)
            this.itemAttributes = new AttributeSetImpl();
        else {
            this.itemAttributes = attributes;
            this.tag = (Tag) attributes.getAttribute(StyleConstants.NameAttribute);
        }
        if (parentAttrs != null)
            parentAttributes = AttributeUtils.copy(parentAttrs);
    }

    public final void indent()
    {
        level++;
    }

    /**
     * Never goes below 0; level 0 means the item has been outdented out of any list.
     */
    public final void outdent()
    {
        if(level > 0)
            level--;
    }

    /**
     * Chooses how the item renders. Without parent attributes, level 0 gives P and a list level
     * gives null. Under an LI or implied parent, level 0 gives P, or null for an HR. Any level
     * above 0 gives LI. Otherwise, for example level 0 under a DIV, the parent's tag itself is
     * returned.
     */
    public final Tag getListTag()
    {
        if (parentAttributes == null) {
            if (level <= 0)
                return Tag.P;
            return null;
        }

        Tag parentTag = (Tag)parentAttributes.getAttribute(StyleConstants.NameAttribute);
        if (level <= 0 && (parentTag == HTML.Tag.LI || parentTag == HTML.Tag.IMPLIED)) {
            if (isHorizontalRule())
                return null;
            return HTML.Tag.P;
        }

        if (level > 0)
            parentTag = HTML.Tag.LI;
        return parentTag;
    }
    final boolean isHorizontalRule()
    {
        Element e = startElement;
        if (e == endElement && e != null)
            return e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.HR;
        return false;
    }
    /**
     * True only for a single-element item whose tag is a block tag other than the implied
     * paragraph.
     */
    final boolean isBlockItem(){
        Element e = startElement;
        if (e == endElement && e != null) {
            Tag t = ElementUtils.getTag(e);
            return t.isBlock() && t != HTML.Tag.IMPLIED;
        }
        return false;
    }

    /**
     * Builds the attributes for a new element: the parent's set, renamed to the tag from
     * getListTag, with P used when that tag is null.
     */
    final AttributeSet getItemAttributesForTag()
    {
        MutableAttributeSet htmlAtrrs2 = AttributeCopier.copy(parentAttributes);
        Tag tag = getListTag();
        if(tag == null)
            tag = Tag.P;
        htmlAtrrs2.addAttribute(StyleConstants.NameAttribute, tag);
        return htmlAtrrs2;
    }

    public final int getLevel()
    {
        return level;
    }

    final void setHtml(String html){this.html = html;}

    /**
     * Serialises the range [start, end) and then removes wrapper markup, so only the item's own
     * content remains.
     */
    final String getHtml() throws BadLocationException, IOException
    {
        if (html != null) return html;
        if ((startElement == null) || (endElement == null)) return "";
        int i, j;
        HTML.Tag tag;

        final Element startElement = this.startElement;
        final HTMLDocument document = (HTMLDocument)startElement.getDocument();
        final StringWriter sw = new StringWriter();

        final int startOffset = getStartOffset();
        final int endOffset = getEndOffset();

        Element parentElement = startElement.getParentElement();

        EditorHtmlWriter writer;
        writer = EditorHtmlWriter.create(sw, document, startOffset, endOffset - startOffset, null, Maybe.none());

        writer.write();

        String s = sw.toString();

        // Ancestor tags of the parent are stripped from the writer's output; when the item needs a
        // list wrapper, the parent's own tag is stripped as well.
        List<String> ancestors = EditorHtmlWriter.getAncestorNames(parentElement);
        if(needsListWrapper())
            ancestors.add(0, parentElement.getName());
        s = EditorHtmlWriter.stripOuterTags(s, ancestors);

        if (this.startOffset != -1) {
            //Adjust the html to remove the start tags of elements that begin before the item start
            List<HTML.Tag> tempAncestors = new ArrayList<HTML.Tag>();
            int itemStart = getStartOffset();

            Element element = this.startElement;
            // Skips forward over siblings that end before the item starts, to reach the element
            // that contains the item's start.
            while (element.getEndOffset() <= itemStart) {
                i = ElementUtils.getIndexInParent(element);
                element = element.getParentElement().getElement(i +1);
            }

            // If that element starts before the item, the writer has emitted opening tags for
            // content the item does not own. The loop descends through the children holding
            // itemStart and records each tag until it reaches one that starts at the item. Those
            // opening tags are then peeled off the front of the output, outermost first, matching
            // the order they appear in.
            if (element.getStartOffset() < itemStart) {
                while (true) {
                    if ((element == null) || (element.getStartOffset() >= itemStart)) {
                        for (Object tmpTag : tempAncestors) {
                            tag = (HTML.Tag) tmpTag;
                            if (tag != HTML.Tag.IMPLIED && tag != HTML.Tag.CONTENT) {
                                if (s.startsWith("<" + tag + ">") || s.startsWith("<" + tag + " ")) {
                                    s = s.substring(s.indexOf('>') + 1);
                                }
                            }
                        }
                        break;
                    }
                    tempAncestors.add(ElementUtils.getTag(element));
                    j = element.getElementIndex(itemStart);
                    element = element.getElement(j);
                }
            }
        }

        // The same trimming at the other end: siblings starting after the item's end are stepped
        // back over, then the closing tags of elements that run past itemEnd are removed from the
        // end of the output.
        if (this.endOffset != -1) {
            //Adjust the html to remove the end tags of elements that end after the item end
            List<HTML.Tag> tempAncestors = new ArrayList<HTML.Tag>();
            int itemEnd = getEndOffset();

            Element element = this.endElement;
            while (element.getStartOffset() > itemEnd) {
                i = ElementUtils.getIndexInParent(element);
                element = element.getParentElement().getElement(i -1);
            }

            if (element.getEndOffset() > itemEnd) {
                while (true) {
                    if (element == null || element.getEndOffset() <= itemEnd) {
                        for (Object tmpTag : tempAncestors) {
                            tag = (HTML.Tag) tmpTag;
                            if (tag != HTML.Tag.IMPLIED && tag != HTML.Tag.CONTENT) {
                                if (s.endsWith("</" + tag + ">"))
                                    s = s.substring(0, s.lastIndexOf('<'));
                            }
                        }
                        break;
                    }

                    tempAncestors.add(ElementUtils.getTag(element));
                    j = element.getElementIndex(itemEnd);
                    element = element.getElement(j);
                }
            }
        }

        // blank item is considered to have no content
        if (s.isEmpty() && (getListTag() != HTML.Tag.LI))
            return "";

        // Only one trailing space becomes a non-breaking space entity, so it survives rendering:
        // "a " becomes "a&#160;".
        if (s.endsWith(" "))
            s = s.substring(0, s.length() -1) + "&#160;";

        return s;
    }

    /**
     * The parent's tag is included when stripping in getHtml if the item is at level 0 or sits
     * directly under an LI or P.
     */
    public final boolean needsListWrapper()
    {
        Tag parentTag = null;
        if(parentAttributes != null)
            parentTag = ElementUtils.getTag(parentAttributes);
        return (level == 0) || (parentTag == HTML.Tag.LI) || (parentTag == HTML.Tag.P);
    }

    public final void setLevel(int level)
    {
        this.level = level;
    }

    public final Tag getTag()
    {
        return tag;
    }

    /**
     * List numbering and style attributes are removed from both sets first, so a switch from OL to
     * UL does not keep a start value or a list-style. A null tag keeps the field null but writes P
     * as the element name.
     */
    public final void setTag(final Tag tag)
    {
        clearListAttributes(itemAttributes);
        clearListAttributes(parentAttributes);

        if (itemAttributes == null)
            itemAttributes = new AttributeSetImpl();

        this.tag = tag;
        itemAttributes.addAttribute(StyleConstants.NameAttribute, tag == null ? HTML.Tag.P : tag);
    }


    /**
     * setTag runs first because it clears LIST_STYLE_TYPE and START; adding them before it would
     * lose them.
     */
    public final void setTagWithStyle(final Tag tag, final String listStyle, final String listStart)
    {
        setTag(tag);
        if(listStyle != null)
            itemAttributes.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, listStyle);
        if(listStart != null)
            itemAttributes.addAttribute(HTML.Attribute.START, listStart);
    }


    private static void clearListAttributes(MutableAttributeSet attrs)
    {
        if (attrs != null) {
            attrs.removeAttribute(HTML.Attribute.START);
            attrs.removeAttribute(HTML.Attribute.TYPE);
            attrs.removeAttribute(CSS.Attribute.LIST_STYLE_TYPE);
            attrs.removeAttribute(CSS.Attribute.LIST_STYLE);
            attrs.removeAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
        }
    }

    final void setForced(boolean forced)
    {
        this.forced = forced;
    }

    //hr or forced needs html spacing
    public final boolean needsSpacing()
    {
        return isHorizontalRule() || forced;
    }
    final Element getEndElement()
    {
        return endElement;
    }

    public final Element getStartElement()
    {
        return startElement;
    }

    public final MutableAttributeSet getAttributes()
    {
        return itemAttributes;
    }

    public final void setAttributes(MutableAttributeSet cssAttrs)
    {
        itemAttributes = cssAttrs;
    }

    /**
     * Falls back to the end element when no offset is set; in getHtml, a set offset also turns on
     * end-tag trimming.
     */
    public final int getEndOffset()
    {
        if (endOffset == -1)
            return endElement.getEndOffset();
        return endOffset;
    }
    final void setEndOffset(int n){endOffset = n;}

    /**
     * Same fallback at the start, matched by the start-tag trimming in getHtml.
     */
    public final int getStartOffset()
    {
        if (startOffset == -1)
            return startElement.getStartOffset();
        return startOffset;
    }
    final void setStartOffset(int n){startOffset = n;}

    //true if the item's html is empty or only whitespace
    public final boolean isBlank() throws IOException, BadLocationException
    {
        String html = getHtml().trim();
        return html.isEmpty();
    }
    //if start Offset equal of the item equal the start offset of the other
    @Override
    public boolean equals(final Object o)
    {
        // Two items at the same start offset are equal even if their ends or attributes differ;
        // compareTo uses the same key.
        return o instanceof ListItem && ((ListItem)o).getStartOffset() == getStartOffset();
    }

    final boolean isProcessed()
    {
        return processed;
    }

    final void markProcessed()
    {
        processed = true;
    }

    @Override
    public String toString()
    {
        return "Item(" + getStartOffset() + ',' + getEndOffset() + ')';
    }
     
    
    /**
     * Compares the item's own attribute set only; parent attributes and level are ignored.
     */
    public boolean hasAttributes(AttributeSet attrs) {
        return itemAttributes.equals(attrs);
    }

    public boolean hasSameAttributes(ListItem item) {
        return hasAttributes(item.itemAttributes);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Offsets returned by the getters are non-negative, so the subtraction cannot overflow; for
     * example, items at 12 and 5 give 7, so the second sorts first.
     */
    public int compareTo(Object o) {
        ListItem item = (ListItem)o;
        return getStartOffset() - item.getStartOffset();
    }
    
}
