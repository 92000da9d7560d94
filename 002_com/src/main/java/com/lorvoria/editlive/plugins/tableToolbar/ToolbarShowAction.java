/*
 * A task that places an inline toolbar against one element and then shows it. The bounds are
 * updated before showing so that the toolbar appears at this element's position.
 */
package com.lorvoria.editlive.plugins.tableToolbar;

import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.functional.core.Task;

import javax.swing.text.Element;

final class ToolbarShowAction extends Task
{
    private InlineToolbar toolbar;

    private Element element;

    ToolbarShowAction(InlineToolbar toolbar, Element element)
    {
        super();
        this.toolbar = toolbar;
        this.element = element;
    }

    @Override
    public final void perform()
    {
        toolbar.updateBounds(element);
        toolbar.showToolbar();
    }
}
