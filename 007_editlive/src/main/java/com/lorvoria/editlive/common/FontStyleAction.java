package com.lorvoria.editlive.common;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.HtmlFragmentWriter;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * <code>Action</code> to apply a block or span tag, optionally with a class, to the selection
 */
public class FontStyleAction extends StyledEditorKit.StyledTextAction {
    private static final Log log = LogFactory.getLog(FontStyleAction.class);

    /**
     * actionPerformed lower-cases a local copy of this field and splits off any ".class"
     * suffix. The field itself keeps its original value for later firings.
     */
    String tag;
    private JTextPane editor;
    private EditorDocument editorDocument;


    /**
     * tag may be a tag name, "name.class", "span" for inline wrapping, "pre", "address", or empty
     * to keep the current paragraph tag.
     */
    public FontStyleAction(String name, String tag, JTextPane editor, EditorDocument editorDocument) {
        super(name);
        this.editor = editor;
        this.tag = tag;
        this.editorDocument = editorDocument;
    }


    /**
     * This is what should happen when the action is fired. <p>
     *
     * @param e The event that caused this to fire.
     */
    public void actionPerformed(ActionEvent e) {
        SimpleAttributeSet s;
        SimpleAttributeSet m;
        SimpleAttributeSet attr = new SimpleAttributeSet();
        String tagAtt = null;
        String tag = this.tag.toLowerCase();

        // The first dot splits tag from class, so "P.Note" gives tag "p" and class "note".
        // Lower-casing happens first, so the class is lower-cased too.
        if (tag.indexOf('.') != -1) {
            tagAtt = tag.substring(tag.indexOf('.') + 1);
            tag = tag.substring(0, tag.indexOf('.'));
        }

        if (tag.equalsIgnoreCase("span")) {
            // Span is inline and needs a real selection. A bare caret does nothing.
            if (editor.getSelectionStart() != editor.getSelectionEnd()) {
                s = new SimpleAttributeSet();
                SimpleAttributeSet a = new SimpleAttributeSet();
                if (tagAtt != null) {
                    a.addAttribute(HTML.Attribute.CLASS, tagAtt);
                }
                s.addAttribute(HTML.Tag.SPAN, a);
                editorDocument.applyTag(
                        editor.getSelectionStart(),
                        editor.getSelectionEnd(),
                        s,
                        new Vector());
            }
        } else {
            if (tag.equals("pre")) {
                changeToPre();
            } else if (tag.equals("address")) {
                // Paragraphs are first reset to implied. The address tag is then applied from the
                // start of the first paragraph to the end of the last.
                attr.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
                editorDocument.applyParagraphAttributes(
                        editor.getSelectionStart(),
                        editor.getSelectionEnd() - editor.getSelectionStart(),
                        attr);
                m = new SimpleAttributeSet();
                m.addAttribute(HTML.Tag.ADDRESS, new SimpleAttributeSet());
                Vector undoEdits = new Vector();
                Element elStart = editorDocument.getParagraphElement(editor.getSelectionStart());
                Element elEnd = editorDocument.getParagraphElement(editor.getSelectionEnd());
                editorDocument.applyTag(
                        elStart.getStartOffset(),
                        elEnd.getEndOffset(),
                        m,
                        undoEdits);
            } else {
                // An empty tag keeps the current paragraph's tag, so only the class changes.
                if (tag.equalsIgnoreCase("")) {
                    attr.addAttribute(StyleConstants.NameAttribute, editor.getParagraphAttributes().getAttribute(StyleConstants.NameAttribute));
                } else {
                    attr.addAttribute(StyleConstants.NameAttribute, HTML.getTag(tag));
                }

                if (tagAtt != null) {
                    attr.addAttribute(HTML.Attribute.CLASS, tagAtt);
                }

                int selectionStart = editor.getSelectionStart();
                int selectionEnd = editor.getSelectionEnd();

                //set style on explicit rows always, set on implied rows if valid
                //note, if attribute name is 'implied' then the row is implied
                boolean setExplicitOnly = false;
                // Climbs out of implied rows that have white-space pre. If either end of the
                // selection sits in such a row, the range is rewritten as markup instead of
                // receiving new attributes.
                Element el = editorDocument.getParagraphElement(selectionStart);
                while (el.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMPLIED &&
                        "pre".equals(el.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE))) {
                    el = el.getParentElement();
                    setExplicitOnly = true;
                }
                // Widens the start to the element boundary. The end is widened the same way below.
                selectionStart = el.getStartOffset();

                el = editorDocument.getParagraphElement(selectionEnd);
                while (el.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMPLIED &&
                        "pre".equals(el.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE))) {
                    el = el.getParentElement();
                    setExplicitOnly = true;
                }
                selectionEnd = el.getEndOffset();

                if (setExplicitOnly) {
                    // Merging the paragraphs of a white space pre paragraph seems to fix the tags but at the
                    // expense of any attributes, such as style. Try setting explicitly instead.
                    wrapSelection(selectionStart, selectionEnd, tag, tagAtt);
                } else {
                    // This path uses the caret selection, not the widened range computed above.
                    editorDocument.applyParagraphAttributes(
                            editor.getSelectionStart(),
                            editor.getSelectionEnd() - editor.getSelectionStart(),
                            attr);
                }
            }
        }
    }

    /**
     * inner html of each paragraph to <pre>..</pre>.
     */
    private void changeToPre() {
        try {
            int start = editor.getSelectionStart();
            int end = editor.getSelectionEnd();
            // With no selection, the paragraph containing the caret is converted.
            if (start == end) {
                Element paragraphElement = editorDocument.getParagraphElement(start);
                start = paragraphElement.getStartOffset();
                end = paragraphElement.getEndOffset();
            }

            // loop over selection
            int nextStart = Integer.MAX_VALUE, pos = start;
            // nextStart begins at MAX_VALUE so the first comparison cannot match. If a paragraph
            // ends where the previous one did, it was merged, so the position steps forward one
            // offset to keep the loop advancing. Otherwise it jumps to that end.
            while (pos < end) {
                Element para = editorDocument.getParagraphElement(pos);
                String s = HtmlFragmentWriter.getInnerHtml(editorDocument, para);
                // replace existing paragraph
                editorDocument.setOuterHTML(para,
                        "<pre>" + s + "</pre>");
                // step through adjacent paragraphs that are now merged
                if (nextStart == para.getEndOffset()) {
                    nextStart++;
                } else {
                    nextStart = para.getEndOffset();
                }
                pos = nextStart;
            }

        } catch (Exception ex) {
            log.error("Failed to change to pre.", ex);
        }

      }


    /**
     * This method puts <code>startTag</code> and </<code>startTag</code>> at the beginning and end of the text between
     * start and end.
     */
    private void wrapSelection(int start, int end, String tagName, String clazz) {
        try {
            int nextStart = Integer.MAX_VALUE;

            // "h1" with class "big" gives <h1 class="big">. Without a class it gives <h1>.
            String startTag = '<' + tagName;
            if (clazz == null) {
                startTag += '>';
            } else {
                startTag += " class=\"" + clazz + "\">";
            }

            // loop over selection
            int pos = start;
            while (pos < end) {
                StringBuffer content = new StringBuffer();

                // find top impliedRow implied para or below
                Element para = editorDocument.getParagraphElement(pos);
                // Only the enclosing explicit element is replaced, never an implied row.
                while (para.getAttributes().getAttribute(StyleConstants.NameAttribute) ==
                        HTML.Tag.IMPLIED) {
                    para = para.getParentElement();
                }

                // build string to change to
                // for each child element
                for (int j = 0; j < para.getElementCount(); j++) {
                    // get content of element as string
                    Element el = para.getElement(j);
                    // Children are joined with <br>. A child that is exactly <br> is dropped
                    // unless it comes first, and an empty child adds no separator.
                    String s = HtmlFragmentWriter.getElementHtml(editorDocument, el);
                    // remove adjacent brs
                    if (!s.equals("<br>") || content.length() == 0) {
                        // was a br and string already has br on the end? ignore
                        // otherwise append br
                        if (content.length() > 0 && s.length() > 0) {
                            content.append("<br>");
                        }
                        // append the string to string buffer
                        content.append(s);
                    }
                }

                // record the current end offset of this paragraph
                int oldEnd;
                // Taken before the replacement so the size change can be carried into end. A
                // paragraph that ended at 40 and now ends at 52 moves end 12 later.
                oldEnd = para.getEndOffset();

                // replace existing paragraph
                String s = content.toString();
                // An empty result leaves the paragraph as it was instead of writing an empty
                // element.
                if (!s.equalsIgnoreCase("")) {
                    editorDocument.setOuterHTML(para,
                            startTag + s + "</" + tagName + '>');
                }

                // re-lookup the paragraph as the old might be nuked with a setOuterHtml
                para = editorDocument.getParagraphElement(pos);
                while (para.getAttributes().getAttribute(StyleConstants.NameAttribute) ==
                        HTML.Tag.IMPLIED) {
                    para = para.getParentElement();
                }

                // update end offset for change in size
                end -= (oldEnd - para.getEndOffset());

                // step through adjacent paragraphs - all may have been merged in to first
                if (nextStart == para.getEndOffset()) {
                    nextStart++;
                } else {
                    nextStart = para.getEndOffset();
                }
                pos = nextStart;
            }
        } catch (Exception ex) {
            log.error("Failed to change to pre.", ex);
        }
                // Runs even after a logged failure. The selection stops one offset short of the
                // adjusted end.
                editor.setSelectionStart(start);
        editor.setSelectionEnd(end - 1);
    }


}
