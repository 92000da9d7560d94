/*
 * Builds the HTML for the pane's current selection. retrieveSelectedText orders the selection
 * bounds and returns the result of the TrackChangesExportFixer's performExport, passing it those
 * bounds and the extractor thunk. The thunk finds the element that encloses the selection, writes
 * the selected range as HTML, and applies the user's filter settings. It then strips the enclosing
 * element's wrapper tags from the output. An exception while extracting is logged and becomes an
 * empty string. The fixer and the filter are both built from the command handler given at
 * construction.
 */
package com.lorvoria.editlive.export;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLWriter;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.filter.Filter;
import com.lorvoria.editlive.util.core.fixers.TrackChangesExportFixer;
import com.lorvoria.functional.closures.Thunk;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

public final class SelectedTextExporter {

    private static final Log log = LogFactory.getLog(SelectedTextExporter.class);

    private final HTMLPane pane;

    private final HTMLDocument document;
    private final EditorCommandHandler commandHandler;
    private final TrackChangesExportFixer trackChangesFixer;
    /**
     * Any exception from extract, such as BadLocationException from offsets outside the document,
     * is logged here and yields "" instead of reaching the caller.
     */
    private final Thunk<String> extractor = new Thunk<String>() {
        public String get() {
            try {
                return extract();
            } catch (Exception e) {
                log.error("Failed to find currently selected text.", e);
                return "";
            }
        }
    };

    private final Filter filter;

    public SelectedTextExporter(HTMLPane pane, HTMLDocument document, EditorCommandHandler commandHandler) {
        this.pane = pane;
        this.document = document;
        this.commandHandler = commandHandler;
        this.trackChangesFixer = new TrackChangesExportFixer(commandHandler);
        this.filter = new Filter(this.commandHandler);
    }

    public String retrieveSelectedText() {
        // Min and max order the bounds whichever way the pane reports them: a start of 40 and an
        // end of 10 give the range 10 to 40.
        final int startPosition = Math.min(pane.getSelectionStart(), pane.getSelectionEnd());
        final int endPosition = Math.max(pane.getSelectionStart(), pane.getSelectionEnd());
        return trackChangesFixer.performExport(startPosition, endPosition, extractor);
    }

    private String extract() throws IOException, BadLocationException {
        // The bounds are read again from the pane, so extract uses the selection as it stands when
        // the thunk runs.
        final int startPosition = Math.min(pane.getSelectionStart(), pane.getSelectionEnd());
        final int endPosition = Math.max(pane.getSelectionStart(), pane.getSelectionEnd());

        /* Work out the selection parent so we can strip out the top level parent tag
        * of the selection. For example, if we select a row of a table we wouldn't want
        * the entire table wrapped around what we return */
        final Element selectionParent = findSelectionParent(startPosition, endPosition);

        /* Write out the content */
        final String s = writeHTML(startPosition, endPosition);
        /* Apply the user's filter settings */
        final String sTemp = filter(s);
        /* Strip out the parent tags */
        return stripParentTags(startPosition, endPosition, selectionParent, sTemp);
    }

    private String writeHTML(int startPosition, int endPosition) throws IOException, BadLocationException {
        final StringWriter wString = new StringWriter();
        // The writer takes a start offset and a length, so a selection from 10 to 40 writes 30
        // characters beginning at offset 10.
        final HTMLWriter wHTMLWrite = new LorvoriaHTMLWriter(wString, document, startPosition, endPosition - startPosition, commandHandler.getConfig());
        wHTMLWrite.write();
        return wString.toString();
    }

    private String filter(String sTemp) {
		return filter.filterHTMLUserSettings(sTemp);
	}

    private String stripParentTags(int startPosition, int endPosition, Element selectionParent, String sTemp) {
        /* Determine what parent elements, if any, need to be stripped */
		final java.util.List<String> parentTags = LorvoriaHTMLWriter.getParentTags(selectionParent);

        /* Only add in the selection if it is fully contained */
        if (startPosition >= selectionParent.getStartOffset() && endPosition <= selectionParent.getEndOffset()) {
            // Table structure elements are never added, so their tags stay in the output even when
            // the selection lies wholly inside them.
            if (!ElementUtils.isTableStructureElement(selectionParent)) {
                parentTags.add(selectionParent.getName());
            }
        }
        return LorvoriaHTMLWriter.stripParentTags(sTemp, parentTags);
    }

    private Element findSelectionParent(int startPosition, int endPosition) {
        Element selectionParent;
        // Both ends are mapped to paragraph elements; the end offset is exclusive, so it can land
        // in the paragraph after the selection.
        Element elStart = document.getParagraphElement(startPosition);
        Element elEnd = document.getParagraphElement(endPosition);

        // Swing returns the same element object for offsets in one paragraph, so identity
        // comparison detects a selection inside a single paragraph.
        if (elStart == elEnd) {
            selectionParent = elStart;
        } else {
            // in element selection mode the end position lies past the selected element
            boolean elementSelectionMode = pane.getECaret().isElementSelectionMode();

            // Example: an element spanning 20 to 50, selected as 20 to 50, has offset 50 in the
            // next paragraph, so offset 49 is looked up instead.
            if (elementSelectionMode)
                elEnd = document.getParagraphElement(endPosition - 1);

            selectionParent = ElementUtils.getCommonParent(elStart, elEnd);
        }

        // A row that spans its whole table stands for the table
        if (ElementUtils.getTag(selectionParent) == HTML.Tag.TR) {
            Element table = selectionParent.getParentElement();
            // When the row's offsets equal its parent's, as with a single-row table, the parent
            // becomes the selection parent in place of the row.
            if(table.getStartOffset() == selectionParent.getStartOffset() && table.getEndOffset() == selectionParent.getEndOffset()){
                 selectionParent = table;
            }
        }
        return selectionParent;
    }
}
