/*
 * Inserts a piece of HTML into the document at a start offset, after passing it through a content
 * filter that is given the element names enclosing that offset. The first apply, with no target
 * element, chooses the enclosing element to insert into and stores the filtered HTML, tag and
 * target in the fields. It then inserts while registered as the document's buffer listener and
 * moves the caret. Any later apply with a target set re-inserts the stored HTML and takes the end
 * from the growth in document length. insertElements and flush set the affected range and the
 * trailingNewline flag from the element specs of an insert.
 */
package com.lorvoria.editlive.java2.editor.operation;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditContext;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.ElementSpecInserter;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.contentmodel.CustomHtmlTag;
import com.lorvoria.editlive.java2.editor.media.parse.EmbedElements;
import com.lorvoria.editlive.processing.filter.ContentFilter;
import com.lorvoria.editlive.core.context.EditorContext;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;

public class InsertOperation2 extends SpanOperation implements ElementSpecInserter
{
    private static final Log LOG = LogFactory.getLog(InsertOperation2.class);
    /**
     * Used only on the first apply, to move the caret after the insert; the constructor that
     * supplies a target element leaves it unset.
     */
    private JTextComponent textComponent;
    /**
     * Holds the raw insert until the first apply replaces it with the filtered body content.
     */
    private String text;
    private ContentFilter contentFilter;
    private HTML.Tag insertTag;
    private Element targetElement;
    /**
     * Set by flush and read when placing the caret, which then stops one character short of the
     * end.
     */
    private boolean trailingNewline;
    private final EditorContext styles;

    public InsertOperation2(JTextComponent textComponent, int offset, String insert, EditContext editContext, XMLConfig xmlConfig, EditorContext styles)
    {
        this.textComponent = textComponent;
        text = insert;
        this.styles = styles;
        setStartAffectedRange(offset);
        createFilter(editContext, xmlConfig);
    }

    /**
     * Supplying the tag and target here means apply skips target selection and goes straight to
     * the re-insert branch.
     */
    public InsertOperation2(int offset, String insert, HTML.Tag insertTag, Element targetElement, EditContext editContext, XMLConfig xmlConfig, EditorContext styles)
    {
        this.styles = styles;
        setStartAffectedRange(offset);
        text = insert;
        this.insertTag = insertTag;
        this.targetElement = targetElement;
        createFilter(editContext, xmlConfig);
    }

    private void createFilter(EditContext editContext, XMLConfig xmlConfig)
    {
        // Without both an edit context and a config no filter is built, and contentFilter stays
        // null.
        if (editContext != null && xmlConfig != null)
        {
            contentFilter = new ContentFilter(editContext, xmlConfig, styles);
        }
    }

    @Override
    public final boolean apply(EditorDocument doc) throws BadLocationException {
        if (text == null) text = "";
        // Collect the names of the elements enclosing the insert position
        ArrayList<String> ancestorNames = new ArrayList<String>();
        // Walks from the character element at the start offset up through each parent to the root,
        // so the list runs from the innermost name to the outermost.
        for (Element element = doc.getCharacterElement(getStartAffectedRange()); element != null; element = element.getParentElement())
        {
            ancestorNames.add(element.getName());
        }
        contentFilter.setContext(text, ancestorNames);
        String filteredHtml = contentFilter.getFilteredHtml();
        // Keeps only what lies between the body start tag and the last closing body tag, trimmed;
        // for example "<html><body> ab </body></html>" becomes "ab". If no closing body tag is
        // present, lastIndexOf gives -1 and substring throws.
        int bodyStart = filteredHtml.indexOf('>', filteredHtml.indexOf("<body")) + 1;
        String tmp = filteredHtml.substring(bodyStart);
        tmp = tmp.substring(0, tmp.lastIndexOf("</body")).trim();
        filteredHtml = tmp; // Strip out outside tags
        HTML.Tag walkedInTag = CustomHtmlTag.toTag(contentFilter.getParentTag());
        // This local tag shadows the field until the first apply stores it; CONTENT is used when
        // the filter reports no first tag.
        HTML.Tag insertTag = contentFilter.getFirstTag() == null ? HTML.Tag.CONTENT : CustomHtmlTag.toTag(contentFilter.getFirstTag());

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Filtered content: " + filteredHtml);
            LOG.debug("Target parent tag: " + walkedInTag);
            LOG.debug("First tag to insert: " + insertTag);
        }

        if (targetElement == null)
        {

            // Returns without inserting and without marking the operation applied.
            if (insertTag == HTML.Tag.TR)
            {
                // Table rows are not inserted here
                return true;
            }

            // This is the called the first time an insert operation is applied.
            // We want the content which has been html filtered to be inserted into
            // the document immediately. This does this task.
            Element chosenElement = ElementUtils.getAncestorWithTag(walkedInTag, doc.getCharacterElement(getStartAffectedRange()));
            if (chosenElement == null && walkedInTag == HTML.Tag.P)
            {
                // Fall back to an implied paragraph when there is no p ancestor
                chosenElement = ElementUtils.getAncestorWithTag(HTML.Tag.IMPLIED, doc.getCharacterElement(getStartAffectedRange()));
            }

            if (chosenElement != null && EmbedElements.isEmbed(chosenElement))
            {
                // Raise one element above the embed element.
                chosenElement = chosenElement.getParentElement();
                if (LOG.isDebugEnabled()) LOG.debug("Target parent tag is an oEmbed div. Raising to parent: " + ElementUtils.getTag(chosenElement));
            }

            // Returns true here too although nothing was inserted; targetElement stays null, so
            // the next apply repeats the selection.
            if (chosenElement == null)
            {
                LOG.error("Failed to find a suitable element to insert into. The insert will not be performed.");
                return true;
            }

            LOG.debug("Selected target element: " + chosenElement);

            // Storing the filtered HTML, tag and target makes every later apply take the else
            // branch, so a re-apply inserts the same content into the same element without
            // choosing again.
            text = filteredHtml;
            this.insertTag = insertTag;
            this.targetElement = chosenElement;

            // Receive the element specs produced while the html is inserted.
            doc.setBufferListener(this);
            // This object is the buffer listener only for this one insertHtml call; insertElements
            // and flush are its ElementSpecInserter methods that record the start, end and
            // trailing newline from element specs.
            insertHtml(doc, filteredHtml);
            doc.setBufferListener(null);

            // Place the caret at the end of the inserted content, within the document
            // and before a trailing newline.
            int docLength = doc.getLength();
            // Example: with a document length of 50, an end offset of 52 and a trailing newline,
            // the caret goes to min(50, 52) - 1 = 49.
            int desiredCaretPosition = Math.min(docLength, getEndAffectedRange()) - (trailingNewline ? 1 : 0);
            textComponent.setCaretPosition(desiredCaretPosition);
        }
        else
        {
            int before = doc.getLength();
            insertHtml(doc, filteredHtml);
            // The length is taken from the document, as the inserted content is the filtered html.
            setEndAffectedRange(doc.getLength() - before);
            setApplied(true);
        }

        return true;
    }

    private void insertHtml(EditorDocument doc, String s) throws BadLocationException
    {
        try
        {
            // The last-but-one argument is true only when the tag is CONTENT; an IOException from
            // parsing is logged and swallowed, so apply still returns true.
            doc.parseHtmlInto(getStartAffectedRange(), s, insertTag, (insertTag == HTML.Tag.CONTENT), targetElement);
        }
        catch (IOException ex)
        {
            LOG.error("Failed to insert html.", ex);
        }
    }

    @Override
    public final void insertElements(int offset, DefaultStyledDocument.ElementSpec[] elementSpecs)
    {
        // The start is set first because setStartAffectedRange also shifts endOffset; the end is
        // then overwritten directly.
        setApplied(true);
        setStartAffectedRange(offset);
        int numChars = 0;
        // Only content specs carry characters, and tag specs add nothing. Example: offset 10 with
        // content specs of length 3 and 2 gives an end of 15.
        for (DefaultStyledDocument.ElementSpec spec : elementSpecs)
        {
            if (spec.getType() == DefaultStyledDocument.ElementSpec.ContentType)
            {
                numChars += spec.getLength();
            }
        }
        endOffset = offset + numChars;
    }

    @Override
    public final void flush()
    {
        // Move the start past the first character while keeping the end offset.
        setStartAffectedRange(getStartAffectedRange() + 1);
        // Tells apply to keep the caret before that last character.
        trailingNewline = true;
        // Cancels the shift of endOffset made by setStartAffectedRange, so the end stays put and
        // the span is one character shorter.
        endOffset--;
    }

    @Override
    public String toString()
    {
        return "InsertOperation. Insert: " + text + "  Start offset: " + getStartAffectedRange() + " End offset: " + endOffset;
    }
}
