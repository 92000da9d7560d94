/*
 * Adapts CapsuleItem.createComponent into a one-argument function by fixing the rows flag, editor
 * config and platform, so a nested list of items can be mapped to toolbar components in one pass.
 */
package com.lorvoria.editlive.java2.editor.menu;

import com.lorvoria.editlive.java2.editor.toolbar.components.config.EditorConfig;
import com.lorvoria.functional.function.Function;
import com.lorvoria.version.platform.PlatformInfo;

import javax.swing.JComponent;

final class ToolBarItemMapper implements Function<CapsuleItem, JComponent> {
    private final boolean rows;
    private final EditorConfig editorConfig;
    private final PlatformInfo platformInfo;

    ToolBarItemMapper(boolean rows, EditorConfig editorConfig, PlatformInfo platformInfo) {
        this.rows = rows;
        this.editorConfig = editorConfig;
        this.platformInfo = platformInfo;
    }

    @Override
    public JComponent apply(CapsuleItem i) {
        return i.createComponent(rows, editorConfig, platformInfo);
    }
}
