/*
 * Finds the dictionary folder shipped with the editor through SpellingLoader and opens a spelling
 * session on it. The first test checks a known word, a misspelling and the suggestions for it. The
 * second test copies the word list into a temporary folder whose name contains a space and loads
 * it from there.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wintertree.ssce.PropSpellingSession;
import com.wintertree.ssce.SpellingSession;
import com.wintertree.ssce.SuggestionSet;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The editor's spell checking with no dictionary jar configured: the dictionary shipped with the
 * editor is found and loaded into a session that accepts known words and suggests for typos.
 */
public class BundledDictionaryTest {

    /**
     * Gives each test its own folder, which is removed afterwards.
     */
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void shippedDictionaryChecksAndSuggests() throws Exception {
        // The location must end in "/" because file names such as en_us.tlx are appended to it
        // directly.
        String location = SpellingLoader.bundledDictionaryLocation();
        assertNotNull("shipped dictionary folder", location);
        assertTrue(location, location.endsWith("/"));

        // The background checker's own load path, without an editor (no custom words).
        PropSpellingSession session = SpellingLoader.createSession(LorvoriaBackgroundChecker.class, new URL(location), null, true);
        assertNotNull("session from the shipped dictionary", session);

        // check returns flags, so only the MISSPELLED bit is kept. For the known word the masked
        // result must equal OK, and for "documnet" it must equal MISSPELLED.
        assertEquals(SpellingSession.OK, session.check("document", new StringBuffer()) & SpellingSession.MISSPELLED);
        assertEquals(SpellingSession.MISSPELLED, session.check("documnet", new StringBuffer()) & SpellingSession.MISSPELLED);

        // Room for up to ten suggestions; the loop accepts "document" at any position among those
        // found.
        SuggestionSet suggestions = new SuggestionSet(10);
        session.suggest("documnet", session.getMinSuggestDepth(), session.getComparator(), suggestions);
        boolean found = false;
        for (int i = 0; i < suggestions.size(); i++) {
            found |= "document".equals(suggestions.wordAt(i));
        }
        assertTrue("'document' suggested for 'documnet'", found);
    }

    @Test
    public void aDictionaryFolderWithASpaceInItsPathIsLoaded() throws Exception {
        File folder = temp.newFolder("my dictionaries");
        // The word list is read from the shipped folder's URL and copied under the same file name.
        InputStream words = new URL(SpellingLoader.bundledDictionaryLocation() + "en_us.tlx").openStream();
        Files.copy(words, new File(folder, "en_us.tlx").toPath());
        words.close();

        // File.toURI encodes the space in "my dictionaries" as %20 in the URL the loader receives.
        PropSpellingSession session = SpellingLoader.createSession(LorvoriaBackgroundChecker.class, folder.toURI().toURL(), null, true);
        assertNotNull("session from " + folder, session);
        assertEquals(SpellingSession.OK, session.check("document", new StringBuffer()) & SpellingSession.MISSPELLED);
    }
}
