/*
 * Decides for each zip entry whether to load it and how. Names with a directory part are skipped,
 * and correct.tlx is read only when keepSpecialFiles is set. Every other name is read according to
 * its extension, and a loaded lexicon is tagged with its entry name through
 * DictionaryLoadFunction.
 */
package com.lorvoria.spellcheck.dictionary;

import com.wintertree.ssce.Lexicon;
import com.lorvoria.either.LoggedValue;
import com.lorvoria.either.Option2;
import com.lorvoria.core.function.ThrowingBiFunction;
import com.lorvoria.io.StreamLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class EntryParser implements ThrowingBiFunction<ZipFile, ZipEntry, Option2<LoggedValue<PrioritizedDictionary>>> {
  private boolean keepSpecialFiles;

  private Charset charset;

  EntryParser(boolean keepSpecialFiles, Charset charset) {
    this.keepSpecialFiles = keepSpecialFiles;
    this.charset = charset;
  }

  public Option2<LoggedValue<PrioritizedDictionary>> apply(ZipFile dictionary, ZipEntry entry) throws IOException {
    final String fileName = entry.getName();

    // If the entry has a different directory in it, it's not a dictionary for us.
    final int indexOfDirectorySeparator = fileName.indexOf('/');
    // For example, "en/main.clx" gives none, "Correct.tlx" gives none unless keepSpecialFiles is
    // true, and "exclude.tlx" is read like any normal file.
    final Option2<Lexicon> parsedDictionary =
            indexOfDirectorySeparator >= 0 ?
              Option2.<Lexicon>none() :
              ListType2.fromFileName(fileName) == ListType2.AUTO_CORRECT ?
                keepSpecialFiles ?
                  readEntry(dictionary, entry, fileName, charset) :
                  Option2.<Lexicon>none() :
                readEntry(dictionary, entry, fileName, charset);

    return parsedDictionary.flatMap(new DictionaryLoadFunction(fileName));
  }

    private static Option2<Lexicon> readEntry(ZipFile containingFile, ZipEntry theEntry, String fileName, Charset defaultCharset) throws IOException {
    // Try-with-resources closes the entry stream after the reader is done, including when parsing
    // fails.
    try (final InputStream entryStream = containingFile.getInputStream(theEntry)) {

    if (fileName.endsWith("clx")) {
      return DictionaryLoader.parseStream(entryStream, DictionaryReaders.clxReader);
    } else if (fileName.endsWith("tlx")) {
        final Charset platformEncoding = Charset.defaultCharset();
        // Text dictionaries are decoded with the supplied charset and then re-encoded in the
        // platform default, so the bytes the text reader sees are in that default whatever the
        // file's own encoding.
        final String streamAsString = StreamLoader.load(entryStream, defaultCharset);
        return DictionaryLoader.parseStream(new ByteArrayInputStream(streamAsString.getBytes(platformEncoding.name())), DictionaryReaders.tlxReader);
    } else {
      return Option2.none();
    }
    }
  }
}
