/*
 * Serialises the editor's current selection to an HTML string and then strips the wrapper tags
 * that the selection does not cover. getSelectedText orders the selection offsets and passes them
 * to an OperationGuard through runInRange. The supplier it hands over calls selectedTextSupplier
 * with the caller's element filter. That function picks an ancestor element, writes the selected
 * range with EditorHtmlWriter and runs the text through a ClipboardConverter. It then removes the
 * outer tags named by the ancestor chain.
 */
package com.lorvoria.editlive.find;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.clipboard.convert.ClipboardConverter;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.core.operations.OperationGuard;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;

import java.io.StringWriter;
import java.util.LinkedList;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class SelectedTextFinder {

  private static final Log log = LogFactory.getLog(SelectedTextFinder.class);

  private final EditorPane editorPane;

  private final HTMLDocument document;

  private final EditorCommandHandler commandHandler;

  private final OperationGuard selectionHelper;

  public SelectedTextFinder(final EditorPane editorPane, final HTMLDocument document,
		final EditorCommandHandler commandHandler) {
	this.editorPane = editorPane;
	  this.document = document;
	  this.commandHandler = commandHandler;
	  this.selectionHelper = new OperationGuard(commandHandler);
	// paragraphHelper is declared at the end of the class but is set here, because
	// selectedTextSupplier uses it on every query.
	this.paragraphHelper = new ClipboardConverter(this.commandHandler);
  }

  /**
   * Returns the selected HTML, using the default filter to decide if the ancestor should be inserted
   */
  public final String getSelectedText() {
	  return getSelectedText(ElementUtils.nonTableElementMatcher);
  }

  public final String getSelectedText(final Function<Element, Boolean> filter) {
	// min and max keep start at or below end whatever the two getters return, so 40 and 12 become
	// start 12 and end 40.
	int start = Math.min(this.editorPane.getSelectionStart(), this.editorPane.getSelectionEnd());
	int end = Math.max(this.editorPane.getSelectionStart(), this.editorPane.getSelectionEnd());

	return this.selectionHelper.runInRange(start, end, new Supplier() {

	  public Object get() {
			return SelectedTextFinder.this.selectedTextSupplier.apply(filter);
	  }

	});

  }

  /**
   * What we will return from the selection query
   */
  private final Function<Function<Element, Boolean>, String> selectedTextSupplier = new Function() {

	private String selectedText(final Function<Element, Boolean> filter) {
	  try {
		Element ancestorElement;
		String trimmedText;
		final int selectionStart = Math.min(SelectedTextFinder.this.editorPane.getSelectionStart(),
				  SelectedTextFinder.this.editorPane.getSelectionEnd());
		final int selectionEnd = Math.max(SelectedTextFinder.this.editorPane.getSelectionStart(),
				  SelectedTextFinder.this.editorPane.getSelectionEnd());

		// When an element is selected, the ancestor is that element's parent, except that a table
		// sitting directly in a TD stays the ancestor itself.
		if (SelectedTextFinder.this.editorPane.getElementSelection().hasSelectedElement()) {
		  final Element currentElement = SelectedTextFinder.this.editorPane.getElementSelection().getSelectedElement();
		  final HTML.Tag currentTag = ElementUtils.getTag(currentElement);
		  final HTML.Tag parentTag = ElementUtils.getTag(currentElement.getParentElement());
		  if ((currentTag == HTML.Tag.TABLE) && (parentTag == HTML.Tag.TD)) {
			ancestorElement = currentElement;
		  } else {
			ancestorElement = currentElement.getParentElement();
		  }
		} else {
		  // With no element selected, the ancestor is the paragraph holding both ends, or the
		  // nearest element containing both paragraphs when the selection crosses a paragraph
		  // boundary.
		  final Element start = SelectedTextFinder.this.document.getParagraphElement(selectionStart);
		  final Element end = SelectedTextFinder.this.document.getParagraphElement(selectionEnd);
		  if (start == end) {
			// we are within a paragraph
			ancestorElement = start;
		  } else {
			ancestorElement = ElementUtils.getCommonParent(start, end);
					  // we have a selection across paragraph boundaries
		  }
		}

		// A TR spanning exactly the same offsets as its parent adds nothing of its own, so the
		// ancestor moves up one level to that parent.
		if ((ElementUtils.getTag(ancestorElement) == HTML.Tag.TR)
				  && (ancestorElement.getParentElement().getStartOffset() == ancestorElement.getStartOffset())
				  && (ancestorElement.getParentElement().getEndOffset() == ancestorElement.getEndOffset())) {
			ancestorElement = ancestorElement.getParentElement();
		}

		final StringWriter sw = new StringWriter();
		// The writer takes a start offset and a length, so a selection from 12 to 40 is written as
		// 28 characters starting at 12.
		final EditorHtmlWriter ehw = EditorHtmlWriter.create(sw, SelectedTextFinder.this.document,
				  selectionStart, selectionEnd - selectionStart, SelectedTextFinder.this.commandHandler.getConfig(), Maybe.none());
		ehw.write();

		trimmedText = sw.toString().trim();

		// post-process the serialized selection
		trimmedText = SelectedTextFinder.this.paragraphHelper.convert(trimmedText);

		String selectedText = trimmedText;
		Element ancestor = ancestorElement;
		final Function<Element, Boolean> predicate = filter;
				  // The ancestor's own tag name goes at the front of the list only when the whole
				  // selection lies inside its offsets and the filter accepts it; stripOuterTags
				  // then removes the wrappers named in the list.
				  LinkedList<String> names = EditorHtmlWriter.getAncestorNames(ancestorElement);
		  if ((selectionStart >= ancestor.getStartOffset()) && (selectionEnd <= ancestor.getEndOffset())
					  && predicate.apply(ancestor)) {
				names.addFirst(ancestor.getName());
		  }

				  return EditorHtmlWriter.stripOuterTags(selectedText, names);
	  } catch (final Exception e) {
		log.error("Failed to find currently selected text.", e);
	  }

	  return "";
	}

	@Override
	public final Object apply(Object o) {
      return selectedText((Function<Element, Boolean>) o);
  }
}
;
	private final ClipboardConverter paragraphHelper;
}
