/*
 * Adapts the checker object to the StringStore interface. create puts one MemTextLexicon, filled
 * from the initial words, after the caller's lexicons and hands all of them to the checker. That
 * same MemTextLexicon is kept as a field, so remove adds a word to it rather than deleting
 * anything. exists and fetch read flag bits from the checker's integer results through BitTests.
 */
package com.lorvoria.spellcheck;

import com.wintertree.ssce.Lexicon;
import com.wintertree.ssce.MemTextLexicon;
import com.a.a.l;
import com.a.a.q;
import com.lorvoria.either.Option2;
import com.lorvoria.fn.Lists;
import com.lorvoria.spellcheck.dictionary.DictionaryPopulator;
import com.lorvoria.spellcheck.flags.BitTests;
import com.lorvoria.store.StringStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Wraps up the spell check library into a StringStore.
 */
public final class SpellCheckEngine implements StringStore {

  private final MemTextLexicon userDictionary;
  private final l checker;

  private SpellCheckEngine(l spellCheckEngine, MemTextLexicon populatedDictionary) {
    checker = spellCheckEngine;
    userDictionary = populatedDictionary;
  }


  public static StringStore create(List<Lexicon> dictionaries, Properties options, Collection<String> initialUserDictionary) {
    final l spellCheckEngine = new l(options);
    final MemTextLexicon populatedDictionary = new MemTextLexicon();
    DictionaryPopulator.populate(populatedDictionary, initialUserDictionary);
    
    // The same MemTextLexicon instance is kept in the engine, so later remove calls add to it.
    final List<Lexicon> allDictionaries = Lists.append(dictionaries, populatedDictionary);
    spellCheckEngine.a(allDictionaries.toArray(new Lexicon[allDictionaries.size()]));
    return new SpellCheckEngine(spellCheckEngine, populatedDictionary);
  }

  public List<String> find(String word) {
    final q searchResults = new q();
    checker.a(word, checker.a_5(), checker.a(), searchResults);

    // The same bound value both sizes the list and limits the copy loop.
    final List<String> results = new ArrayList<String>(searchResults.a());
    for (int i = 0; i < searchResults.a(); i++) {
      results.add(searchResults.a_6(i));
    }
    return results;
  }

  public void remove(String word) {
    DictionaryPopulator.populate(userDictionary, Collections.singleton(word));
  }

  public boolean exists(String word) {
    final int matchResult = checker.a(word);
    // Any of bits 1, 2 or 16 makes the word absent: a result of 0 gives true, while 18 (16 plus 2)
    // gives false.
    return !BitTests.hasBit1(matchResult) && !BitTests.hasBit2(matchResult) && !BitTests.hasBit16(matchResult);
  }

  public Option2<String> fetch(String word) {
    final StringBuffer replaceWithWord = new StringBuffer();
    final int matchResult = checker.a(word, replaceWithWord);
    // Only bits 1 and 2 count here, so a result carrying bit 16 alone yields none instead of a
    // replacement.
    final boolean isMisspelled = BitTests.hasBit1(matchResult) || BitTests.hasBit2(matchResult);

    return isMisspelled ? Option2.some(replaceWithWord.toString()) : Option2.NONE;
  }
}
