/*
 * Adapts a plain Swing component to InlineToolbar by adding it to, or removing it from, a host
 * container. Showing and hiding are posted as tasks through EditorDispatch, and each is followed
 * by revalidate and repaint so the host lays out and paints again. Visibility is read directly
 * from whether the toolbar currently has a parent. Bounds updates and repositioning do nothing, so
 * the toolbar sits wherever the host's layout puts it.
 */
package com.lorvoria.editlive.api.toolbar;

import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.editlive.ephoxaction.toolbar.InlineToolbar;
import com.lorvoria.functional.core.Task;

import javax.swing.JComponent;
import javax.swing.text.Element;

public final class ComponentToolbar implements InlineToolbar {

    private final JComponent toolbarComponent;
    private final JComponent hostContainer;

    public static ComponentToolbar create(JComponent container, JComponent toolbar) {
        return new ComponentToolbar(container, toolbar);
    }

    private ComponentToolbar(JComponent container, JComponent toolbar) {

        hostContainer = container;

        toolbarComponent = toolbar;
    }

    @Override
    public final void updateBounds(Element e) {
    }

    @Override
    public final void repositionAtCurrentPoint() {
    }

    @Override
    public final void hideToolbar() {
        EditorDispatch.postTask(new Task() {
            @Override
            public final void perform() {
                // Removing the toolbar clears its parent, which is the state isVisible reports.
                hostContainer.remove(toolbarComponent);
                hostContainer.revalidate();
                hostContainer.repaint();
            }
        });
    }

    @Override
    public final void showToolbar() {
        EditorDispatch.postTask(new Task() {
            @Override
            public final void perform() {
                // Container.add first detaches a component from any previous parent, so repeated
                // shows do not add a second copy.
                hostContainer.add(toolbarComponent);
                hostContainer.revalidate();
                hostContainer.repaint();
            }
        });
    }

    @Override
    public final boolean isVisible() {
        // This reflects only tasks that have already run. A show or hide posted through
        // EditorDispatch changes the answer once its task runs.
        return toolbarComponent.getParent() != null;
    }
}
