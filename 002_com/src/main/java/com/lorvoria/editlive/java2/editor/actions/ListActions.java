/*
 * Builds the listener and the result callback for list editing. On command 105, and only when the
 * pane's list selection state reports available, the listener reads the current list type and
 * style at the caret. It opens a list editor dialog with them and marks the event handled. The
 * dialog's result then flows through ListCreateCallback into ListApplyAction. The class is a
 * static holder with a private constructor.
 */
package com.lorvoria.editlive.java2.editor.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.java2.editor.EditorPane2;
import com.lorvoria.editlive.java2.editor.lists.ListContext;
import com.lorvoria.editlive.java2.editor.lists.ListResult;
import com.lorvoria.editlive.java2.editor.lists.ListUtils;
import com.lorvoria.editlive.java2.editor.lists.dialog.ListEditorDialog;
import com.lorvoria.editlive.java2.editor.styles.combo.StyleComboFactory;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Consumer;

import javax.swing.JTextPane;

public final class ListActions {
    /**
     * Shared with NoListTypeAction, which writes its debug message through this log.
     */
    static final Log log = LogFactory.getLog(ListActions.class);

    private ListActions() {
    }

    public static EventListener createListListener(final EditorPane2.EditorContext editor, final EditorCommandHandler handler) {
        return new EventListener() {
            @Override
            public final void raiseEvent(TextEvent event) {
                // Any other command passes through untouched and stays unhandled.
                if (event.getActionCommand() == 105) {
                    EditorPane pane = editor.getPane();
                    // When the selection state is not available, no dialog opens and the event is
                    // left unhandled.
                    if (ListUtils.selectionState((JTextPane) pane).isAvailable()) {
                        raiseListDialog(editor, handler, event, pane);
                    }
                }
            }
        };
    }

    private static void raiseListDialog(final EditorPane2.EditorContext editor, final EditorCommandHandler handler, final TextEvent event, EditorPane pane) {
        StyleComboFactory styleComboFactory = new StyleComboFactory(handler.getActionHandler(), pane.getEditorDocument());
        EditorDocument document = pane.getEditorDocument();
        // The context joins the strict-XHTML setting, a style combo factory over the pane's
        // document, and the list type and style read before the dialog opens.
        ListContext context = ListContext.create(handler.getConfig().htmlFilter_xhtmlStrict(),
                styleComboFactory, ListUtils.currentListType(pane, document),
                ListUtils.currentListStyle(pane, document));
        ListEditorDialog.createShowAction(editor.getParentComponent(), context)
                .onResult(createListCallback(pane, editor));
        // The event is marked handled as soon as the result callback is registered, whatever the
        // dialog later returns.
        event.setHandled(true);
    }

    /**
     * Each call returns a new ListCreateCallback that keeps this pane, which the later apply steps
     * read back.
     */
    public static Consumer<ListResult> createListCallback(final EditorPane pane, final EditorPane2.EditorContext editor) {
        return new ListCreateCallback(editor, pane);
    }
}
