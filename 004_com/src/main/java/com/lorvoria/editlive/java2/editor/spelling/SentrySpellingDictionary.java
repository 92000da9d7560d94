package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.wintertree.ssce.LexiconUpdateException;
import com.wintertree.ssce.PropSpellingSession;

/**
 * Adapts a sentry spelling session to a SpellingDictionary. Sentry's check method requires a
 * StringBuffer to get the auto corrections; getAutoCorrectWord exposes that value.
 */
public class SentrySpellingDictionary implements SpellingDictionary {

    private static final Log _log = LogFactory.getLog (SentrySpellingDictionary.class);
	
    private int _result;
	private final PropSpellingSession _sentrySession;
	private final StringBuffer _autoCorrectWord;
	
	public SentrySpellingDictionary (final PropSpellingSession sentrySession) {
		_sentrySession = sentrySession;
		_autoCorrectWord = new StringBuffer();
	}
	
	/**
	 * Use to check if this word is spelled correctly
	 * 
	 * @param wordToCheck
	 * @return true if no errors
	 */
	public boolean check (final String wordToCheck) {
        // Cleared before each check so a suggestion for an earlier word is not returned for this
        // one.
        _autoCorrectWord.setLength (0);
        _result = _sentrySession.check (wordToCheck, _autoCorrectWord);
		// A word is correct only when bits 1, 2 and 16 are all clear; other bits do not fail it. A
		// result of 4 gives true, 18 gives false.
		return !checkIfKeyIsTrue (_result, 1) && !checkIfKeyIsTrue (_result, 2)
		&& !checkIfKeyIsTrue (_result, 16);
	}
	
	/**
	 * Use to check if this result has the given key turned on. 
	 *  
	 * @param result A result returned from via getResult ()
	 * @param key A particular result flag
	 * @return If the key is set in the result
	 */
	private boolean checkIfKeyIsTrue (final int result, final int key) {
        // Key should be a single bit: a result of 6 with key 2 gives true, with key 1 false.
        return (result & key) != 0;
	}
	
    public boolean isSplittingHyphonatedWords () {
        return _sentrySession.getOption (4096);
    }

	/**
	 * Use to get back all the errors of a particular checked word. All results are stored as bits in a
	 * 32 bit integer.
	 * 
	 * @return all the errors for the last checked word as a 32 bit integer
	 */
	public int getResult () {
		return _result;
	}

	/**
	 * Use to get back the best suggestion for replacement. This is only valid if the word
	 * is considered incorrect. Call this once at the end of a check session and 
	 * keep it's value from then if you wish to keep the text suggested.
	 * 
	 * @return the best guess or replacement word 
	 */
	public String getAutoCorrectWord () {
		// Returns a new String, so later checks do not alter a value already handed out.
		return _autoCorrectWord.toString();
	}

	/**
	 * Adds a word to the session's temporary lexicon so that it is ignored.
	 * @param word to ignore
	 */
	public void ignoreAll (String word) {
		try
		{
			SpellingLoader.getTempLex(_sentrySession).addWord (word);
		}
		catch (LexiconUpdateException e)
		{
			// A failed lexicon update is logged and not passed to the caller.
			_log.error ("Failed to ignore word: " + word, e);
		}
	} 

}
