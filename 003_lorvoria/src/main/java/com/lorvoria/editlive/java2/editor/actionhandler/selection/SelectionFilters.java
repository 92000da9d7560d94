package com.lorvoria.editlive.java2.editor.actionhandler.selection;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.media.parse.EmbedElements;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.j.Lists;

import java.util.List;

import javax.swing.text.Element;

/**
 * Factories for selection filters over an editor pane.
 */
public final class SelectionFilters {

  /**
   * Create a {@link SelectionFilter} for the given handler that uses {@link SelectionFilters#nonEmptyFilter}.
   */
  public static SelectionFilter createStrict(EditorCommandHandler eventTranslator) {
    // The strict form uses the element-based filter and passes true. The lenient form uses the
    // range-based filter and passes false.
    return new PaneFilter(eventTranslator, nonEmptyFilter, true);
  }

  /**
   * Create a {@link SelectionFilter} for the given handler that uses {@link SelectionFilters#selectionFilter}.
   */
  public static SelectionFilter createLenient(EditorCommandHandler eventTranslator) {
    return new PaneFilter(eventTranslator, selectionFilter, false);
  }

  /**
   * Checks the pane's selection range against the elements of its document.
   */
  private static final Function<EditorPane, Boolean> selectionFilter = new Function<EditorPane, Boolean>() {
    @Override
    public Boolean apply(EditorPane input) {
      // Looks only at the selection offsets, so it works even when no element is fully selected.
      EditorDocument document = input.getEditorDocument();
      return EmbedElements.coversRange(input.getSelectionStart(), input.getSelectionEnd(), document);
    }
  };

  /**
   * Satisfied when no elements are selected or none of the selected elements match
   * the {@link ElementFilter}.
   */
  private static final Function<EditorPane, Boolean> nonEmptyFilter = new Function<EditorPane, Boolean>() {
    // One element filter instance is shared across all calls.
    private final Function<Element, Boolean> elementFilter = new ElementFilter();

    @Override
    public Boolean apply(EditorPane input) {
      List<Element> selection = input.getSelectionInfo().getSelectedElements();

      // An empty selection always passes, so a plain caret never blocks an action.
      if (selection.isEmpty()) {
        return Boolean.TRUE;
      }

      // A single matching element among the selected ones rejects the whole selection.
      return !Lists.anyMatch(elementFilter, selection);
    }
  };
}
