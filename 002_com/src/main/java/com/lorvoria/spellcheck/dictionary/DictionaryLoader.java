/*
 * Builds the lexicon list from a dictionary zip. Every entry goes through EntryParser and entries
 * that yield none are dropped. The rest are sorted, their messages are combined into one
 * LoggedValue, and each PrioritizedDictionary is reduced to its Lexicon. An IOException returns an
 * empty list whose message is the stack trace, and the static block calls i.a() on class
 * initialisation.
 */
package com.lorvoria.spellcheck.dictionary;

import com.wintertree.ssce.Lexicon;
import com.a.a.i;
import com.lorvoria.either.LoggedValue;
import com.lorvoria.either.Option2;
import com.lorvoria.dump.Dumper;
import com.lorvoria.core.function.ThrowingBiFunction;
import com.lorvoria.fp.function.ThrowingFunction;
import com.lorvoria.fn.OptionLists;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads dictionary files packaged as zip files, ordered by their priority.
 */
public final class DictionaryLoader {

  static {
    i.a();
  }

  public static LoggedValue<List<Lexicon>> loadDictionaries(ZipFile dictionaryFile, boolean keepSpecialFiles, Charset defaultCharset) {
    try {
      // The values sorted here are PrioritizedDictionary objects, whose compareTo puts exclude.tlx
      // first, correct.tlx next and every other name after.
      return
              LoggedValue.applyTo(PrioritizedDictionary.dictionaryExtractor,
                      LoggedValue.<PrioritizedDictionary>sequence(
                              LoggedValue.sortByValue(
                                      OptionLists.presentList(
                                              tryLoad(
                                                      dictionaryFile,
                                                      new EntryParser(keepSpecialFiles, defaultCharset))))));
    } catch (IOException e) {
      return LoggedValue.ofMessage(Collections.<Lexicon>emptyList(), Dumper.stackTraceOf(e));
    }
  }

  private static List<Option2<LoggedValue<PrioritizedDictionary>>> tryLoad(ZipFile dictionaryFile,
      ThrowingBiFunction<ZipFile, ZipEntry, Option2<LoggedValue<PrioritizedDictionary>>> parser) throws IOException {
    final List<Option2<LoggedValue<PrioritizedDictionary>>> results = new LinkedList<Option2<LoggedValue<PrioritizedDictionary>>>();
    // An IOException from the parser on any entry ends the loop and reaches the catch above, so no
    // dictionaries are returned at all.
    for (ZipEntry entry : Collections.list(dictionaryFile.entries())) {
      results.add(parser.apply(dictionaryFile, entry));
    }
    return results;
  }

  static Option2<Lexicon> parseStream(InputStream entryStream, ThrowingFunction<InputStream, Lexicon, Exception> reader) {
    try {
      // Any exception from the reader, not only I/O, becomes none, so an unreadable entry is
      // skipped with no message.
      return Option2.<Lexicon>some(reader.apply(new BufferedInputStream(entryStream)));
    } catch (Exception e) {
      return Option2.none();
    }
  }
}
