package com.lorvoria.editlive.ephoxaction.toolbar;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

/**
 * Toolbar factory, can produce toolbars for an editlive instance.
 */
public interface ToolbarFactory {

    /**
     * ImageEditor passes false here, so its image toolbar has no cancel button.
     */
    InlineToolbar createInlineToolbar(LorvoriaAction lorvoriaAction, boolean showCancelButton);
}
