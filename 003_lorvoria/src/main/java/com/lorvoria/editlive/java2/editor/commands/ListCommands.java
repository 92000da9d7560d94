/*
 * Opens the list editor for command 105 when the caret is inside a list, and applies its result to
 * the document. The listener seeds the editor with the current list and list-item properties, a
 * style combo builder and the strict XHTML setting, then registers a callback. That callback
 * either creates a new list at the selection start or changes the existing list, and commits an
 * undo point afterwards.
 */
package com.lorvoria.editlive.java2.editor.commands;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.OperationDocumentModifier;
import com.lorvoria.editlive.java2.editor.PaneSupport.PaneHandle;
import com.lorvoria.components.widgets.DimensionHolder;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.lists.ListEvent;
import com.lorvoria.editlive.java2.editor.lists.dialog.ListEditorFactory;
import com.lorvoria.editlive.java2.editor.toolbar.dropdown.StyleComboBuilder;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Callback;

import javax.swing.text.BadLocationException;

public final class ListCommands {
  static final Log log = LogFactory.getLog(ListCommands.class);

  private ListCommands() {}

  public static EventListener createListener(final PaneHandle handle, final EditorCommandHandler commandHandler) {
    return new EventListener() {
      public final void raiseEvent(final TextEvent event) {
        if (event.getActionCommand() == 105) {
          final EditorPane editor = handle.getPane();
          // Outside an active list the event stays unhandled and no editor is created, so another
          // listener may still act on command 105.
          if (ListActions.isList(editor).isActive()) {
            final StyleComboBuilder styleComboBuilder = new StyleComboBuilder(commandHandler.getActionHandler(), editor.getEditorDocument());
            final boolean xhtmlStrict = commandHandler.getConfig().htmlFilter_xhtmlStrict();
            // The strict XHTML flag is read from the handler's config and handed to the dimension
            // holder along with the current list properties.
            final ListEditorFactory listEditorFactory = ListEditorFactory.create(handle.getComponent(), createDimensionsHolder(editor, styleComboBuilder, xhtmlStrict));
            listEditorFactory.setCallback(createListCallback(editor, handle));
            event.setHandled(true);
          }
        }
      }
    };
  }

  /**
   * Reads the list and list-item properties at the editor's position from its document and packs
   * them with the style builder and the strict flag.
   */
  private static DimensionHolder createDimensionsHolder(final EditorPane editor, final StyleComboBuilder styleComboBuilder, final boolean xhtmlStrict) {
    final EditorDocument editorDocument = editor.getEditorDocument();
    return DimensionHolder.create(xhtmlStrict, styleComboBuilder, ListActions.getListProp(editor, editorDocument), ListActions.getListItemProp(editor, editorDocument));
  }

  public static Callback<ListEvent> createListCallback(final EditorPane editor, final PaneHandle handle) {
    return new Callback<ListEvent>() {
      public final void perform(final ListEvent event) {
        final OperationDocumentModifier documentModifier = handle.getDocumentModifier();
        try {
          // A LIST event builds a new list at the selection start, using the tag for its list
          // type; every other event type edits the current list through applyDocumentChanges.
          if (event.type() == ListEvent.LIST) {
            documentModifier.createList(editor.getEditorDocument(), editor.getSelectionStart(), ListEditorFactory.tagFor(event.listType()), event.listAttrs(), event.listItemAttrs());
          }
          else {
            ListActions.applyDocumentChanges(editor.getEditorDocument(), event.type(), event.listAttrs(), event.listItemAttrs(), documentModifier);
          }
        }
        catch (BadLocationException e) {
          // A bad offset is only logged as a warning; the undo point below is still committed even
          // when nothing changed.
          log.warn("Failed to insert list", e);
        }
        handle.commitUndoPoint();
      }
    };
  }
}
