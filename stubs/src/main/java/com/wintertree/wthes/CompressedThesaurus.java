/*
 * Stand-in for the thesaurus engine (commercial, not served): a thesaurus read from UTF-8 text,
 * gzip-compressed or plain, one category a line: "name|word,word,...". Lines starting with '#' are
 * comments.
 */
package com.wintertree.wthes;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class CompressedThesaurus extends Thesaurus {

    public CompressedThesaurus(InputStream in) throws IOException, FileFormatException {
        in = new BufferedInputStream(in);
        in.mark(2);
        boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
        in.reset();
        BufferedReader reader = new BufferedReader(new InputStreamReader(gzip ? new GZIPInputStream(in) : in, "UTF-8"));
        String line;
        int number = 0;
        while ((line = reader.readLine()) != null) {
            number++;
            line = line.trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            int bar = line.indexOf('|');
            if (bar <= 0) {
                throw new FileFormatException("Line " + number + " has no category name");
            }
            List words = new ArrayList();
            String[] parts = line.substring(bar + 1).split(",");
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].trim().length() > 0) {
                    words.add(parts[i].trim());
                }
            }
            addCategory(line.substring(0, bar).trim(), words);
        }
    }
}
