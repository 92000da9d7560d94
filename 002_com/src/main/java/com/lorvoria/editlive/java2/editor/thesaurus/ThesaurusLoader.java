/*
 * Builds a KeyIndex from a thesaurus zip archive through a chain of LoggedOptional steps: a
 * validation step runs first, then the zip is opened, two named entries are each read into a
 * ThesaurusFile, the accumulated result is wrapped in a new KeyIndex, and the outcome is logged at
 * debug level. Every step turns a thrown exception into a failure value, so the first failure
 * skips all later steps and ends in the "Unable to intialise Thesaurus." failure instead of an
 * exception.
 */
package com.lorvoria.editlive.java2.editor.thesaurus;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.LogWrappers;
import com.lorvoria.fn.Combinators;
import com.lorvoria.either.LoggedOptional;
import com.lorvoria.either.Option2;
import com.lorvoria.either.Unit;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.io.StreamLoader;
import com.lorvoria.io.ZipLoader;
import com.store.table.KeyIndex;
import com.store.table.ThesaurusFile;
import com.store.table.ThesaurusFileOpener;
import com.store.table.ThesaurusStreamReader;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipFile;

public final class ThesaurusLoader {

  private static final Log log = LogFactory.getLog(ThesaurusLoader.class);

  /**
   * Any exception from the call below becomes a failure, which stops the chain before the zip
   * archive is ever opened.
   */
  private static final Function<Unit, LoggedOptional<Unit>> thesaurusValidator = new Function<Unit, LoggedOptional<Unit>>() {
    public LoggedOptional<Unit> apply(Unit unit) {
      try {
        // probe the thesaurus index so that any failure surfaces here
        KeyIndex.putCount(new Integer(1), new Integer(-1080405415));
      } catch (Exception e) {
        return LoggedOptional.failure(e);
      }
      return LoggedOptional.of(unit);
    }
  };

  /**
   * Opens a thesaurus that is already on disk by its absolute path; it is used for the entry that
   * is first turned into a File.
   */
  private static final Function<File, LoggedOptional<ThesaurusFile>> fileOpener = new Function<File, LoggedOptional<ThesaurusFile>>() {
    public LoggedOptional<ThesaurusFile> apply(File file) {
      try {
        return LoggedOptional.<ThesaurusFile>of(new ThesaurusFileOpener(file.getAbsolutePath()));
      } catch (Exception e) {
        return LoggedOptional.<ThesaurusFile>failure(e);
      }
    }
  };

  /**
   * Wraps the ThesaurusFile produced by the entry loaders as the only source of a new KeyIndex,
   * which becomes the final result.
   */
  private static final Function<ThesaurusFile, LoggedOptional<KeyIndex>> thesaurusConverter = new Function<ThesaurusFile, LoggedOptional<KeyIndex>>() {
    public LoggedOptional<KeyIndex> apply(ThesaurusFile file) {
      try {
        KeyIndex index = new KeyIndex();
        index.setSources(new ThesaurusFile[]{ file });
        return LoggedOptional.of(index);
      } catch (Exception e) {
        return LoggedOptional.failure(e);
      }
    }
  };

  private ThesaurusLoader() {}

  /**
   * Loads the thesaurus index from the given thesaurus zip file.
   *
   * @param thesaurusZip - The thesaurus from which to initialise the Thesaurus.
   * @return the loaded thesaurus index, if it could be loaded.
   */
  public static Option2<KeyIndex> loadThesaurus(final File thesaurusZip) {
    return LogWrappers.logDebug(LoggedOptional.start("Initializing thesaurus from file: " + thesaurusZip)
    .flatMap(thesaurusValidator)
    .flatMapSupplied(new Supplier<LoggedOptional<KeyIndex>>() {
      public LoggedOptional<KeyIndex> get() {
        return ZipLoader.load(thesaurusZip, new Function<ZipFile, LoggedOptional<KeyIndex>>() {
          public LoggedOptional<KeyIndex> apply(final ZipFile zipFile) {
            // The two entries are read differently: "thesaurus.cth" is parsed straight from its
            // stream, while "thesaurus.tth" is first loaded into a File by StreamLoader and then
            // opened by path.
            return Combinators.<ZipFile, ThesaurusFile>accumulate(
                new ZipEntryLoader(zipFile, "thesaurus.cth", new Function<InputStream, LoggedOptional<ThesaurusFile>>() {
                  public LoggedOptional<ThesaurusFile> apply(InputStream inputStream) {
                    try {
                      return LoggedOptional.<ThesaurusFile>of(new ThesaurusStreamReader(inputStream));
                    } catch (Exception e) {
                      return LoggedOptional.<ThesaurusFile>failure(e);
                    }
                  }
                }),
                new ZipEntryLoader(zipFile, "thesaurus.tth", new Function<InputStream, LoggedOptional<ThesaurusFile>>() {
                  public LoggedOptional<ThesaurusFile> apply(InputStream inputStream) {
                    return StreamLoader.load(inputStream).flatMap(fileOpener);
                  }
                })
            ).apply(zipFile).flatMap(thesaurusConverter);
          }
        });
      }
    }).orFail("Unable to intialise Thesaurus."), log);
  }
}
