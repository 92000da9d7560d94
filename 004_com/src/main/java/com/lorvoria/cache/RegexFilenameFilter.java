/*
 * Accepts file names that the whole regular expression matches, compiling the pattern again on
 * each call; the directory argument is ignored.
 */
package com.lorvoria.cache;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

final class RegexFilenameFilter implements FilenameFilter {
    
    private final String string;

    public RegexFilenameFilter(String string) {
        this.string = string;
    }
    
    public boolean accept(File dir, String name) {
        return Pattern.matches(string, name);
    }
}
