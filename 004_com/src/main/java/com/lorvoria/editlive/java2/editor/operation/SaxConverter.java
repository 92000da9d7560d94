/*
 * Records a removed fragment as a flat, ordered list of events (open tag, text, close tag) and
 * later replays them to a SAX ContentHandler. In the document model, inline formatting is stored
 * as HTML.Tag keys inside the attribute sets of content runs. updateInlineTags turns these keys
 * into nested open and close events by using the _inlineTagsState stack. closeTag drains the same
 * stack, so inline tags always close before their block tag. Images marked as custom tags are
 * replaced by a "customTag" element whose content comes from the id map. combine splices another
 * converter's events into this list at a point found by counting characters and opened tags.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.attributes.factory.AttributeSetFactory;
import com.lorvoria.editlive.java2.editor.attributes.factory.DefaultAttributeSetFactory;
import com.lorvoria.editlive.util.core.AttributeUtils;
import com.lorvoria.editlive.util.core.SaxUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * <p>This converts a list of generic HTML based elements into a well formed XML serialization
 * of a HTML document. Each open and close is like a XML tag but it is close and open
 * ungeneric, so a content element with bold as a child is converted into: <br/>
 * &lt;b&gt;some&lt;/b&gt;content
 * </p>
 */
public class SaxConverter {
    /**
     * The order in which serialize replays events; combine may insert into the middle. It is
     * package-visible so combine can read another converter's list.
     */
    final List<Event> _events = new ArrayList<Event>();

    /**
     * Each entry is {HTML.Tag, AttributeSet} for an inline tag that is currently open; the bottom
     * entry is the outermost tag, matching the order of the open events already emitted.
     */
    final Stack<Object[]> _inlineTagsState = new Stack<Object[]>();

    private final Map<String,String> _customTagContent;

    public SaxConverter(Map<String, String> customTagContent) {
        _customTagContent = customTagContent;
    }

    public void serialize(ContentHandler saxListener) throws SAXException {
        for (Object _event : _events) {
            Event event = (Event) _event;
            event.serialize(saxListener);
        }
    }

    public void openTag(AttributeSet attributes) {
        _events.add(new OpenTagEvent(attributes));
    }

    private static final AttributeSetFactory asf = DefaultAttributeSetFactory.instance();

    /**
     * Content runs become text wrapped in inline tags. Any other leaf element becomes an empty
     * open/close pair and leaves the inline stack as it is.
     */
    public void insertText(String text, AttributeSet a) {
        AttributeSet attrs = a;

        Object tag = ElementUtils.getTag(attrs);
        if (tag == HTML.Tag.CONTENT) {
            updateInlineTags(attrs);
            _events.add(new InsertTextEvent(text));
        } else {
            if((tag == HTML.Tag.IMG) && "true".equals(attrs.getAttribute("iseljcustomtag"))){
                String id = (String) attrs.getAttribute(HTML.Attribute.ID);

                MutableAttributeSet customTagAttrs = asf.ordered();

                customTagAttrs.addAttribute(AttributeSet.NameAttribute, "customTag");
                // The element name becomes "customTag", and its content attribute holds the mapped
                // text for the image id wrapped in angle brackets.
                customTagAttrs.addAttribute(HTML.Attribute.CONTENT,'<' + _customTagContent.get(id) + '>');

                attrs = customTagAttrs;
                tag = "customTag";
            }

            _events.add(new OpenTagEvent(attrs));
            _events.add(new CloseTagEvent(tag));
        }
    }

    /**
     * The order matters: the trailing text is adjusted first, then open inline tags close
     * innermost first, then the block closes. For example, a stack [b, i] before closeTag(P) emits
     * </i></b></p>.
     */
    public void closeTag(HTML.Tag tag) {
        //Convert last space to nbsp if the last event is text, to keep the trailing white space
        if (!_events.isEmpty()) {
            Object event = _events.get(_events.size() - 1);
            if (event instanceof InsertTextEvent) {
                convertLastSpaceToNBSP((InsertTextEvent) event);
            }
        }

        while (!_inlineTagsState.isEmpty()) {
            _events.add(new CloseTagEvent(popTag()));
        }

        _events.add(new CloseTagEvent(tag));
    }

    /**
     * Only text longer than one character changes: "abc " becomes "abc&#160;", while a lone " " is
     * left as is.
     */
    private void convertLastSpaceToNBSP(InsertTextEvent textEvent) {
        String data = (String) textEvent.data;
        if (data != null && data.length() > 1 && data.endsWith(" ")) {
            StringBuffer newString = new StringBuffer();
            newString.append(data.substring(0, data.length() - 1));
            newString.append("&#160;");
            textEvent.data = newString.toString();
        }
    }

    /**
     * Convert the attribute set of an element into a set of inline tags.
     *
     * @param attributes
     */
    void updateInlineTags(AttributeSet attributes) {
        // A clone, so removing matched tags does not change the caller's set; the tags still left
        // in it afterwards are the ones that need opening.
        MutableAttributeSet incomingAttributes = asf.clone(attributes);

        HTML.Tag popTo = null;
        // Walks from the outermost open tag inward and stops at the first tag that is absent or
        // has different attributes. That tag and every tag above it must close, because XML
        // nesting cannot close an outer tag alone. For example, with stack [b, i] and an incoming
        // set holding only i, popTo is b: i and b both close and i is reopened below.
        for (Object[] next : _inlineTagsState) {
            HTML.Tag tag = (HTML.Tag) next[0];
            if (!incomingAttributes.isDefined(tag)) {
                // Not being used any more!
                popTo = tag;
                break;
            }
            AttributeSet tagAttributes = (AttributeSet) incomingAttributes.getAttribute(tag);
            if (!tagAttributes.equals(next[1])) {
                // Attribute needs to change
                popTo = tag;
                break;
            }

            // This tag is all covered
            incomingAttributes.removeAttribute(tag);
        }

        if (popTo != null) {
            // pop tags that we don't need any more and pop to and throw popTo
            // since we need new values.
            while (peekTag() != popTo) {
                _events.add(new CloseTagEvent(popTag()));
            }
            _events.add(new CloseTagEvent(popTag()));
        }

        // Push any tags that need to be running for this attribute set.
        for (Enumeration<?> enumeration = incomingAttributes.getAttributeNames(); enumeration.hasMoreElements();) {
            Object tag = enumeration.nextElement();

            if (tag instanceof HTML.Tag) {
                AttributeSet tagAttributes = (AttributeSet) incomingAttributes.getAttribute(tag);
                _inlineTagsState.add(new Object[] {tag, tagAttributes});

                _events.add(new OpenTagEvent((HTML.Tag) tag, tagAttributes));
            }
        }
    }

    /**
     * Throws EmptyStackException on an empty stack; the callers check for emptiness first or know
     * that popTo is on the stack.
     */
    private HTML.Tag peekTag() {
        return (HTML.Tag) _inlineTagsState.peek()[0];
    }

    private HTML.Tag popTag() {
        return (HTML.Tag) _inlineTagsState.pop()[0];
    }

    /**
     * Advances over whole events until at least offsetInContent characters and depthDelta opened
     * tags have been passed, then inserts the other list at that index. For example, with [open p,
     * "abc", "de"], offset 4 and depth 1, the insert index is 3. Text events are never split,
     * close tags do not lower the count, and zero for both inserts at the front.
     */
    public void combine(SaxConverter saxConverter, int depthDelta, int offsetInContent) {
        int insertOffset = 0;

        int charactersPassed = 0;
        int currentDepth = 0;

        for (Iterator<Event> i = _events.iterator(); i.hasNext() && (charactersPassed < offsetInContent || currentDepth < depthDelta);) {
            Event event = i.next();
            if (event instanceof InsertTextEvent) {
                charactersPassed += ((CharSequence) event.data).length();
            } else if (event instanceof OpenTagEvent) {
                currentDepth++;
            }
            insertOffset++;
        }

        _events.addAll(insertOffset, saxConverter._events);
    }

    /**
     * For text events, data holds the String. For tag events it holds the tag name or tag object,
     * and serialize uses its toString().
     */
    abstract static class Event {
        protected Object data;

        abstract void serialize(ContentHandler handler) throws SAXException;
    }

    static class InsertTextEvent extends Event {
        InsertTextEvent(String text) {
            data = text;
        }

        void serialize(ContentHandler handler) throws SAXException {
            char[] characters = ((String) data).toCharArray();
            handler.characters(characters, 0, characters.length);
        }
    }

    static class OpenTagEvent extends Event {
        private final AttributesImpl _attributesImpl;

        /**
         * The attributes are converted to HTML 3.2 form first. The element name comes from
         * NameAttribute, nested HTML.Tag keys and internal document attributes are skipped, and
         * every other entry is copied as a string attribute.
         */
        OpenTagEvent(AttributeSet attributes) {
            _attributesImpl = new AttributesImpl();

            MutableAttributeSet converted = SaxConverter.asf.ordered();
            LorvoriaHTMLWriter.convertToHTML32(attributes, converted);

            for (Enumeration<?> atts = converted.getAttributeNames(); atts.hasMoreElements();) {
                Object name = atts.nextElement();
                if (name.equals(AttributeSet.NameAttribute)) {
                    this.data = converted.getAttribute(AttributeSet.NameAttribute);
                } else if (name instanceof HTML.Tag || AttributeUtils.isInternalDocumentAttributeType(name)) {
                    // Not an attribute, but this method is for filtering based on types.
                    continue;
                } else {
                    Object value = converted.getAttribute(name);
                    SaxUtils.addAttribute(_attributesImpl, name.toString(), value.toString());
                }
            }
        }

        /**
         * The given tag replaces whatever name the attribute set held, so inline tags serialize
         * under their own tag name.
         */
        OpenTagEvent(HTML.Tag tag, AttributeSet attrs) {
            this(attrs);
            data = tag;
        }

        void serialize(ContentHandler handler) throws SAXException {
            SaxUtils.startElement(handler, data.toString(), _attributesImpl);
        }
    }

    /**
     * Takes Object so that both HTML.Tag values and string names such as "customTag" can be
     * closed.
     */
    static class CloseTagEvent extends Event {
        CloseTagEvent(Object tag) {
            data = tag;
        }

        void serialize(ContentHandler handler) throws SAXException {
            SaxUtils.endElement(handler, data.toString());
        }
    }
}
