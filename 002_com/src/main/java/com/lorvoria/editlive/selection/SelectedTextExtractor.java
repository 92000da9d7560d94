/*
 * Serializes the editor pane's current selection to HTML and wraps it in the attributes of the
 * element enclosing it. getSelectedText orders the selection bounds and passes them, with a
 * supplier that applies textExtractor to the caller's filter, to a CommandTransaction. The
 * extractor finds the enclosing element, writes the selected range, cleans the markup with
 * HtmlCleaner and applies that element's collected attributes. The filter only decides whether the
 * enclosing element's own tag name is added as well.
 */
package com.lorvoria.editlive.selection;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditLiveUtils;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.htmlfilter.HtmlCleaner;
import com.lorvoria.editlive.java2.editor.AttributeFormatter;
import com.lorvoria.editlive.view.pane.EditorPane;
import com.lorvoria.editlive.util.core.workaround.CommandTransaction;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

import java.io.StringWriter;
import java.util.LinkedList;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Extracts the current selection of an editor pane as HTML.
 */
public final class SelectedTextExtractor {
    private static final Log log = LogFactory.getLog(SelectedTextExtractor.class);

    private final EditorPane textPane;
    private final HTMLDocument document;
    private final EditorCommandHandler commandHandler;

    private final CommandTransaction selectionHelper;
    /**
     * Maps an element filter to the selection's HTML; it reads textPane, document and textCleaner
     * only when applied, so the field order in the class does not matter.
     */
    private final Function<Function<Element, Boolean>, String> textExtractor = new Function<Function<Element, Boolean>, String>() {
        private String extractText(Function<Element, Boolean> filter) {
            try {
                // A backward selection has start greater than end, so min and max put the bounds
                // in document order.
                final int selStart = Math.min(textPane.getSelectionStart(), textPane.getSelectionEnd());
                final int selEnd = Math.max(textPane.getSelectionStart(), textPane.getSelectionEnd());

                Element startPE;
                Element endPE;
                Element common;

                // For a selected element, its parent encloses it, except that a table sitting
                // directly in a cell is its own enclosing element, so the cell's attributes are
                // not applied around it.
                if (textPane.getSelectionInfo().isElementSelected()) {
                    startPE = textPane.getSelectionInfo().getSelectedElement();
                    if (EditLiveUtils.getTag(startPE)==HTML.Tag.TABLE
                                    && EditLiveUtils.getTag(startPE.getParentElement())==HTML.Tag.TD) {
                        common = startPE;
                    } else {
                        common = startPE.getParentElement();
                    }
                } else {
                    startPE = document.getParagraphElement(selStart);
                    endPE = document.getParagraphElement(selEnd);
                    // Both ends in one paragraph give that paragraph; otherwise the nearest shared
                    // ancestor of the two paragraphs.
                    common = startPE == endPE ? startPE : EditLiveUtils.commonAncestor(startPE, endPE);
                }

                // a row that spans its whole table stands for the table
                if (EditLiveUtils.getTag(common) == HTML.Tag.TR && common.getParentElement().getStartOffset() == common.getStartOffset() && common.getParentElement().getEndOffset() == common.getEndOffset()) {
                    common = common.getParentElement();
                }
                final StringWriter writer = new StringWriter();
                // Only the selected range is written: a selection from 10 to 25 serializes 15
                // positions starting at offset 10.
                AttributeFormatter.createSerializer(writer, document, selStart, selEnd - selStart, commandHandler.getConfig(), Option2.<String>none()).write();
                String text = writer.toString().trim();
                text = textCleaner.formatHtml(text);
                LinkedList<String> attributes = AttributeFormatter.collectAttributes(common);
                // The tag name goes first in the list, and only when the selection lies wholly
                // inside the enclosing element and the filter accepts it.
                if (selStart >= common.getStartOffset() && selEnd <= common.getEndOffset() && filter.apply(common)) {
                    attributes.addFirst(common.getName());
                }
                return AttributeFormatter.applyAttributes(text, attributes);
            } catch(Exception e){
                log.error("Failed to find currently selected text.", e);
            }
            // Reached only after an exception, so callers get an empty string rather than null.
            return "";
        }

        @Override
        public final String apply(Function<Element, Boolean> o1) {
            return extractText(o1);
        }
    };

    private final HtmlCleaner textCleaner;

    public SelectedTextExtractor(EditorPane textPane, HTMLDocument document, EditorCommandHandler commandHandler) {
        this.textPane = textPane;
        this.document = document;
        this.commandHandler = commandHandler;
        // The transaction shares the extractor's command handler.
        this.selectionHelper = new CommandTransaction(commandHandler);
        textCleaner = new HtmlCleaner(this.commandHandler);
    }

    public final String getSelectedText() {
        return getSelectedText(EditLiveUtils.ACCEPT_ALL);
    }

    public final String getSelectedText(final Function<Element, Boolean> filter) {
        int selStart = Math.min(textPane.getSelectionStart(), textPane.getSelectionEnd());
        int selEnd = Math.max(textPane.getSelectionStart(), textPane.getSelectionEnd());
        return selectionHelper.run(selStart, selEnd, new Supplier() {
            @Override
            public final Object get() {
                return textExtractor.apply(filter);
            }
        });
    }
}
