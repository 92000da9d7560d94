/*
 * Supplies style text by passing the editor command handler given at construction to EventUtils on
 * each call.
 */
package com.lorvoria.editlive.java2.editor.styles;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventUtils;

public class DefaultStyleExtractor implements StyleExtractor {

    private final EditorCommandHandler edCommand;

    public DefaultStyleExtractor(EditorCommandHandler edCommand) {
        this.edCommand = edCommand;
    }

    public String getStyles() {
        return EventUtils.getStyles(edCommand);
    }
}
