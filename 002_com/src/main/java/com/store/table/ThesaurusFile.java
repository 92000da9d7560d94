package com.store.table;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

/**
 * A thesaurus source: meanings (keys), each with the words (values) that share it. The source is
 * UTF-8 text, gzip-compressed or plain, one meaning a line: "meaning|word,word,...". Blank lines
 * and lines starting with '#' are skipped. Look-ups ignore case.
 */
public abstract class ThesaurusFile {

    private final Map<String, Set<String>> keysByValue = new HashMap<String, Set<String>>();
    private final Map<String, List<String>> valuesByKey = new HashMap<String, List<String>>();

    /**
     * The meanings that the word has, in the order of the source.
     */
    public Enumeration keysFor(final String word) {
        final Set<String> keys = keysByValue.get(fold(word));
        return Collections.enumeration(keys == null ? Collections.<String>emptySet() : keys);
    }

    /**
     * The words that share the meaning, or null when the source has no such meaning.
     */
    public Enumeration valuesFor(final String key) {
        final List<String> values = valuesByKey.get(fold(key));
        return values == null ? null : Collections.enumeration(values);
    }

    protected final void read(final InputStream stream) throws IOException {
        final InputStream in = new BufferedInputStream(stream);
        in.mark(2);
        final boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
        in.reset();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(gzip ? new GZIPInputStream(in) : in, "UTF-8"));
        String line;
        int number = 0;
        while((line = reader.readLine()) != null) {
            number++;
            line = line.trim();
            if(line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            final int bar = line.indexOf('|');
            if(bar <= 0) {
                throw new IOException("Thesaurus line " + number + " names no meaning");
            }
            final String key = line.substring(0, bar).trim();
            final List<String> values = new ArrayList<String>();
            for(final String part : line.substring(bar + 1).split(",")) {
                final String value = part.trim();
                if(value.length() > 0) {
                    values.add(value);
                    Set<String> keys = keysByValue.get(fold(value));
                    if(keys == null) {
                        keys = new LinkedHashSet<String>();
                        keysByValue.put(fold(value), keys);
                    }
                    keys.add(key);
                }
            }
            valuesByKey.put(fold(key), values);
        }
    }

    private static String fold(final String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ENGLISH);
    }
}
