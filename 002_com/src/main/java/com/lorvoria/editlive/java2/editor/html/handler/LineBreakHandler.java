/*
 * Makes flushing this handler insert a newline through the writer, and subclasses cannot override
 * that.
 */
package com.lorvoria.editlive.java2.editor.html.handler;

import com.lorvoria.editlive.java2.editor.html2.HtmlWriter;

public class LineBreakHandler extends TagHandler {
    // Override from parent
    @Override
    public final void flush(final HtmlWriter out) {
        out.insertNewline();
    }
}
