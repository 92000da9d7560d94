/*
 * Opens a list properties dialog when command 105 arrives and the caret is inside a list. It reads
 * the attributes of the list and of the current list item from the document and shows the dialog.
 * When the dialog reports a save, both attribute sets are written back through the document
 * modifier inside one operation with undo disabled.
 */
package com.lorvoria.editlive.java2.editor.events;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.lists.ListActions;
import com.lorvoria.editlive.java2.editor.lists.ListPropertiesDialog;
import com.lorvoria.functional.closures.Effect;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

final class ListProperties {
    private final EPane epane;
    private final EditorCommandHandler edCommand;

    /**
     * One ListProperties instance is captured by the returned listener; every command other than
     * 105 is ignored.
     */
    public static EventListener listener(EPane epane, EditorCommandHandler edCommand) {
        final ListProperties listProperties = new ListProperties(epane, edCommand);
        return new EventListener() {
            public void raiseEvent(TextEvent event) {
                if(event.getActionCommand() == 105) {
                    listProperties.doListPropertiesAction();
                }
            }
        };
    }

    private ListProperties(EPane epane, EditorCommandHandler edCommand) {
        this.epane = epane;
        this.edCommand = edCommand;
    }

    private void doListPropertiesAction () {
        final HTMLPane htmlPane = epane.getHTMLPane();
        final LorvoriaHTMLDocument htmlDoc = epane.getHTMLDocument();
        // Outside a list nothing happens: no dialog is shown and focus is not requested.
        if (ListActions.isList(htmlPane) != ListActions.NONE) {
            MutableAttributeSet listProp = ListActions.getListProp(htmlPane, htmlDoc);
            MutableAttributeSet listItemProp = ListActions.getListItemProp(htmlPane, htmlDoc);

            // Captured before the dialog opens, so setListItemProp learns whether the item
            // originally had a VALUE attribute, whatever the user edits later.
            final boolean hadItemValue = listItemProp.isDefined(HTML.Attribute.VALUE);

            final ListPropertiesDialog listProps =
                new ListPropertiesDialog(epane, listProp, listItemProp, edCommand.getConfig());
            listProps.addDialogSaveListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // The list settings are applied before the item settings, and both run inside
                    // the same disableUndoForOperation effect.
                    epane.disableUndoForOperation(new Effect() {
                        public void perform() {
                            ListActions.setListProp(epane.getDocumentModifier(), htmlPane, listProps.getListSettings());
                            ListActions.setListItemProp(epane.getDocumentModifier(), htmlPane, htmlDoc,
                                    listProps.getListItemSettings(), hadItemValue);
                        }
                    });
                }
            });

            // The save listener is attached before the dialog is made visible, so a save from the
            // dialog reaches it; focus returns to the pane afterwards.
            listProps.setVisible(true);
            htmlPane.requestFocus();
        }
    }
}
