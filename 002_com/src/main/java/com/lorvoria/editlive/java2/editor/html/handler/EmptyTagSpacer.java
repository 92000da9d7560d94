package com.lorvoria.editlive.java2.editor.html.handler;

import com.lorvoria.editlive.java2.editor.html2.HtmlWriter;

import java.util.Stack;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Writes a single space into an element whose start and end tags have 
 * nothing written between them.
 */
public final class EmptyTagSpacer extends StyleTagHandler {
    
    /**
     * One entry per open tag, popped LIFO, so each end tag needs a matching earlier start tag or
     * pop throws.
     */
    private final Stack<Integer> positions = new Stack<Integer>();
    
    // Override from parent
    @Override
    public final void startTag(final HtmlWriter out, final HTML.Tag t, 
        final MutableAttributeSet attrs) 
    {
        super.startTag(out, t, attrs);
        positions.push(out.getPosition());
    }

    // Override from parent
    @Override
    public final void endTag(final HtmlWriter out, final HTML.Tag t) {
        // An unchanged writer position means nothing was written between the tags. The space goes
        // in before the style ends.
        if (positions.pop().intValue() == out.getPosition()) {
            // Nothing written, plant a space
            out.write(" ".toCharArray());
        }
        super.endTag(out, t);
    }
}
