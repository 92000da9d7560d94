/*
 * Accepts files whose extension is exactly "doc", "rtf" or "docx", case-sensitive, and gives the
 * base filter a localized description.
 */
package com.lorvoria.editlive.java2.editor.wordimport;

import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.gui.CrossPlatformFileFilter;

public class WordDocFilter extends CrossPlatformFileFilter{
    public WordDocFilter() {
        super(Languages.getString(1505));
    }

    protected boolean acceptExtension(String extension) {
        return extension.equals("doc") || extension.equals("rtf") || extension.equals("docx");
    }
}
