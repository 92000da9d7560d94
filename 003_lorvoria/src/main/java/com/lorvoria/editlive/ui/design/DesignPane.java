package com.lorvoria.editlive.ui.design;

import com.lorvoria.editlive.java2.editor.EditorDocument;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;

import java.awt.Cursor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.text.View;

/**
 * The pane that shows the document as it will look (design mode). Cursor changes are passed on
 * to those listening, so the panes around it can show the same cursor.
 */
public class DesignPane extends EditorPane implements EditorPaneInternal
{
    /**
     * The document whose styles a pane shows.
     */
    public static final Function<DesignPane, EditorDocument> STYLES_GETTER = new Function<DesignPane, EditorDocument>()
    {
        public EditorDocument apply(DesignPane pane)
        {
            return pane.getEditorDocument();
        }
    };

    public final CursorChanges cursorChanges = new CursorChanges();

    public View getRootView()
    {
        return getUI().getRootView(this);
    }

    public void setCursor(Cursor cursor)
    {
        super.setCursor(cursor);
        if (cursorChanges != null) cursorChanges.fire(cursor);
    }

    /**
     * The listeners told of each new cursor.
     */
    public static final class CursorChanges
    {
        private final List<Callback<Cursor>> listeners = new CopyOnWriteArrayList<Callback<Cursor>>();

        public void addCursorListener(Callback<Cursor> listener)
        {
            listeners.add(listener);
        }

        void fire(Cursor cursor)
        {
            for (Callback<Cursor> l : listeners) l.perform(cursor);
        }
    }
}
