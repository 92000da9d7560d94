/*
 * FilenameFilter that accepts names matching the regex in full, recompiling the pattern on each
 * call.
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

  public final boolean accept(File dir, String name) {
    return Pattern.matches(string, name);
  }
}
