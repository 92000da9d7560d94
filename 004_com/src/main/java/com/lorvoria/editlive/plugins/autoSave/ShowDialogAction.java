/*
 * Swing action named with a string translated from AutoSave's resources; performing it asks the
 * given AutoSave to show its dialog.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.editlive.plugins.Translator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ShowDialogAction extends AbstractAction {

    private final AutoSave autoSave;

    private static final Translator translator = new Translator(AutoSave.class);

    ShowDialogAction(AutoSave autoSave) {
        super(translator.getString(2));
        this.autoSave = autoSave;
    }

    public void actionPerformed(ActionEvent e) {
        autoSave.showDialog();
    }

}
