/*
 * When performed, adds to the panel held in owner.val$panel a label whose text is the Languages
 * string for key 1652.
 */
package com.lorvoria.editlive.java2.editor.embed.dialog;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.functional.core.Task;
import com.lorvoria.components.ComponentFactory;

final class AddLabelTask extends Task {
    private MediaEmbedDialog$3 owner;
    AddLabelTask(MediaEmbedDialog$3 owner) {
        this.owner = owner;
        
    }
    
    @Override
    public final void perform() {
        owner.val$panel.add(ComponentFactory.createLabel(Languages.getString(1652)));
    }
}
