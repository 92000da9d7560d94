package com.lorvoria.editlive.java2.editor.spelling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wintertree.ssce.PropSpellingSession;
import com.wintertree.ssce.SpellingSession;
import com.wintertree.ssce.SuggestionSet;

import java.net.URL;

import org.junit.Test;

/**
 * The editor's spell checking with no dictionary jar configured: the dictionary shipped with the
 * editor is found and loaded into a session that accepts known words and suggests for typos.
 */
public class BundledDictionaryTest {

    @Test
    public void shippedDictionaryChecksAndSuggests() throws Exception {
        String location = SpellingLoader.bundledDictionaryLocation();
        assertNotNull("shipped dictionary folder", location);
        assertTrue(location, location.endsWith("/"));

        // The background checker's own load path, without an editor (no custom words).
        PropSpellingSession session = SpellingLoader.createSession(LorvoriaBackgroundChecker.class, new URL(location), null, true);
        assertNotNull("session from the shipped dictionary", session);

        StringBuffer other = new StringBuffer();
        assertEquals(SpellingSession.OK, session.check("document", other) & SpellingSession.MISSPELLED);
        assertEquals(SpellingSession.MISSPELLED, session.check("documnet", new StringBuffer()) & SpellingSession.MISSPELLED);

        SuggestionSet suggestions = new SuggestionSet(10);
        session.suggest("documnet", session.getMinSuggestDepth(), session.getComparator(), suggestions);
        boolean found = false;
        for (int i = 0; i < suggestions.size(); i++) {
            found |= "document".equals(suggestions.wordAt(i));
        }
        assertTrue("'document' suggested for 'documnet'", found);
    }
}
