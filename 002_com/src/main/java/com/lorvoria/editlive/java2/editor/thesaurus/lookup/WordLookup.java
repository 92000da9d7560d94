package com.lorvoria.editlive.java2.editor.thesaurus.lookup;

import com.lorvoria.editlive.java2.editor.thesaurus.ThesaurusDialog;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.functional.function.Function;
import com.store.table.KeyIndex;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

public final class WordLookup {

    /**
     * The message is resolved once, when the class loads.
     */
    public static final String noResultsMessage = Languages.getString(1448);
    public static List<Word> findWords(Word word) {
    if(word == null) {
      return Collections.emptyList();
    }
    // The flag is inverted. A found word is searched among keys, and a looked-up word among
    // values. Each result carries the inverted flag, so successive lookups alternate.
    final boolean isLookup = !word.isLookup();
    final String lookupWord = word.toString();
    // This requires the thesaurus singleton to be loaded already.
    final KeyIndex thesaurus = ThesaurusDialog.getInstance().getThesaurus();
    final Enumeration<?> keys;
    if (isLookup) {
      keys = thesaurus.findKeys(lookupWord);
    } else {
      keys = thesaurus.findValues(lookupWord);
    }
    final Function<Object, Word> fun = new Function<Object, Word>(){
      public Word apply(Object o) {
        return new Word(o.toString(), isLookup);
      }
    };
    final List<Word> words = concatenate(fun, keys);
    // An empty result becomes one placeholder word holding the no-results message, so callers
    // always get at least one entry.
    if (words.isEmpty()) {
        return Collections.singletonList(new Word(noResultsMessage, false));
    } else {
      return words;
    }
  }

  /**
   * Collects the mapped search results into an unmodifiable list.
   *
   * @param fun the mapping applied to each search result.
   * @param enumeration the enumeration of search results to collate.
   * @return an unmodifiable list of the mapped search results.
   */
  private static <A> List<A> concatenate(Function<Object, A> fun, Enumeration<?> enumeration) {
    final List<A> meanings = new LinkedList<A>();
    while (enumeration.hasMoreElements()) {
      meanings.add(fun.apply(enumeration.nextElement()));
    }
    return Collections.unmodifiableList(meanings);
  }
}
