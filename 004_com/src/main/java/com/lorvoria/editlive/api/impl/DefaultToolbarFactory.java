/*
 * Builds inline toolbars for one editor bean.
 */
package com.lorvoria.editlive.api.impl;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.editlive.ephoxaction.toolbar.ToolbarFactory;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

public class DefaultToolbarFactory implements ToolbarFactory {

    private final ELJBean eljBean;

    public DefaultToolbarFactory(final ELJBean eljBean) {
        this.eljBean = eljBean;
    }

    /**
     * Each call builds a new toolbar; its constructor adds it to the editor pane when it has
     * components and schedules it to be hidden, so callers must show it themselves.
     */
    public InlineToolbar createInlineToolbar(final LorvoriaAction toolbarAction, final boolean stickToTop) {
        return new DefaultInlineToolbar(eljBean, eljBean.getEditorPane(), toolbarAction, stickToTop, eljBean.getScrollPane(), eljBean.getConfig());
    }
}
