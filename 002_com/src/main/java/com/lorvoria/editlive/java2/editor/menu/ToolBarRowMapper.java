/*
 * Binds an editor config and platform to ToolBarLayout.layoutToolBarRow so the function can be
 * applied to each row with Lists.mapCollection. Rows holding any button or toolbar pass through
 * unchanged.
 */
package com.lorvoria.editlive.java2.editor.menu;

import com.lorvoria.editlive.java2.editor.toolbar.components.config.EditorConfig;
import com.lorvoria.functional.function.Function;
import com.lorvoria.version.platform.PlatformInfo;

import java.util.List;

import javax.swing.JComponent;

final class ToolBarRowMapper implements Function<List<JComponent>, List<JComponent>> {
    private final EditorConfig editorConfig;
    private final PlatformInfo platformInfo;

    ToolBarRowMapper(EditorConfig editorConfig, PlatformInfo platformInfo) {
        this.editorConfig = editorConfig;
        this.platformInfo = platformInfo;
    }

    @Override
    public List<JComponent> apply(List<JComponent> row) {
        return ToolBarLayout.layoutToolBarRow(row, editorConfig, platformInfo);
    }
}
