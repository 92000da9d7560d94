package com.lorvoria.editlive.util.gui;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for both the Swing file chooser and the native file dialog. Folders always pass;
 * a file passes when its extension (after the last dot, in lower case) is accepted.
 */
public abstract class CrossPlatformFileFilter extends FileFilter implements FilenameFilter {

    private final String _description;

    protected CrossPlatformFileFilter(String description) {
        _description = description;
    }

    protected abstract boolean acceptExtension(String extension);

    /**
     * @return the extensions supported by this filter
     */
    protected String[] getSupportedExtensions() {
        return new String[0];
    }

    public boolean accept(File file) {
        return file.isDirectory() || accept(file.getParentFile(), file.getName());
    }

    public boolean accept(File dir, String name) {
        if (dir != null && new File(dir, name).isDirectory()) {
            return true;
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && acceptExtension(name.substring(dot + 1).toLowerCase());
    }

    public String getDescription() {
        return _description;
    }
}
