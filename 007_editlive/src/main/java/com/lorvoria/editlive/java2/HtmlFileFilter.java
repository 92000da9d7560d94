package com.lorvoria.editlive.java2;

import com.lorvoria.editlive.languages.Languages;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * FileFilter that accepts directories and HTML files. <br>
 * Extends {@link FileFilter}
 *
 */
public class HtmlFileFilter extends FileFilter
{
    /**
     * Creates the filter object.  
     */
    public HtmlFileFilter() {
    }

    /**
     * Accepts directories and files with an html or htm extension.
     * @param f the file to check.
     * @return <code>true</code> if the filter matches, otherwise <code>false</code>.
     */
    public boolean accept(File f)
    {
        // Directories are always accepted so the chooser can navigate into them.
        if (f.isDirectory())
        {
            return true;
        }

        String extension = getExtension(f);
        if (extension != null)
        {
            if (extension.equals("html") ||
                extension.equals("htm"))
            {
                    return true;
            }
            else
            {
                    return false;
            }
        }

        return false;
    }

    /**
     * Retrieve the description of the file filter.
     * @return description of the filter.
     */
    public String getDescription()
    {
        return Languages.getString(332);
    }

    /**
     * Get the extension of a file.  
     */  
    private String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        // No extension when there is no dot, or the dot is first or last: "page.html" gives
        // "html", while ".htm" and "page." give null.
        if (i > 0 &&  i < s.length() - 1) {
            // Lowercased, so "INDEX.HTM" is accepted.
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }

}
