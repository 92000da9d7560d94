/*
 * Builds one-entry zips on disk and loads them with ThesaurusLoader.loadThesaurus, whose Option2
 * holds a KeyIndex when a thesaurus entry was found. Each text line is a meaning, a bar and its
 * words separated by commas; findKeys goes from a word to its meanings and findValues from a
 * meaning to its words.
 */
package com.store.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import com.lorvoria.editlive.java2.editor.thesaurus.ThesaurusLoader;
import com.lorvoria.either.Option2;

/**
 * The thesaurus is read from a zip holding thesaurus.cth (or, failing that, thesaurus.tth): a word
 * gives its meanings, and a meaning gives its words.
 */
public class ThesaurusLoadingTest {

    /**
     * Writes the text as UTF-8 under the given entry name into a temporary zip removed when the
     * JVM exits.
     */
    private static File zip(final String entry, final String text) throws Exception {
        final File file = File.createTempFile("thesaurus", ".zip");
        file.deleteOnExit();
        final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        out.putNextEntry(new ZipEntry(entry));
        out.write(text.getBytes("UTF-8"));
        out.closeEntry();
        out.close();
        return file;
    }

    /**
     * Treats a null enumeration as empty, so a word without meanings compares equal to an empty
     * list either way.
     */
    private static List<Object> list(final Enumeration e) {
        return e == null ? Collections.emptyList() : Collections.list(e);
    }

    @Test
    public void wordsLeadToTheirMeaningsAndMeaningsToTheirWords() throws Exception {
        final Option2<KeyIndex> loaded = ThesaurusLoader.loadThesaurus(zip("thesaurus.cth",
            "# sample\nof great size|big,large,huge\nimportant|big,major\n"));
        assertTrue(loaded.isSome());
        final KeyIndex index = loaded.someOrDie();
        // Big finds the stored big regardless of case, the meanings come back in file order, and
        // the # line adds none.
        assertEquals(Arrays.<Object>asList("of great size", "important"), list(index.findKeys("Big")));
        assertEquals(Arrays.<Object>asList("big", "large", "huge"), list(index.findValues("of great size")));
        assertEquals(Collections.emptyList(), list(index.findKeys("small")));
    }

    @Test
    public void theFileEntryIsUsedWhenTheStreamEntryIsMissingAndAnEmptyZipGivesNothing() throws Exception {
        final Option2<KeyIndex> fromFile = ThesaurusLoader.loadThesaurus(zip("thesaurus.tth", "fast|quick,rapid\n"));
        assertEquals(Arrays.<Object>asList("fast"), list(fromFile.someOrDie().findKeys("rapid")));

        // A zip with neither thesaurus entry gives no index.
        assertFalse(ThesaurusLoader.loadThesaurus(zip("other.txt", "x")).isSome());
    }
}
