/*
 * File chooser filter that accepts directories and files whose last extension, compared in lower
 * case, is gif, jpeg, jpg, tiff or png. Its description comes from the Languages string table.
 */
package com.lorvoria.editlive.common;

import com.lorvoria.editlive.languages.Languages;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts directories and image files
 */
public class ImageFileFilter extends FileFilter {

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        // A file with no usable extension gets null here and is rejected.
        String extension = getExtension(f);
        if (extension != null) {
            if (extension.equals("gif") ||
                    extension.equals("jpeg") ||
                    extension.equals("jpg") ||
                    extension.equals("tiff") ||
                    extension.equals("png")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    //The description of this filter
    public String getDescription() {
        return Languages.getString(308);
    }

    /**
     * Get the extension of a file.
     */
    private String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');
        // i > 0 rejects names that start with their only dot, such as ".png", and the upper bound
        // rejects a trailing dot, so "photo." yields null while "A.PNG" yields "png".
        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }
}
