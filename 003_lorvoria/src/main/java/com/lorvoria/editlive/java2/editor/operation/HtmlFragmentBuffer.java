package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.html.attributes.AttributeCopier;
import com.lorvoria.editlive.util.core.AttributeUtil;
import com.lorvoria.editlive.util.core.AttributeUtils;

import java.util.ArrayList;
import java.util.Enumeration;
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
 * Contains a set of simple SAX events such as startElement, endElement, etc. for a fragment of HTML.
 */
public final class HtmlFragmentBuffer {
    /**
     * Buffered events in write order. insertEvents of another buffer copies references to these
     * same event objects.
     */
    final List<SaxEvent> events = new ArrayList<SaxEvent>();
    /**
     * Inline tags currently open, innermost on top, each stored as {HTML.Tag, AttributeSet}.
     * Iteration runs from the bottom, so the outermost tag comes first.
     */
    private Stack<Object[]> openTags = new Stack<Object[]>();
    private final Map<String, String> tagValues;

    public HtmlFragmentBuffer(Map<String, String> customTagValues) {
        this.tagValues = customTagValues;            
    }

    /**
     * Write the buffered SAX events to the content handler
     */
    public final void writeTo(final ContentHandler handler) throws SAXException {
        for (SaxEvent saxEvent : events) {
            saxEvent.write(handler);
        }
    }

    /**
     * Append attributes and content for creating an HTML fragment
     *
     * @param content    the character content
     * @param attributes the set of attributes defined for the character content
     */
    public final void appendContent(String content, AttributeSet attributes) {
        AttributeSet aSet = attributes;
        Object tag = ElementUtils.getTag(attributes);
        // Text runs carry their inline tags as HTML.Tag keys. Open tags that still match are kept
        // open, and only the differing ones are closed and reopened.
        if (tag == HTML.Tag.CONTENT) {
            MutableAttributeSet modified = AttributeCopier.copy(attributes);
            // now check to see if the tags are the same.
            HTML.Tag endTagStartedAt = null;
            // A tag is kept only while it and every tag outside it match. The first tag that is
            // absent or has other attributes ends the scan.
            for(final Object[] entry : openTags){

                final HTML.Tag tagInStack = (HTML.Tag) entry[0];
                
                if (!modified.isDefined(tagInStack)){
                    endTagStartedAt = tagInStack;
                    break;
                }
                AttributeSet as = (AttributeSet) modified.getAttribute(tagInStack);
                if (as.equals(entry[1])) {
                    // A matched tag is removed from the copy so the loop below does not open it a
                    // second time.
                    modified.removeAttribute(tagInStack);
                }else{
                    endTagStartedAt = tagInStack;
                    break;
                }
            }

            if(endTagStartedAt != null){
                // Tags have to close innermost first to keep nesting valid. Everything above the
                // first mismatch is popped, even tags that matched. Those are still in the copy
                // and get reopened below.
                while((HTML.Tag) openTags.peek()[0] != endTagStartedAt){
                    events.add(new EndElementEvent(popTag()));
                }

                // put in a final close tag
                events.add(new EndElementEvent(popTag()));
            }

            // put the rest in the stack.
            Enumeration names = modified.getAttributeNames();
            // Only HTML.Tag keys open elements. Other attributes of the run are not written as
            // elements.
            while(names.hasMoreElements()){
                Object nextName = names.nextElement();
                if (nextName instanceof HTML.Tag) {
                    AttributeSet val = (AttributeSet) modified.getAttribute(nextName);
                    openTags.add(new Object[]{nextName, val});
                    events.add(new ElementEvent((HTML.Tag) nextName, val));
                }
            }
            events.add(new TextEvent2(content));
        }
        else if (tag == HTML.Tag.IMG && "true".equals(attributes.getAttribute("iseljcustomtag"))) {
            String tagKey = (String) attributes.getAttribute(HTML.Attribute.ID);

            MutableAttributeSet customTagAttrs = new AttributeSetImpl();
            customTagAttrs.addAttribute(AttributeSet.NameAttribute, "customTag");
            customTagAttrs.addAttribute(HTML.Attribute.CONTENT, "<" + this.tagValues.get(tagKey) + '>');

            tag = "customTag";
            aSet = customTagAttrs;
            events.add(new ElementEvent(aSet));
            events.add(new EndElementEvent(tag));
        }
        else {
            // Other elements are written as empty elements. Open inline tags stay open around
            // them.
            events.add(new ElementEvent(aSet));
            events.add(new EndElementEvent(tag));
        }
    }

    /**
     * Append an end tag
     * 
     * @param tag the tag to append
     */
    public final void endTag(final HTML.Tag tag) {
        // A trailing space on the last text before a closing tag becomes the literal text
        // "&#160;". Text that is just one space is left unchanged.
        if (!events.isEmpty()) {
            final SaxEvent last = events.get(events.size() - 1);
            if (last instanceof TextEvent2) {
                final TextEvent2 t = (TextEvent2) last;
                final String toModify = (String) t.value;
                if (toModify != null && toModify.length() > 1 && toModify.endsWith(" ")) {
                    t.value = toModify.substring(0, toModify.length() - 1) + "&#160;";
                }
            }
        }
        // Open inline tags close innermost first, before the given tag, so the output stays well
        // nested.
        while (!openTags.isEmpty()) {
            events.add(new EndElementEvent(popTag()));
        }
        events.add(new EndElementEvent(tag));
    }



    /**
     * Insert all the events of the given HtmlFragmentBuffer into this HtmlFragmentBuffer, after the first events
     * of this buffer that together hold at least the given number of start elements and text characters.
     *
     * @param sourceFragment    The HtmlFragmentBuffer to insert into this one.
     * @param numElementsToCopy The number of start elements to skip past.
     * @param numTextToCopy     The length of the text to skip past.
     */
    public final void insertEvents(HtmlFragmentBuffer sourceFragment, int numElementsToCopy,
                                   int numTextToCopy) {
        int currIndex = 0;
        int numCopiedText = 0;
        int numCopiedElements = 0;
        // The check comes before counting, so the insertion point falls just after the event that
        // met both counts. A text event counts whole and is never split. With both counts zero,
        // insertion is at index 0. If the counts are never reached, it goes at the end.
        for (SaxEvent saxEvent : events) {
            if (numCopiedText >= numTextToCopy && numCopiedElements >= numElementsToCopy) break;

            if (saxEvent instanceof TextEvent2) {
                numCopiedText += ((CharSequence)saxEvent.value).length();
            } else if (saxEvent instanceof ElementEvent) {
                numCopiedElements ++;
            }

            currIndex++;
        }

        // Example: events [start p, "abc", "de"] with 1 element and 4 characters. Counts reach
        // 1/0, then 1/3, then 1/5, so insertion is at index 3.
        events.addAll(currIndex, sourceFragment.events);
    }

    /**
     * value holds the text for text events and the element name or tag for start and end events.
     */
    abstract static class SaxEvent {
        protected Object value;

        abstract void write(ContentHandler handler) throws SAXException;
    }

    static final class TextEvent2 extends SaxEvent {
        TextEvent2(String value) {
            this.value = value;
        }

        @Override
        final void write(final ContentHandler handler) throws SAXException {
            char[] charArr = ((String)value).toCharArray();
            handler.characters(charArr, 0, charArr.length);
        }

    }


    static final class ElementEvent extends SaxEvent {
        private final AttributesImpl attributes = new AttributesImpl();

        ElementEvent(AttributeSet attributes) {
            AttributeSetImpl ins = new AttributeSetImpl();
            EditorHtmlWriter.copyAttributes(attributes, ins);
            attributes = ins;
            // NameAttribute becomes the element name. Nested HTML.Tag keys and internal attributes
            // are not written as SAX attributes.
            for (Enumeration names = attributes.getAttributeNames(); names.hasMoreElements();) {
                Object name = names.nextElement();
                if (name.equals(AttributeSet.NameAttribute)) {
                    value = attributes.getAttribute(AttributeSet.NameAttribute);
                }
                else if (!(name instanceof HTML.Tag) && !AttributeUtils.isInternal(name)) {
                    Object value = attributes.getAttribute(name);
                    AttributeUtil.addAttribute(this.attributes, name.toString(), value.toString());
                }
            }
        }

        ElementEvent(HTML.Tag tag, AttributeSet attributes) {
            this(attributes);
            // The given tag replaces any name taken from NameAttribute in the set.
            value = tag;
        }

        @Override
        final void write(final ContentHandler handler) throws SAXException {
            AttributeUtil.startElement(handler, value.toString(), attributes);
        }
    }

    static final class EndElementEvent extends SaxEvent {

        EndElementEvent(Object value) {
            this.value = value;
        }

        @Override
        final void write(final ContentHandler handler) throws SAXException {
            AttributeUtil.endElement(handler, value.toString());
        }

    }

    /**
     * Discards the stored attributes and returns only the tag.
     */
    private HTML.Tag popTag() {
        HTML.Tag tag;
        final Object[] toPop = openTags.pop();
        tag = (HTML.Tag) toPop[0];
        return tag;
    }

}
