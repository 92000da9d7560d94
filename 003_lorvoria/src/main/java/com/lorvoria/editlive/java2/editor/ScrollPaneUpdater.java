/*
 * Wraps the design pane in a scrollable view sized by the given Integer. It installs that view in
 * the design scroll pane together with a new vertical scroll bar, which ScrollViewFactory also
 * receives. The design pane's mouse wheel listener is handed on only when it is the sole one
 * registered.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.editlive.java2.editor.fontsize.ScrollViewFactory;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.h.c.a.Maybe;

import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

final class ScrollPaneUpdater extends Callback {

    private EditorPane editorPane;

    ScrollPaneUpdater(EditorPane editorPane) {
        this.editorPane = editorPane;
    }

    @Override
    public final void perform(Object size) {
        JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);

        MouseWheelListener[] designPaneListeners = editorPane.designPane.getMouseWheelListeners();

        Maybe<MouseWheelListener> userMouseWheelListenerMaybe;
        // Only a single registered listener is passed on. With zero or several listeners, for
        // example two, Maybe.none() is passed instead.
        if (designPaneListeners.length == 1) {
            MouseWheelListener listener = designPaneListeners[0];
            userMouseWheelListenerMaybe = Maybe.just(listener);
        } else {
            userMouseWheelListenerMaybe = Maybe.none();
        }

        JComponent scrollablePane = ScrollViewFactory.wrap(editorPane.designPane, (Integer) size, userMouseWheelListenerMaybe, scrollBar);
        // The scroll bar given to wrap is the same one installed on the scroll pane below, so the
        // view and the pane share it.
        editorPane.designScrollPane.setViewportView(scrollablePane);
        editorPane.designScrollPane.setVerticalScrollBar(scrollBar);
    }
}
