package com.lorvoria.editlive.java2.editor.thesaurus;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.download.DownloadCache;
import com.lorvoria.editlive.java2.editor.selection.CaretWordEnd;
import com.lorvoria.editlive.java2.editor.selection.CaretWordStart;
import com.lorvoria.editlive.java2.editor.selection.SelectWordAction;
import com.lorvoria.editlive.java2.editor.thesaurus.lookup.Word;
import com.lorvoria.editlive.java2.editor.thesaurus.ui.view.ThesaurusWindow;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.functional.function.Consumer;
import com.lorvoria.functional.function.Function;
import com.store.table.KeyIndex;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;

/**
 * Holds the single loaded thesaurus and drives its download, lazy loading and the dialog shown
 * over the editor pane.
 */
public class ThesaurusDialog {

  private static final Log log = LogFactory.getLog(ThesaurusDialog.class);

  /**
   * Singleton instance of the thesaurus
   */
  private static ThesaurusDialog instance;

  private static final Function<KeyIndex, ThesaurusDialog> factory = new Function<KeyIndex, ThesaurusDialog>() {
    public ThesaurusDialog apply(KeyIndex thesaurus) {
      return new ThesaurusDialog(thesaurus);
    }
  };
  
  /**
   * Marshalled Thesaurus file
   */
  private final KeyIndex thesaurus;

  private static final ThesaurusDownloadListener listener = new ThesaurusDownloadListener();

  private static File cachedFile;

  /**
   * This class should only be instantiated through the {@link #getInstance} method.
   *
   * @param thesaurus marshalled thesaurus file
   */
  protected ThesaurusDialog(KeyIndex thesaurus) {
    this.thesaurus = thesaurus;
  }

  /**
   * Returns instance of the Thesaurus.
   *
   * @return thesaurus dialog singleton.
   */
  public static ThesaurusDialog getInstance() {
    // Builds the singleton lazily from the last downloaded or preloaded file. The file is cleared
    // even if loading fails, so a failed load is not retried until a new download or preload sets
    // it again.
    if (instance == null && cachedFile != null) {
      ThesaurusLoader.loadThesaurus(cachedFile).map(factory).runSome(new Consumer<ThesaurusDialog>() {
        public void perform(ThesaurusDialog t) {
          instance = t;
        }
      });
      cachedFile = null;
    }
    return instance;
  }
  
  /**
   * Returns null when no thesaurus URL can be built from the config; that failure is logged. The
   * shared listener is attached on every call.
   */
  private static synchronized DownloadCache loadThesaurus(EditorCommandHandler ech) {
    URL url = ech.getConfig().thesaurusURL(ech.getDownloadURL(), Languages.getLocale()).lift(CollectionLogActions.debugEach(log)).orValue((URL)null);
    if (url == null) {
      return null;
    } else {
      final DownloadCache downloader = DownloadCache.get(url);
      downloader.addListener(listener);
      return downloader;
    }    
  }

  /**
   * Shows the thesaurus dialog to the user.
   *
   * @return the showing dialog or null if the thesaurus was not available.
   */
  public static ThesaurusWindow showDialog(EditorCommandHandler ech, EditorPane pane) {
    log.debug("Showing Thesaurus Dialog");

    DownloadCache downloader = loadThesaurus(ech);
    if (downloader == null) {
      log.error("No thesaurus available, has the download URL been specified in the config file incorrectly or are the thesaurus files missing?");
      return null;
    }

    // check if dialog has already been initialised before
    final ThesaurusDialog ad = getInstance();
    if (ad == null) {
      log.debug("Dialog has not been initialised, downloading jar");

      // The download is started here, then awaited below; the listener sets cachedFile when it
      // finishes.
      downloadThesaurusJar(ech);

      // If the wait ends early, the listener keeps the pane so it can tell the user once the
      // thesaurus is ready, and no window is shown now.
      if (!downloader.awaitDownload(pane)) {
        listener.init(pane, EditorCommandHandler.getProductName());
        return null;
      }

      // check jar was successfully loaded
      if (getInstance() == null) {
        log.error("Unable to download jar");
        JOptionPane.showMessageDialog(pane,
            Languages.getString(1442),
            EditorCommandHandler.getProductName(),
            JOptionPane.ERROR_MESSAGE);
        return null;
      } else {
        log.debug("Download successful, showing dialog");
      }
    }

    // Select the word
    SelectWordAction selectItem = new SelectWordAction();
    ActionEvent ae = new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "selectwordaction");
    selectItem.actionPerformed(ae);

    ThesaurusReplacer thesaurusReplacer = new ThesaurusReplacer(pane);
    return ThesaurusWindow.create(ech.getEPane(), pane.getSelectedText(), thesaurusReplacer, pane);
  }

  /**
   * Returns thesaurus object associated with this thesaurus dialog.
   *
   * @return Marshalled thesaurus associated with this dialog
   */
  public final KeyIndex getThesaurus() {
    return thesaurus;
  }

  private static void downloadThesaurusJar(EditorCommandHandler ech) {
    final DownloadCache cache = loadThesaurus(ech);
    if (cache != null) {
      cache.download();
    }
  }

  /**
   * With preload configured the download starts at once. Otherwise only an already downloaded file
   * is picked up, so the first getInstance can load it without downloading.
   */
  public static void preloadThesaurus(EditorCommandHandler ech) {
    if (ech.getConfig().configThesaurusPreload()) {
      log.debug("Preloading Thesaurus");    
      downloadThesaurusJar(ech);    
      return;
    }
    final DownloadCache cache = loadThesaurus(ech);
    if (cache != null
        && cache.isReady()
        ) {
      log.debug("Found cached Thesaurus, initialising");
      cachedFile = cache.getFile();
    }
  }  

  /**
   * One shared listener serves every download. The parent is cleared once the message is shown, so
   * each init produces at most one message.
   */
  static final class ThesaurusDownloadListener
      implements DownloadCache.DownloadListener {

    private Component parent;

    private String title;

    private ThesaurusDownloadListener() {
    }

    public final void init(Component parent, String title) {
      this.parent = parent;
      this.title = title;
    }

    @Override
    public final void onDownloadFinished(DownloadCache loader, boolean success) {
      if (success) {
        // The file is stored before getInstance so that this call builds the instance from the new
        // download.
        cachedFile = loader.getFile();
        if (getInstance() != null && parent != null) {
          JOptionPane.showMessageDialog(parent,
              Languages.getString(1443),
              title,
              JOptionPane.INFORMATION_MESSAGE);
          parent = null;
        }
      }
    }
  }

  /**
   * Returns a list of words which appear similar in meaning to the word which appears to be at the
   * current carent position..
   *
   * @param pane the <code>EditorPane</code> to lookup.
   *
   * @return a list of words which appear similar in meaning to the word which appears to be at the
   * current carent position.
   */
  public final Iterator<String> lookup(EditorPane pane) {
    return lookupWords(pane, thesaurus);
  }

  /**
   * Returns a list of words which appear similar in meaning to the word which appears to be at the
   * current carent position.
   *
   * @param pane the <code>EditorPane</code> to lookup.
   * @param thesaurus  Marshalled thesaurus file
   * @return a list of words which appear similar in meaning to the word which appears to be at the
   * current carent position.
   */
  private static Iterator<String> lookupWords(EditorPane pane, KeyIndex thesaurus) {
    try {
      int wordStart = CaretWordStart.wordStart(pane, pane.getCaretPosition());
      int wordEnd = CaretWordEnd.wordEnd(pane, pane.getCaretPosition());
      String lookupWord = pane.getDocument().getText(wordStart, wordEnd - wordStart);

      log.debug("Looking up: " + lookupWord);


      // Return null if no word found.
      if(lookupWord == null){
        log.debug("No word found to lookup.");
        return null;  // null indicates to calling methods that no word selected.
      }

      // lookup the given word in the thesaurus
      Enumeration<?> e = thesaurus.findKeys(lookupWord);

      Set<String> wordList = new TreeSet<String>();

      // If only one key matches, its values (the synonyms) are returned. If several match, the
      // keys themselves are listed with any "(sense)" part stripped. The TreeSet sorts them and
      // drops duplicates.
      while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        if (wordList.isEmpty() && !e.hasMoreElements()) {
          Enumeration<?> t = thesaurus.findValues(key);
          while (t.hasMoreElements()) {
            wordList.add((String) t.nextElement());
          }
        } else {
          wordList.add(new Word(key, true).getWord());
        }
      }

       // remove this word from the list of words since no point having it listed
      wordList.remove(lookupWord);



      return wordList.iterator();
    } catch (BadLocationException ex) {
      log.debug("No valid words at the current caret position.", ex);
    }
    // Null is also returned when the caret position gives no valid text range.
    return null;
  }

}
