package com.lorvoria.editlive.java2.editor.htmlreader.actions;

import com.lorvoria.editlive.java2.editor.htmlreader.ElementSpecRulesEngine;

import javax.swing.text.html.HTML;

/**
 * Preformatted text: each line becomes a paragraph of its own inside the PRE block, with its
 * white space kept.
 */
public class PreAction extends TagAction
{
    public void actionText(ElementSpecRulesEngine engine, char[] data)
    {
        int lineStart = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '\n') {
                engine.insertText(data, lineStart, i - lineStart + 1, true);
                engine.closeTag(HTML.Tag.IMPLIED);
                lineStart = i + 1;
            }
        }
        if (lineStart < data.length) {
            engine.insertText(data, lineStart, data.length - lineStart, true);
        }
    }
}
