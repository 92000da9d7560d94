/*
 * Wraps the selection in a new section element, or unwraps an existing one, for commands 314 and
 * 325. The section kind comes from the event's extra object and defaults to div. createSection
 * serialises the selected HTML, inserts it inside new section tags at the selection end and then
 * removes the original range. deleteSection finds the enclosing section and hands it to
 * removeSection, which writes the section's content out as HTML, removes the section and inserts
 * that content again in its place. Both paths bracket their edits with undo points through the
 * pane handle.
 */
package com.lorvoria.editlive.java2.editor.commands;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.ThrowableLogAction;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.EditorTextUtils;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.events.TextEventFactory;
import com.lorvoria.editlive.filter.html.HtmlTransformer;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorHtmlWriter;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.PaneSupport.PaneHandle;
import com.lorvoria.editlive.java2.editor.caret.EditorCaret;
import com.lorvoria.editlive.java2.editor.attributes.AttributeFactory;
import com.lorvoria.editlive.java2.editor.html.style.sets.AttributeSetImpl;
import com.lorvoria.editlive.java2.editor.range.RangeRemover;
import com.lorvoria.editlive.model.html.SectionTag;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.fn.util.Actions;
import com.lorvoria.types.Casts;

import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public final class SectionCommands {
  static final Log log = LogFactory.getLog(SectionCommands.class);

  /**
   * Holds the fixed warning that getSectionTag logs when an event's extra object is not a
   * SectionTag.
   */
  static final Action2 missingSectionCallback = Actions.bind(ThrowableLogAction.warnAction(log, "Section API called with no SectionTag instance. Defaulting to div."), null);

  private SectionCommands() {}

  public static EventListener createListener(final PaneHandle handle, final EditorCommandHandler commandHandler) {
    return new EventListener() {
      public final void raiseEvent(final TextEvent event) {
        // Only commands 314 and 325 are handled; anything else passes through without being marked
        // handled.
        switch (event.getActionCommand()) {
          case 314:
            createSection(getSectionTag(event), handle, commandHandler);
            event.setHandled(true);
            break;
          case 325:
            deleteSection(getSectionTag(event), handle, commandHandler);
            event.setHandled(true);
            break;
        }
      }
    };
  }

  private static SectionTag getSectionTag(final TextEvent event) {
    final Maybe sectionTag = Casts.cast(event.getExtraObject(), SectionTag.class);
    sectionTag.ifNone(missingSectionCallback);
    // When the cast yields none, the warning is logged and SectionTag.DIV is used instead.
    return (SectionTag) sectionTag.getOrElse(SectionTag.DIV);
  }

  /**
   * Unwraps a section: its content is captured as HTML, its range is removed, and the HTML is
   * inserted again at the caret, with the first child's tag (implied mapped to p) as the
   * substitution tag. The undo point at the end is committed even when an offset fails.
   */
  private static void removeSection(Element element, final HTML.Tag tag, final PaneHandle handle, final EditorCommandHandler commandHandler) {

    EditorPane editor = handle.getPane();
    OperationDocumentModifier documentModifier = handle.getDocumentModifier();
    EditorDocument document = editor.getEditorDocument();
    String className = tag.toString();

    // Climb through parent sections covering exactly the same range, giving each element its parent's tag.
    do {
      Element p = element.getParentElement();
      // Example: a section spanning 10 to 40 inside a section Y also spanning 10 to 40 is renamed
      // to Y's tag, and Y becomes the element to remove; a grandparent spanning 5 to 60 stops the
      // climb. className follows each step, so the later tag stripping removes the right outer
      // tag.
      if (!SectionTag.isSection(ElementUtils.getTag(p)) || p.getStartOffset() != element.getStartOffset() || p.getEndOffset() != element.getEndOffset()) break;

      HTML.Tag tagSubstitution = ElementUtils.getTag(element.getParentElement());
      document.setElementAttributes(element, AttributeFactory.of(StyleConstants.NameAttribute, tagSubstitution), Collections.emptyList());
      element = element.getParentElement();
      className = tagSubstitution.toString();
    } while (true);

    Element parentElement = element.getParentElement();
    // Parent and index are taken before removal so the neighbours on either side can be found
    // again afterwards.
    int positionInParent = ElementUtils.getIndexInParent(element);

    String sectionHtml = extractSectionHtml(element, className, document, commandHandler);

    if (log.isDebugEnabled()) {
      log.debug("Removing " + className + " with contents: " + sectionHtml);
    }

    try {
      int rmStart = element.getStartOffset();
      int rmEnd = element.getEndOffset();
      // When remove reports false, the caret is placed at the old range end so the re-insert lands
      // there.
      boolean shouldMoveToEndOfRange = !documentModifier.remove(rmStart, rmEnd);
      if (shouldMoveToEndOfRange) {
        editor.setCaretPosition(rmEnd);
      }

      // The substitution tag comes from the removed element's first child; an implied paragraph
      // becomes p.
      HTML.Tag elementSubstitution = ElementUtils.getTag(element.getElement(0));
      if (elementSubstitution == HTML.Tag.IMPLIED) {
        elementSubstitution = HTML.Tag.P;
      }

      documentModifier.insertHtml(
          editor.getCaretPosition(),
          sectionHtml,
          elementSubstitution,
          element.getParentElement()
      );

      // Neighbours at index minus one and index plus one that are implied paragraphs get an
      // explicit p tag; a section at index 0 has no left neighbour to check.
      if (positionInParent > 0) {
        ensureParagraphTag(document, parentElement.getElement(positionInParent - 1));
      }
      if (positionInParent + 1 < parentElement.getElementCount()) {
        ensureParagraphTag(document, parentElement.getElement(positionInParent + 1));
      }
      // Moves the caret back one position from where the insertion left it.
      editor.setCaretPosition(editor.getCaretPosition() - 1);
    }
    catch (BadLocationException e) {
      log.error("Unable to remove " + className, e);
    }

    handle.commitUndoPoint();
  }

  /**
   * Only an element whose tag is IMPLIED is changed, to p; other elements are left as they are.
   */
  private static void ensureParagraphTag(EditorDocument document, Element element) {
    if (ElementUtils.getTag(element) != HTML.Tag.IMPLIED) return;

    AttributeSetImpl localAttributes = new AttributeSetImpl();
    localAttributes.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
    document.setElementAttributes(element, localAttributes, null);
  }

  /**
   * Produces the section's inner HTML. Implied child paragraphs are made explicit p, the section's
   * offset range is written out and converted, and the outer tags of all ancestors plus className
   * are stripped. Any exception yields an empty string, so removeSection then removes the section
   * and inserts nothing.
   */
  private static String extractSectionHtml(final Element sectionElement, String className, final EditorDocument document, final EditorCommandHandler commandHandler) {
    final int elementStart = sectionElement.getStartOffset();
    final int elementEnd = sectionElement.getEndOffset();

    // Give implied paragraphs an explicit p tag before the section is written out.
    for (int i = 0; i < sectionElement.getElementCount(); i++) {
      ensureParagraphTag(document, sectionElement.getElement(i));
    }

    String sectionHtml;
    try {
      StringWriter stringWriter = new StringWriter();
      EditorHtmlWriter writer = EditorHtmlWriter.create(
          stringWriter,
          document,
          elementStart,
          elementEnd - elementStart,
          commandHandler.getConfig(),
          Maybe.none()
      );
      writer.write();

      sectionHtml = stringWriter.toString();
      HtmlTransformer transformer = new HtmlTransformer(commandHandler);
      sectionHtml = transformer.convert(sectionHtml);

      LinkedList<String> tagNames = EditorHtmlWriter.getAncestorNames(sectionElement);
      tagNames.add(className);
      sectionHtml = EditorHtmlWriter.stripOuterTags(sectionHtml, tagNames);
    }
    catch (Exception e) {
      log.error("Failed to find currently selected text.", e);
      sectionHtml = "";
    }
    return sectionHtml;
  }

  /**
   * Undo points are committed before and after the edits, so the new section can be undone as one
   * step.
   */
  static void createSection(final SectionTag sectionTag, final PaneHandle handle, final EditorCommandHandler commandHandler) {
    final HTML.Tag tag = sectionTag.tag;
    final EditorPane editor = handle.getPane();

    final OperationDocumentModifier documentModifier = handle.getDocumentModifier();
    final EditorDocument document = editor.getEditorDocument();
    String className = tag.toString();

    handle.commitUndoPoint();
    String sectionHtml = "";
    // With an empty selection sectionHtml stays empty and an empty tag pair is inserted. A
    // selection is first announced with event 300 and then serialised with a filter that accepts
    // every element.
    if (editor.getSelectionStart() != editor.getSelectionEnd()) {
      commandHandler.broadcaster.broadcastSimpleEvent(300);

      sectionHtml = EditorTextUtils.getFilteredSelectionText(commandHandler, new Function<Element, Boolean>() {
        @Override
        public Boolean apply(final Element element) {
          return true;
        }
      });
    }

    if (log.isDebugEnabled() && !sectionHtml.isEmpty()) {
      log.debug("Creating section around HTML: " + sectionHtml);
    }

    int selectionStart, selectionEnd;
    {
      // Normalises the selection so that start is never after end, whichever direction it was made
      // in.
      final int selStart = editor.getSelectionStart(), selEnd = editor.getSelectionEnd();
      selectionStart = Math.min(selStart, selEnd);
      selectionEnd = Math.max(selStart, selEnd);
    }

    int insertPosition = selectionEnd;
    {
      Element startElement = document.getCharacterElement(selectionStart);
      Element endElement = document.getCharacterElement(selectionEnd);
      // If both ends share a parent and the selection stops just before that parent's last
      // position, insertion moves past it. Example: a parent spanning 0 to 11 with selection 3 to
      // 10 gives insert position 11; with selection 3 to 8 it stays 8.
      if (startElement.getParentElement() == endElement.getParentElement()
          && selectionEnd == endElement.getParentElement().getEndOffset() - 1) {
        ++insertPosition;
      }
    }

    try {
      // Positions track later inserts and removals, so the cleanup and the final caret can still
      // find the section's edges after the edits below.
      Position startPosition = document.createPosition(insertPosition);
      Position endPosition = document.createPosition(insertPosition - 1);

      int position = selectionEnd;
      // When the caret ends on a branch, the paragraph is looked up one position earlier.
      if (editor.getEditorCaret().endsOnBranch()) {
        --position;
      }
      Element p = document.getParagraphElement(position);

      documentModifier.setSuppressed(true);
      editor.setCaretPosition(selectionEnd);
      documentModifier.setSuppressed(false);

      // The new section is inserted first and the old selection is removed afterwards;
      // insertPosition is at or after selectionEnd, so the removed range lies before the section.
      documentModifier.insertHtml(insertPosition,
          "<" + className+ ">" + sectionHtml + "</" + className + ">",
          tag,
          ElementUtils.findEnclosingBlock(p)
      );

      RangeRemover.removeRange(documentModifier, document, selectionStart, selectionEnd);
      // Cleanup runs only when the selected HTML contains markup; an empty or plain-text section
      // skips it.
      if (sectionHtml.indexOf('<') != -1) {
        // Strip single-character paragraphs left before and after the inserted section.
        final int selStart = endPosition.getOffset(), selEnd = startPosition.getOffset();
        final int currentPosition = selStart;

        // The owner is the grandparent of the paragraph just before the section's end. Inside a
        // list item, another section or a table cell, or when the owner is a body with only one
        // child, single-character paragraphs are kept.
        final Element currentOwner = document.getParagraphElement(selEnd - 1).getParentElement().getParentElement();
        final HTML.Tag tagSubstitution = ElementUtils.getTag(currentOwner);
        if (tagSubstitution != HTML.Tag.LI && !SectionTag.isSection(tagSubstitution) && tagSubstitution != HTML.Tag.TD) {

          final boolean onlyElementInBody = (tagSubstitution == HTML.Tag.BODY && currentOwner.getElementCount() == 1);
          if (!onlyElementInBody) {

            final Element nextParagraph = document.getParagraphElement(selEnd);
            final Element currentParagraph = document.getParagraphElement(currentPosition);

            if (ElementUtils.getTag(currentParagraph) == HTML.Tag.P && ElementUtils.isSingleCharacter(currentParagraph)) {
              documentModifier.remove(currentParagraph);
            }
            if (ElementUtils.getTag(nextParagraph) == HTML.Tag.P && ElementUtils.isSingleCharacter(nextParagraph)) {
              documentModifier.remove(nextParagraph);
            }
          }
        }
      }

      // The caret lands one position before the tracked end offset, clamped at 0.
      editor.setCaretPosition(Math.max(0, startPosition.getOffset() - 1));
    }
    catch (BadLocationException e) {
      log.error("Failed to insert " + className, e);
    }

    handle.commitUndoPoint();
  }

  /**
   * The undo point is committed before the search, so it is committed even when no enclosing
   * section is found and the method returns early.
   */
  static void deleteSection(final SectionTag sectionTag, final PaneHandle handle, final EditorCommandHandler commandHandler) {
    final HTML.Tag tag = sectionTag.tag;
    final EditorPane editor = handle.getPane();

    handle.commitUndoPoint();
    final EditorCaret caret = editor.getEditorCaret();
    final HTMLDocument document = editor.getEditorDocument();

    final List<Element> selectedElements = caret.getSelectedElementsInRange();
    Element ancestorWithTag = null;
    // With exactly one selected element the search starts there; otherwise it starts at the
    // character element under the caret dot.
    if (selectedElements.size() == 1) {
      ancestorWithTag = ElementUtils.getAncestorWithTag(tag, selectedElements.get(0));
    } else {
      ancestorWithTag = ElementUtils.getAncestorWithTag(tag, document.getCharacterElement(caret.getDot()));
    }

    if (ancestorWithTag == null) {
      log.warn("Attempt to delete section when not in a " + tag + " tag");
      return;
    }

    int selectionStart = ancestorWithTag.getStartOffset();
    int selectionEnd = ancestorWithTag.getEndOffset();
    // Event 300 carries the section's start and end offsets, read before removal, as a two-element
    // int array.
    commandHandler.broadcaster.broadcastEvent(TextEventFactory.create(300, new int[] {selectionStart, selectionEnd}));

    removeSection(ancestorWithTag, tag, handle, commandHandler);
  }
}
