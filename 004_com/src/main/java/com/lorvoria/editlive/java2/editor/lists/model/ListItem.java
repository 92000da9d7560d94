/*
 * Models one item of a list being edited: a run of document elements from a start element to an
 * end element, with its own attributes and those of the enclosing list. An indent level of 0 means
 * the item sits outside any list. Items compare and test equal by start offset, so a sorted set
 * keeps them in document order and holds one item per start offset. getTag and getAttributes pick
 * the tag to write from the indent level. getInnerHTML writes the element range as HTML and strips
 * tags that belong to parents or only partly cover the range. Changing the list type first clears
 * list styles from both attribute sets, then adds the new tag, style type and start value.
 */
package com.lorvoria.editlive.java2.editor.lists.model;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.util.core.AttributeUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class ListItem implements Comparable
{
        
    /**
     * May be null together with the end element; getInnerHTML then returns empty text unless inner
     * HTML was set.
     */
    private final Element _startElement;

    private final Element _endElement;

    /**
     * The item's own attributes with internal attributes removed. This is null when none were
     * given, and getTag then falls back to P or null by indent level.
     */
    private MutableAttributeSet _attributes;

    /**
     * The NameAttribute holds the list tag, and equality of this whole set decides isSameListType.
     */
    private MutableAttributeSet _listAttributes;

    /**
     * 0 is written as a paragraph; 1 or more is written as LI.
     */
    private int _indentLevel = 1;

    private HTML.Tag _listType;

    private boolean _fake;

    private boolean _br;

    /**
     * -1 means unset, and the offset getters then fall back to the element offsets. The
     * constructor fills both when both elements are given.
     */
    private int _startOffset = -1;

    private int _endOffset = -1;

    /**
     * Stays -1 unless the start element belongs to a document.
     */
    private int _depthFromContent = -1;

    private final AttributeSetFactory asf = new DefaultAttributeSetFactory();

    /**
     * When set, getInnerHTML returns this text as it is instead of writing the element range.
     */
    private String _innerHTML;

    public ListItem(Element startElement, Element endElement,
            MutableAttributeSet listAttrs, AttributeSet attributes)
    {
        _startElement = startElement;
        _endElement = endElement;

        if (startElement != null && endElement != null)
        {
            setStartOffset(_startElement.getStartOffset());
            setEndOffset(_endElement.getEndOffset());

            if (startElement.getDocument() != null)
            {
                setDepthFromContent(ElementUtils
                        .getDepthFromContent(startElement));
            }
        }

        if (listAttrs != null)
        {
            _listAttributes = listAttrs;
            // If the list attributes carry no name, _listType stays null.
            _listType = (HTML.Tag) listAttrs
                    .getAttribute(AttributeSet.NameAttribute);
        }
        else
        {
            // Without list attributes the factory's ordered set is used, while _listType stays
            // null.
            _listAttributes = asf.ordered();
        }

        if (attributes != null)
        {
            _attributes = AttributeUtils
                    .getAttributeSetWithoutInternalAttributes(attributes);
        }
    }

    public void indent()
    {
        setIndentLevel(getIndentLevel() + 1);
    }

    public void outdent()
    {
        // Outdenting stops at level 0, so a top-level item stays top level.
        if (getIndentLevel() > 0)
        {
            setIndentLevel(getIndentLevel() - 1);
        }
    }

    /** Get the tag this item is written with, based on its indent level */
    public HTML.Tag getTag()
    {
        // With no own attributes, a top-level item gives P and a list item gives null;
        // getAttributes turns null into P.
        if (_attributes == null)
        {
            if (getIndentLevel() < 1)
            {
                return HTML.Tag.P;
            }
            return null;
        }

        HTML.Tag tag = (HTML.Tag) _attributes
                .getAttribute(AttributeSet.NameAttribute);

        // A top-level LI or implied item becomes a paragraph, except a lone HR element, which
        // gives null.
        if (getIndentLevel() < 1 && (tag == HTML.Tag.LI || tag == HTML.Tag.IMPLIED))
        {
            if (isHR())
            {
                return null;
            }

            return HTML.Tag.P;
        }

        // Any indent above 0 forces LI whatever tag is stored; for example, a P item indented to 1
        // is written as LI.
        if (getIndentLevel() > 0)
        {
            tag = HTML.Tag.LI;
        }

        return tag;
    }

    boolean isHR()
    {
        // True only when the item is a single element named HR.
        return getStartElement() == getEndElement()
                && getStartElement() != null
                && getStartElement().getAttributes().getAttribute(
                        AttributeSet.NameAttribute) == HTML.Tag.HR;
    }

    boolean containsBlockTag()
    {
        if (getStartElement() == getEndElement() && getStartElement() != null)
        {
            HTML.Tag tag = ElementUtils.getTag(getStartElement());
            // A single block element other than IMPLIED.
            return tag.isBlock() && tag != HTML.Tag.IMPLIED;
        }
        return false;
    }

    AttributeSet getAttributes()
    {
        MutableAttributeSet attributes = asf.clone(_attributes);

        // The stored NameAttribute is replaced by getTag, or by P when getTag gives null.
        if (getTag() != null)
        {
            attributes.addAttribute(AttributeSet.NameAttribute, getTag());
        }
        else
        {
            attributes.addAttribute(AttributeSet.NameAttribute, HTML.Tag.P);
        }

        return attributes;
    }

    public int getIndentLevel()
    {
        return _indentLevel;
    }

    void setInnerHTML(String innerHTML)
    {
        _innerHTML = innerHTML;
    }

    String getInnerHTML() throws BadLocationException, IOException
    {
        if (_innerHTML != null)
        {
            return _innerHTML;
        }

        if (getStartElement() == null || getEndElement() == null)
        {
            return "";
        }

        Element el = getStartElement();

        // Assumes the start element belongs to an HTMLDocument.
        HTMLDocument doc = (HTMLDocument) el.getDocument();

        Element parent = el.getParentElement();
        int startPos = getStartOffset();
        int endPos = getEndOffset();

        StringWriter sWrite = new StringWriter();
        // Writes only the span from the item's start offset to its end offset.
        LorvoriaHTMLWriter writer = new LorvoriaHTMLWriter(sWrite, doc, startPos,
                endPos - startPos);

        writer.write();
        String html = sWrite.toString();

        List parentTags = LorvoriaHTMLWriter.getParentTags(parent);
        // The direct parent's own tag is stripped as well when the item will be written with its
        // own tag, so the output is not wrapped by the parent.
        if (willStripParentTag())
        {
            parentTags.add(0, parent.getName());
        }

        html = LorvoriaHTMLWriter.stripParentTags(html, parentTags);

        // Remove initial tags that are not fully wrapped around our item
        if (_startOffset != -1)
        {
            List tags = new LinkedList();

            int start = getStartOffset();
            Element baseLevelElement = getStartElement();
            int idx;
            // Walks forward past siblings that end at or before the start, to the first element
            // reaching past it.
            while (baseLevelElement.getEndOffset() <= start)
            {
                idx = ElementUtils.getIndexInParent(baseLevelElement);
                baseLevelElement = baseLevelElement.getParentElement()
                        .getElement(idx + 1);
            }

            if (baseLevelElement.getStartOffset() < start)
            {
                Element currEl = baseLevelElement;
                // Descends through the child holding the start offset, recording the tag of each
                // element that begins before it. The writer emits those opening tags even though
                // the elements are only partly in range.
                while (currEl != null && currEl.getStartOffset() < start)
                {
                    tags.add(ElementUtils.getTag(currEl));
                    currEl = currEl.getElement(currEl.getElementIndex(start));
                }

                Iterator i = tags.iterator();
                while (i.hasNext())
                {
                    Object tag = i.next();
                    if (tag != HTML.Tag.IMPLIED && tag != HTML.Tag.CONTENT)
                    {
                        // Matching "<tag>" or "<tag " keeps a longer tag with the same prefix from
                        // matching; for example, "<b" does not strip "<br>". Everything up to the
                        // first '>' is cut.
                        if (html.startsWith("<" + tag + '>')
                                || html.startsWith("<" + tag + ' '))
                        {
                            html = html.substring(html.indexOf('>') + 1);
                        }
                    }
                }
            }
        }

        // Remove ending tags that are not fully wrapped around our item
        if (_endOffset != -1)
        {
            List tags = new LinkedList();

            int end = getEndOffset();
            Element baseLevelElement = getEndElement();
            int idx;
            // Mirror of the start case: walks backward past siblings that begin after the end
            // offset.
            while (baseLevelElement.getStartOffset() > end)
            {
                idx = ElementUtils.getIndexInParent(baseLevelElement);

                baseLevelElement = baseLevelElement.getParentElement()
                        .getElement(idx - 1);
            }

            if (baseLevelElement.getEndOffset() > end)
            {
                Element currEl = baseLevelElement;
                // Records each element that extends past the end offset, descending through the
                // child holding that offset.
                while (currEl != null && currEl.getEndOffset() > end)
                {
                    tags.add(ElementUtils.getTag(currEl));
                    currEl = currEl.getElement(currEl.getElementIndex(end));
                }

                Iterator i = tags.iterator();
                while (i.hasNext())
                {
                    Object tag = i.next();
                    if (tag != HTML.Tag.IMPLIED && tag != HTML.Tag.CONTENT)
                    {
                        if (html.endsWith("</" + tag + '>'))
                        {
                            // A matching closing tag at the end is cut from its last '<' onward.
                            html = html.substring(0, html.lastIndexOf('<'));
                        }
                    }
                }
            }
        }

        if (html.length() == 0 && getTag() != HTML.Tag.LI)
        {
            return "";
        }

        // A trailing plain space may be collapsed when the HTML is read back; "a " becomes
        // "a&#160;" so the space survives.
        if (html.endsWith(" "))
        {
            html = html.substring(0, html.length() - " ".length()) + "&#160;";
        }

        return html;
    }

    public boolean willStripParentTag()
    {
        HTML.Tag tagName = null;

        if (_attributes != null)
        {
            tagName = ElementUtils.getTag(_attributes);
        }

        // True at indent level 0, or when the item's own tag is LI or P.
        return getIndentLevel() == 0 || tagName == HTML.Tag.LI
                || tagName == HTML.Tag.P;

    }

    public void setIndentLevel(int indentLevel)
    {
        _indentLevel = indentLevel;
    }

    public HTML.Tag getListType()
    {
        return _listType;
    }

    /** Set the list tag, clearing any list related styles */
    public void setListType(HTML.Tag listType)
    {
        // List styles may sit on the item or on the list, so both sets are cleared.
        removeListTypeStyles(_listAttributes);
        removeListTypeStyles(_attributes);

        if (_listAttributes == null)
        {
            _listAttributes = asf.ordered();
        }

        _listType = listType;

        // _listType keeps null, but the list attributes still get P as their name.
        if (listType == null)
        {
            listType = HTML.Tag.P;
        }

        _listAttributes.addAttribute(AttributeSet.NameAttribute, listType);
    }

    public void setListType(HTML.Tag listTag, String typeAttribute,
            String startValue)
    {
        setListType(listTag);
        if (typeAttribute != null)
        {
            // Both values are added after setListType has cleared any earlier ones, so old style
            // types and start values do not linger.
            _listAttributes.addAttribute(CSS.Attribute.LIST_STYLE_TYPE,
                    typeAttribute);
        }

        if (startValue != null)
        {
            _listAttributes.addAttribute(HTML.Attribute.START, startValue);
        }
    }

    /*
     * Remove all the possible list related styles from the attributes.
     * Some styles will be removed several places in the model (i.e. attributes that belong to
     * the listitem as well as those with the list), this will make sure they are removed everywhere
     * @param attributeSet
     */
    private void removeListTypeStyles(MutableAttributeSet attributeSet)
    {
        if (attributeSet != null)
        {
            attributeSet.removeAttribute(HTML.Attribute.START);
            attributeSet.removeAttribute(HTML.Attribute.TYPE);
            attributeSet.removeAttribute(CSS.Attribute.LIST_STYLE_TYPE);
            attributeSet.removeAttribute(CSS.Attribute.LIST_STYLE);
            attributeSet.removeAttribute(CSS.Attribute.LIST_STYLE_IMAGE);
        }
    }

    void setFake(boolean fake)
    {
        _fake = fake;
    }

    public boolean isFake()
    {
        // A lone HR element always counts as fake, whatever the flag says.
        return isHR() || _fake;
    }

    Element getEndElement()
    {
        return _endElement;
    }

    public Element getStartElement()
    {
        return _startElement;
    }

    public MutableAttributeSet getListAttributes()
    {
        return _listAttributes;
    }

    public void setListAttributes(MutableAttributeSet listAttributes)
    {
        _listAttributes = listAttributes;
    }

    public int getEndOffset()
    {
        if (_endOffset == -1)
        {
            return getEndElement().getEndOffset();
        }
        return _endOffset;
    }

    void setEndOffset(int endOffset)
    {
        _endOffset = endOffset;
    }

    public int getStartOffset()
    {
        if (_startOffset == -1)
        {
            return getStartElement().getStartOffset();
        }
        return _startOffset;
    }

    void setStartOffset(int startOffset)
    {
        _startOffset = startOffset;
    }

    public boolean isEmpty() throws IOException, BadLocationException
    {
        // Whitespace-only inner HTML counts as empty. Writer errors propagate.
        return (getInnerHTML().trim().length() == 0);
    }

    public int compareTo(Object o)
    {
        ListItem other = (ListItem) o;
        // Swing document offsets are non-negative, so the difference cannot overflow.
        return getStartOffset() - other.getStartOffset();
    }

    public boolean equals(Object o)
    {
        return (o instanceof ListItem)
                && ((ListItem) o).getStartOffset() == getStartOffset();
    }

    boolean isBr()
    {
        return _br;
    }

    void setBr(boolean br)
    {
        _br = br;
    }

    public String toString()
    {
        return "Item(" + getStartOffset() + ',' + getEndOffset() + ')';
    }

    public boolean isSameListType(AttributeSet currentListType)
    {
        // Compares the whole list attribute set, so two lists with the same tag but different
        // start values differ.
        return getListAttributes().equals(currentListType);
    }

    public boolean isSameListType(ListItem item)
    {
        return isSameListType(item.getListAttributes());
    }

    public int getDepthFromContent()
    {
        return _depthFromContent;
    }

    public void setDepthFromContent(int depthFromContent)
    {
        _depthFromContent = depthFromContent;
    }
}
