/*
 * Reads one named entry from a zip archive and parses its stream into a ThesaurusFile with the
 * supplied loader, logging success or failure under the entry name.
 */
package com.lorvoria.editlive.java2.editor.thesaurus;

import com.lorvoria.either.LoggedOptional;
import com.lorvoria.functional.function.Function;
import com.lorvoria.io.ZipLoader;
import com.store.table.ThesaurusFile;

import java.io.InputStream;
import java.util.zip.ZipFile;

final class ZipEntryLoader implements Function<ZipFile, LoggedOptional<ThesaurusFile>> {

  private ZipFile file;
  private String entryName;
  private Function<InputStream, LoggedOptional<ThesaurusFile>> loader;

  ZipEntryLoader(ZipFile file, String entryName, Function<InputStream, LoggedOptional<ThesaurusFile>> loader) {
    this.file = file;
    this.entryName = entryName;
    this.loader = loader;
  }

  /**
   * The ZipFile argument is ignored; the entry is always read from the archive given at
   * construction.
   */
  public LoggedOptional<ThesaurusFile> apply(ZipFile o) {
    ZipEntryLoader that = this;
    return ZipLoader.loadEntry(that.file, that.entryName).flatMap(that.loader).logResult("Loaded thesaurus from zip entry: " + that.entryName, "Could not load thesaurus from zip entry: " + that.entryName);
  }
}
