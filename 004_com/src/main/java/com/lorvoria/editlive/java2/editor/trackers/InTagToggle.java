/*
 * Tracks which kinds of tag surround the caret and emits events when the caret enters or leaves
 * each kind. getCurrentTagsList builds a set of lowercase tag markers for the caret position.
 * getUpdateEvent compares each marker with the flag remembered from the previous call, adds an
 * event only when they differ, and then stores the new flag. invalidateState makes the next call
 * report the current state of every kind whatever the flags say. Each call also starts with an
 * event carrying the caret's element and ends with one carrying a space-padded list of all the
 * tags.
 */
package com.lorvoria.editlive.java2.editor.trackers;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.caret.ECaret;
import com.lorvoria.editlive.java2.editor.hr.HRUtils;
import com.lorvoria.editlive.java2.editor.hyperlink.HyperLinkUtils;
import com.lorvoria.editlive.java2.editor.image.ImageUtils;
import com.lorvoria.editlive.java2.editor.mathml.MathMLEditor;
import com.lorvoria.editlive.java2.editor.object.ObjectTagUtils;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class InTagToggle implements Toggle {
    /**
     * Starts false, so the first call after construction reports only the kinds that are present.
     * After invalidateState, the next call reports every kind, and that call clears the flag at
     * its end.
     */
    private boolean _inFlagsInvalid;
    private boolean _wasHyperlink;
    private boolean _wasBookmark;
    private boolean _wasImage;
    private boolean _wasMathML;
    private boolean _wasObject;
    private boolean _wasHR;
    private boolean _wasCustomTag;
    private boolean _wasDiv;
    /**
     * Remembers the image last reported as entered, so moving straight from one image to another
     * still fires events even though _wasImage stays true.
     */
    private Element _previousImage;

    public Collection<TextEvent> getUpdateEvent(HTMLPane editor) {
        Collection<TextEvent> events = new LinkedList<TextEvent>();

        // Pass the selected element on so the tooltip mechanism can use it
        Element selectedElement = ((ECaret) editor.getCaret()).getDotElement();
        // This event is added on every call and is always first in the collection.
        events.add(new TextEvent(this, 207, selectedElement, -1));

        // "ahref" and "aname" separate a link from a bookmark, and "custom" marks an image element
        // that ImageUtils classifies as a custom tag.
        Collection<String> currentTags = getCurrentTagsList(editor);
        boolean inHyperlink = currentTags.contains("ahref");
        boolean inBookmark  = currentTags.contains("aname");
        boolean inImage     = currentTags.contains("img");
        boolean inCustomTag = currentTags.contains("custom");
        boolean inObject    = currentTags.contains("object");
        boolean inHR        = currentTags.contains("hr");
        boolean inMathML    = currentTags.contains("mathml");
        boolean inDiv       = currentTags.contains("div");

        // Every kind follows the same pattern. The first branch runs when the caret is outside the
        // tag and the flag says it was inside, or the state is invalid. The second runs when the
        // caret is inside and the flag says it was not, or the state is invalid. For example, if
        // the caret enters a link, _wasHyperlink is false and inHyperlink is true, so 87 is added
        // and the flag becomes true. A later call still inside the link adds nothing.
        if ((_inFlagsInvalid || _wasHyperlink) && !inHyperlink) {
            addEvent(events,
                     88);
            _wasHyperlink = false;
        } else if ((_inFlagsInvalid || !_wasHyperlink) && inHyperlink) {
            addEvent(events,
                     87);
            _wasHyperlink = true;
        }

        if ((_inFlagsInvalid || _wasBookmark) && !inBookmark) {
            addEvent(events,
                     94);
            _wasBookmark = false;
        } else if ((_inFlagsInvalid || !_wasBookmark) && inBookmark) {
            addEvent(events,
                     93);
            _wasBookmark = true;
        }

        if ((_inFlagsInvalid || _wasDiv) && !inDiv) {
            addEvent(events,
                     326);
            _wasDiv = false;
        } else if ((_inFlagsInvalid || !_wasDiv) && inDiv) {
            addEvent(events,
                     325);
            _wasDiv = true;
        }

        if ((_inFlagsInvalid || _wasImage) && !inImage) {
            addEvent(events,
                     90);
            _wasImage = false;
        } else if (inImage && (_inFlagsInvalid || !_wasImage || _previousImage != selectedElement)) {
            // For example, moving from image A to image B adds 90 and then 89, and _previousImage
            // becomes B. Leaving an image does not clear _previousImage, so re-entering that same
            // image adds only 89.
            if (_previousImage != null && _previousImage != selectedElement) {
                addEvent(events,
                    90);
            }
            addEvent(events,
                    89);
            _wasImage = true;
            _previousImage = selectedElement;
        }


        if ((_inFlagsInvalid || _wasMathML) && !inMathML) {
            addEvent(events,
                     256);
            _wasMathML = false;
        } else if ((_inFlagsInvalid || !_wasMathML) && inMathML) {
            addEvent(events,
                     255);
            _wasMathML = true;
        }

        if ((_inFlagsInvalid || _wasObject) && !inObject) {
            addEvent(events,
                     250);
            _wasObject = false;
        } else if ((_inFlagsInvalid || !_wasObject) && inObject) {
            addEvent(events,
                     249);
            _wasObject = true;
        }

        if ((_inFlagsInvalid || _wasHR) && !inHR) {
            addEvent(events,
                     248);
            _wasHR = false;
        } else if ((_inFlagsInvalid || !_wasHR) && inHR) {
            addEvent(events,
                     247);
            _wasHR = true;
        }

        if ((_inFlagsInvalid || _wasCustomTag) && !inCustomTag) {
            addEvent(events,
                     92);
            _wasCustomTag = false;
        } else if ((_inFlagsInvalid || !_wasCustomTag) && inCustomTag) {
            addEvent(events,
                     91);
            _wasCustomTag = true;
        }

        // Cleared only after all eight comparisons, so every kind sees the invalid state within
        // this call.
        _inFlagsInvalid = false;
        StringBuffer tagList = new StringBuffer();
        // Each tag is padded with a space on both sides, so {"a","p"} gives " a  p " or " p  a ".
        // The HashSet fixes no order, and every tag is delimited by spaces.
        for (Iterator iterator = currentTags.iterator(); iterator.hasNext();) {
            String tag = (String)iterator.next();
            tagList.append(' ');
            tagList.append(tag);
            tagList.append(' ');
        }
        // This event is always the last in the collection.
        events.add(new TextEvent(this, 194, tagList.toString(), -1));
        return events;
    }

    private void addEvent(Collection<TextEvent> events, int actionCommand) {
        events.add(new TextEvent(this, actionCommand, null, -1));
    }

    /**
     * Static, reading only the pane, so it can be used without a toggle instance.
     */
    public static Collection<String> getCurrentTagsList(HTMLPane _htmlPane) {

        Set<String> tags = new HashSet<String>();

        // =========================== Hyperlink ================================
        List<Element> aElements = HyperLinkUtils.getHyperLinkElements(_htmlPane);

        if (!aElements.isEmpty()) {
            // Only the first element returned by HyperLinkUtils decides whether the anchor is a
            // bookmark.
            Element lastA = aElements.get(0);
            // Both branches add "a", so "a" marks any anchor, and "aname" or "ahref" tells which
            // kind it is.
            if (HyperLinkUtils.isBookmark(lastA.getAttributes())) {
                tags.add("aname");
                tags.add("a");
            } else {
                tags.add("ahref");
                tags.add("a");
            }
        }

        // =========================== image ================================
        Element imgEl = ImageUtils.getImageElement(_htmlPane);

        if (imgEl != null) {
            // A custom tag adds "custom" instead of "img", so the image check yields one of the
            // two, never both.
            if (ImageUtils.isCustomTag(imgEl)) {
                tags.add("custom");
            } else {
                tags.add("img");
            }
        }

        // ====================== MathML ============================
        if (MathMLEditor.isMathML(_htmlPane)) {
            tags.add("mathml");
        }

        // ===================== HR ================================
        if (HRUtils.isHR(_htmlPane)) {
            tags.add("hr");
        }

        // ========================== Object Tag ===============================
        if (ObjectTagUtils.isObject(_htmlPane)) {
            tags.add("object");
        }

        // ============================ Tags ===========================
        // test if the cursor was inside some tag other than the ones tested above
        Element el = ((ECaret)_htmlPane.getCaret()).getDotElement();

        if (el != null) {
            // get all tags available

            AttributeSet atts = el.getAttributes();
            // Swing's HTML document stores character-level tags as attribute keys of the content
            // element, so this picks up inline tags at the caret.
            Enumeration enumerator = atts.getAttributeNames();
            while (enumerator.hasMoreElements()) {
                Object key = enumerator.nextElement();
                // IMG is skipped here and in the parent walk, so "img" can enter the set only
                // through the ImageUtils check above, which decides between img and custom.
                if (key instanceof HTML.Tag && key != HTML.Tag.IMG) {
                    tags.add(key.toString().toLowerCase());
                }
            }

            // get all parent tags available
            while (null != el) {
                String tagName = el.getName().toLowerCase();
                if (!"img".equals(tagName)) {
                    tags.add(tagName);
                }
                el = el.getParentElement();
            }
        }

        // Duplicates from the several sources collapse into one entry.
        return tags;
    }

    public void invalidateState() {
        // The remembered flags and _previousImage are kept, so only the next getUpdateEvent is
        // forced to report every kind.
        _inFlagsInvalid = true;
    }
}
