/*
 * Ends the body section in the writer when a body end tag arrives, and then runs the usual end-tag
 * handling.
 */
package com.lorvoria.editlive.java2.editor.html.handler;

import com.lorvoria.editlive.java2.editor.html2.HtmlWriter;

import javax.swing.text.html.HTML;

public final class BodyTagHandler extends TagHandler {
    // Override from parent
    @Override
    public final void endTag(final HtmlWriter out, final HTML.Tag t) {
        out.endBody();
        super.endTag(out, t);
    }
}
