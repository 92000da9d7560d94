package com.lorvoria.editlive.java2.editor.clipboard;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.functional.function.Function;
import com.lorvoria.h.c.a.Maybe;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;

/**
 * Reads the system clipboard on behalf of the editor's dialogs.
 */
public final class ClipboardHelper {
    private static final Log LOG = LogFactory.getLog(ClipboardHelper.class);
    private static final ClipboardHelper INSTANCE = new ClipboardHelper();

    private ClipboardHelper() {
    }

    public static ClipboardHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the clipboard's current contents (a Transferable) to the reader and returns what it
     * makes of them. An empty clipboard, or one that another program holds, gives nothing.
     */
    public <T> Maybe<T> readContents(Function<Object, Maybe<T>> reader) {
        Transferable contents;
        try {
            contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        } catch (IllegalStateException e) {
            LOG.debug("clipboard not available", e);
            return Maybe.nothing();
        }
        return contents == null ? Maybe.<T>nothing() : reader.apply(contents);
    }
}
