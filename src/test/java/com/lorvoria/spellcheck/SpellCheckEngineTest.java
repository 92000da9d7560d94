/*
 * Builds a spell-check StringStore from text lexicons and user words, then checks which words it
 * accepts, the replacement fetch gives and the suggestions find lists. Lexicons come from inline
 * text through DictionaryReaders.tlxReader or from a zip through DictionaryLoader, and
 * SpellCheckFactory.create receives them with empty properties.
 */
package com.lorvoria.spellcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import com.wintertree.ssce.Lexicon;
import com.lorvoria.either.Option2;
import com.lorvoria.spellcheck.dictionary.DictionaryLoader;
import com.lorvoria.spellcheck.dictionary.DictionaryReaders;
import com.lorvoria.store.StringStore;

/**
 * The glue between the editor's spell checking and the engine: a text lexicon read by the
 * dictionary reader, the user's own words, and the engine's flags turned into known, replacement
 * and suggestions.
 */
public class SpellCheckEngineTest {

    /**
     * Reads the text as one lexicon, one word per line with an optional tab and replacement;
     * getBytes uses the platform charset, so only ASCII words give the same bytes everywhere.
     */
    private static StringStore engine(final String lexicon, final String... userWords) throws Exception {
        final Lexicon dictionary = DictionaryReaders.tlxReader.apply(new ByteArrayInputStream(lexicon.getBytes()));
        return SpellCheckFactory.create(Collections.singletonList(dictionary), new Properties(), Arrays.asList(userWords));
    }

    @Test
    public void knownWordsAndTheUsersWordsPassAndOthersFail() throws Exception {
        final StringStore store = engine("house\nhorse\nParis\n", "lorvoria");
        assertTrue(store.exists("house"));
        // A lower-case entry also accepts its capitalised form.
        assertTrue(store.exists("House"));
        assertTrue(store.exists("lorvoria"));
        assertFalse(store.exists("hause"));
        // Known only with a capital: not accepted, and no replacement is offered.
        assertFalse(store.exists("paris"));
        assertEquals(Option2.NONE, store.fetch("paris"));

        // After remove, the store accepts a word it rejected before.
        store.remove("hause");
        assertTrue(store.exists("hause"));
    }

    @Test
    public void replacementEntriesAndSuggestionsNearestFirst() throws Exception {
        // The line teh, tab, the makes the an entry's replacement for teh, yet teh itself is still
        // rejected.
        final StringStore store = engine("house\nhorse\nhouses\nteh\tthe\n");
        assertFalse(store.exists("teh"));
        assertEquals(Option2.some("the"), store.fetch("teh"));
        // A known word with no replacement entry gives NONE.
        assertEquals(Option2.NONE, store.fetch("house"));
        // Suggestions come nearest first: house is one inserted letter away from hous, so it leads
        // houses and horse.
        assertEquals(Arrays.asList("house", "houses", "horse"), store.find("hous"));
    }

    @Test
    public void aDictionaryJarLoadsItsTopLevelListsWithTheAutoCorrectListOnlyWhenAskedFor() throws Exception {
        // Writes two top-level lists and one in a subfolder; deleteOnExit removes the file when
        // the JVM exits.
        final File jar = File.createTempFile("dictionary", ".zip");
        jar.deleteOnExit();
        final ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
        for(final String[] entry : new String[][] {{"words.tlx", "house\n"}, {"correct.tlx", "teh\tthe\n"}, {"sub/more.tlx", "horse\n"}}) {
            zip.putNextEntry(new ZipEntry(entry[0]));
            zip.write(entry[1].getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.close();
        final ZipFile file = new ZipFile(jar);
        try {
            // Without the auto-correct flag one lexicon loads, with it two; sub/more.tlx is not
            // loaded, which is why horse is rejected below.
            final List<Lexicon> plain = DictionaryLoader.loadDictionaries(file, false, Charset.forName("UTF-8")).value();
            assertEquals(1, plain.size());
            final List<Lexicon> all = DictionaryLoader.loadDictionaries(file, true, Charset.forName("UTF-8")).value();
            assertEquals(2, all.size());
            final StringStore store = SpellCheckFactory.create(all, new Properties(), Collections.<String>emptyList());
            assertTrue(store.exists("house"));
            assertFalse(store.exists("horse"));
            assertEquals(Option2.some("the"), store.fetch("teh"));
        }
        finally {
            file.close();
        }
    }
}
