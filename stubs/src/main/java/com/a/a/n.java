package com.a.a;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the engine's text lexicon, written from its callers. The stream holds one word a
 * line in the platform charset; a tab after the word is followed by its replacement. Blank lines
 * and lines starting with '#' are skipped.
 */
public class n extends g {

    private final Map<String, String> entries = new HashMap<String, String>();

    public n(final InputStream stream) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line;
        while((line = reader.readLine()) != null) {
            line = line.trim();
            if(line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            final int tab = line.indexOf('\t');
            if(tab < 0) {
                entries.put(line, line);
            }
            else {
                entries.put(line.substring(0, tab).trim(), line.substring(tab + 1).trim());
            }
        }
    }

    String lookup(final String word) {
        return entries.get(word);
    }

    Collection<String> words() {
        return entries.keySet();
    }
}
