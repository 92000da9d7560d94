/*
 * Loads a thesaurus from a "thesaurus.cth" entry inside a jar and uses it to look up words for the
 * editor. A CachingFileDownloader fetches the jar from a URL chosen from config, locale or a
 * bundled resource. The shared download listener records the local file in a static field, and
 * getInstance parses that file into the singleton on its next call. showDialog makes sure the
 * thesaurus is loaded, selects the word at the caret, opens a ThesaurusDialogModel and writes the
 * chosen word back into the pane on OK. lookupWord feeds the dialog's lazily filled tree, and
 * getSynonyms gives a flat sorted list.
 */
package com.lorvoria.editlive.java2.editor.thesaurus;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.HTMLPane;
import com.lorvoria.editlive.java2.editor.cache.CachingFileDownloader;
import com.lorvoria.editlive.java2.editor.editorActions.BeginWordAction;
import com.lorvoria.editlive.java2.editor.editorActions.EndWordAction;
import com.lorvoria.editlive.java2.editor.editorActions.SelectWordAction;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.LocaleUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.wintertree.wthes.CompressedThesaurus;
import com.wintertree.wthes.FileFormatException;
import com.wintertree.wthes.LicenseKey;
import com.wintertree.wthes.Thesaurus;
import com.wintertree.wthes.ThesaurusSession;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;

public class EThesaurus
{
   private static final Log log = LogFactory.getLog(EThesaurus.class);

   /**
    * Singleton, set by doInitializationFromZipFile or setInstance; it stays null until a jar has
    * been parsed successfully.
    */
   private static EThesaurus _objInstance;
   /**
    * Holds a single CompressedThesaurus; only the stream constructor assigns it.
    */
   private ThesaurusSession _thesaurusSession;

   /**
    * Shared by every downloader that getThesaurusDownloader hands out, so any successful download
    * ends up in initialiseThesaurusFromZip.
    */
   private static final ThesaurusDownloadListener _downloadListener = new ThesaurusDownloadListener();

   /**
    * Local jar waiting to be parsed: initialiseThesaurusFromZip sets it, and
    * doInitializationFromZipFile consumes it and resets it to null.
    */
   private static File _zipFile;

   protected EThesaurus()
   {
   }

   private EThesaurus(InputStream in) throws IOException, FileFormatException
   {
      // licence key placeholder
      LicenseKey.setKey(0x00000000);

      final CompressedThesaurus mainThes = new CompressedThesaurus(in);
      final Thesaurus[] thesauri = new Thesaurus[1];
      thesauri[0] = mainThes;
      _thesaurusSession = new ThesaurusSession();
      _thesaurusSession.setThesauri(thesauri);
   }

   /**
    * Parses lazily: the zip is read only when no instance exists yet and a jar is pending;
    * otherwise the current instance is returned, which may still be null.
    */
   public static EThesaurus getInstance()
   {
      if (_objInstance == null && _zipFile != null)
      {
          doInitializationFromZipFile();
      }
      return _objInstance;
   }

   /**
    * Returns null when the URL is malformed or no URL can be resolved, and callers treat that as
    * "no thesaurus available".
    */
   public static synchronized CachingFileDownloader getThesaurusDownloader(EditorCommandHandler edCommand)
   {
      final URL url;
      try
      {
         url = getThesaurusURL(edCommand);
      } catch (MalformedURLException e)
      {
         log.error("Unable to initialise thesaurus downloader.", e);
         return null;
      }
      if (url != null)
      {
         final CachingFileDownloader thesDownloader = CachingFileDownloader.getDownloaderForURL(url);
         thesDownloader.addDownloadListener (_downloadListener);
         return thesDownloader;
      } else
      {
         return null;
      }
   }

   /**
    * A non-empty "thesaurus.jar" config item takes precedence and is resolved against the page
    * URL. Otherwise the jar is chosen by locale relative to the download URL. When neither applies
    * the thesaurus jar shipped with the editor is used (null if it is missing).
    */
   private static URL getThesaurusURL(EditorCommandHandler edCommand) throws MalformedURLException
   {
      URL url = null;
      final String configUrl = edCommand.getConfig().getItem("thesaurus.jar");
      if (configUrl != null && configUrl.length() != 0)
      {
         // The config value is combined with the page URL, so a relative value such as "thes.jar"
         // becomes a URL under the page's location.
         final String absoluteUrl = URLUtils.combineURL(String.valueOf(edCommand.getPageURL()), configUrl);
         // The combined string must contain a colon, as a scheme does, to be used; otherwise url
         // stays null and no downloader is created.
         if (absoluteUrl.indexOf(':') >= 0)
         {
            url = new URL(absoluteUrl);
         }
      }
      else if (edCommand.getDownloadURL() != null)
      {
          // Canadian English is checked first, then British; every other locale falls back to the
          // American jar.
          url = (LocaleUtils.isLocale("en_ca"))
                      ? new URL(edCommand.getDownloadURL(), "thesaurus/thes_ca_6_0.jar")
                      : (LocaleUtils.isBritishEnglish())
                                ? new URL(edCommand.getDownloadURL(), "thesaurus/thes_br_6_0.jar")
                                : new URL(edCommand.getDownloadURL(), "thesaurus/thes_am_6_0.jar");
      }
      else
      {
          // The build zips the shipped thesaurus.cth into this jar beside the class.
          url = EThesaurus.class.getResource("thes_am_6_0.jar");
      }
      return url;
   }

   public static JDialog showDialog(final EditorCommandHandler edCommand, final HTMLPane pane)
   {
      log.debug("Showing Thesaurus Dialog");
      final CachingFileDownloader thesDownloader = getThesaurusDownloader(edCommand);
      if (thesDownloader == null)
      {
          log.error("No thesaurus available, has the download URL been specified in the config file incorrectly or are the thesaurus files missing?");
         return null;
      }

      // Calling getInstance here also parses a jar recorded by an earlier preload or download.
      if (getInstance() == null)
      {
          log.debug("Dialog has not been initialised, downloading jar");
          startDownloading(edCommand);
         // A false return from the progress dialog leaves the download running, and the listener
         // is told to notify the user on this pane once it finishes successfully.
         if (!thesDownloader.showProgressDialog(pane))
         {
             _downloadListener.showFinishedMessageOn(pane, EditorCommandHandler.getProductName());
             return null;
         }
         // On a completed download the listener has already recorded the file, so this getInstance
         // call parses it; null here means parsing failed.
         if (getInstance() == null)
         {
             log.error("Unable to download jar");
            JOptionPane.showMessageDialog(pane, Languages.getString(1442),
                                EditorCommandHandler.getProductName(), JOptionPane.ERROR_MESSAGE);
            return null;
         }
         log.debug("Download successful, showing dialog");
      }

      // Selects the word around the caret so getSelectedText below supplies the dialog's initial
      // search text.
      selectWord(pane);

      final ThesaurusDialogModel dialog = new ThesaurusDialogModel(JOptionPane.getFrameForComponent(edCommand.getStoredEditor()),
              pane.getSelectedText());
      dialog.setOkListener(new ActionListener(){
         public void actionPerformed(ActionEvent e)
         {
            replaceCurrentWord(pane, dialog.getOutputWord());
         }
      });
      // Returns keyboard focus to the editor once the dialog window closes.
      dialog.addWindowListener(new WindowAdapter() {
             public void windowClosed(WindowEvent e) { 
               if (edCommand.getStoredEditor() != null) 
               {
                 edCommand.getStoredEditor().requestFocus(); 
               }
             }
      });
      dialog.setVisible(true);
      return dialog.getParentDialog();
   }

   private static void startDownloading(EditorCommandHandler edCommand)
   {
      final CachingFileDownloader thesDownloader = EThesaurus.getThesaurusDownloader(edCommand);
      if (thesDownloader != null)
      {
         // The "thesaurus.useNotModified" setting is passed to the downloader for this request.
         thesDownloader.startDownloading(useNotModifiedForDownload(edCommand));
      }
   }

   private static void selectWord(final HTMLPane pane)
   {
      final Action selectWord = new SelectWordAction();
      selectWord.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, "selectwordaction"));
   }

   public static void preloadThesaurus (EditorCommandHandler edCommand)
   {
      // Preloading is on unless the item equals "false" in any case. When it is off, the code only
      // uses a jar that is already cached, and the network is not touched.
      final boolean preload = !edCommand.getConfig().getItem("thesaurus.preload").toLowerCase().equals("false");
      if (preload)
      {
          log.debug("Preloading Thesaurus");
         startDownloading(edCommand);
      }
      else
      {
         final CachingFileDownloader thesDownloader = getThesaurusDownloader(edCommand);
         if (thesDownloader != null && thesDownloader.isAvailable())
         {
             log.debug("Found cached Thesaurus, initialising");
            // This only records the file; parsing waits until the first getInstance call.
            initialiseThesaurusFromZip(thesDownloader.getLocalFile());
         }
      }
   }

   private static boolean useNotModifiedForDownload(EditorCommandHandler edCommand)
   {
      // True only when the item is "true", compared case-insensitively.
      return edCommand.getConfig().getItem("thesaurus.useNotModified").toLowerCase().equals("true");
   }

    /**
     * Replace the current selected word in the html pane with the provided word.
     * If the word is empty, the replacement will not be completed.
     *
     * @param   pane     the html pane to make the replacement in.
     * @param   word    the new word to replace the existing word.
     */
   static void replaceCurrentWord(HTMLPane pane, String word)
   {
      if (word.length() > 0)
      {
         word = stripCategoryType(word);
         // The word around the caret is selected again so the replacement covers the whole current
         // word rather than a stale selection.
         selectWord(pane);
         pane.replaceSelection (word);
      }
   }

   private static String stripCategoryType(String word)
   {
      // Cuts from the first '(' only when it is not at index 0, so "quick (adj)" becomes "quick"
      // while "(adj)" is returned unchanged.
      if (word.indexOf('(') > 0)
      {
         word = word.substring(0, word.indexOf('(')).trim();
      }
      return word;
   }

   private static void initialiseThesaurusFromZip(File zipFile)
   {
       _zipFile = zipFile;
   }

   private static void doInitializationFromZipFile()
   {
      try
      {
          log.debug("Initializing thesaurus.");
          // Any failure, including a jar without a thesaurus.cth entry, is caught and logged below
          // and leaves the instance null; the inner finally closes the zip either way.
          final ZipFile jar = new ZipFile(_zipFile);
          try
          {
             final ZipEntry thesFile = jar.getEntry("thesaurus.cth");
             _objInstance = new EThesaurus(jar.getInputStream(thesFile));
          }
          finally
          {
             jar.close();
          }
      } catch (Exception e)
      {
          log.error("Unable to intialise Thesaurus.", e);
      }
      finally
      {
            // Cleared whether parsing succeeded or not, so a failed jar is not parsed again until
            // a new file is recorded.
            _zipFile = null;
      }
   }

   /**
    * Records successful downloads and can show a one-time "thesaurus ready" message on a component
    * chosen by showDialog.
    */
   private static class ThesaurusDownloadListener implements CachingFileDownloader.DownloadListener
   {
      private Component _showMessageOn;
      private String _productName;

      /**
       * Arms the message for the next successful download only.
       */
      public void showFinishedMessageOn(Component parent, String productName)
      {
         _showMessageOn = parent;
         _productName = productName;
      }

      public void downloadComplete (CachingFileDownloader downloader, boolean successful)
      {
         if (successful)
         {
            File zipFile = downloader.getLocalFile();
            initialiseThesaurusFromZip(zipFile);
            // getInstance parses the file right away. The message appears only when that works,
            // and the parent is then cleared so it is not shown twice.
            if (getInstance() != null && _showMessageOn != null)
            {
                JOptionPane.showMessageDialog(_showMessageOn, Languages.getString(1443),
                                                            _productName, JOptionPane.INFORMATION_MESSAGE);
               _showMessageOn = null;
            }
         }
      }
   }

   /**
    * A String or a non-category word yields its category names, each marked as a category; a
    * category yields its synonyms, marked as plain words. Looking up "fast" thus gives categories,
    * and selecting one of them then lists its synonyms. An empty result becomes a single NOT_FOUND
    * entry, which the tree utilities never expand. Any other argument type throws
    * IllegalArgumentException.
    */
   public List lookupWord(Object word)
   {
      final ThesaurusWord lookupWord;
      if (word instanceof ThesaurusWord)
      {
         lookupWord = (ThesaurusWord)word;
      } else
      {
         if (word instanceof String)
         {
            lookupWord = new ThesaurusWord((String)word, false);
         } else
         {
            throw new IllegalArgumentException("Must pass a string");
         }
      }
      final List lookupList = new LinkedList();
      final boolean getCategories = !lookupWord.isCategory();
      // toString on a ThesaurusWord returns its bare word, so both argument types query the
      // session with the same text.
      final Enumeration words = getCategories ?
              _thesaurusSession.categoryNames(word.toString()) :
              _thesaurusSession.synonyms(word.toString());
      while (words.hasMoreElements())
      {
         lookupList.add(new ThesaurusWord(words.nextElement().toString(), getCategories));
      }
      if (lookupList.isEmpty())
      {
         lookupList.add(new ThesaurusWord(ThesaurusTreeUtils.NOT_FOUND, false));
      }
      return lookupList;
   }

   public Iterator getSynonyms(HTMLPane pane)
   {
      try
      {
         // The word runs from the word start to the word end around the caret and is read directly
         // from the document.
         int wordStart = BeginWordAction.getWordStart(pane, pane.getCaretPosition());
         int wordEnd = EndWordAction.getWordEnd(pane, pane.getCaretPosition());
         String word = pane.getDocument().getText(wordStart, wordEnd - wordStart);
         log.debug("Looking up: " + word);
         if (word != null)
         {
            final Set synonyms = new TreeSet();
            Enumeration categories = _thesaurusSession.categoryNames(word);
            while (categories.hasMoreElements())
            {
                String category = categories.nextElement().toString();
               // When the caret word has exactly one category, the result is that category's
               // synonyms. With several categories, each category name is added with its "(...)"
               // suffix stripped, the last one included, because the set is no longer empty by
               // then.
               if (synonyms.isEmpty() && !categories.hasMoreElements())
               {
                  Enumeration words = _thesaurusSession.synonyms(category);
                  while (words.hasMoreElements())
                  {
                     synonyms.add(words.nextElement());
                  }
               } else
               {
                  synonyms.add(stripCategoryType(category));
               }
            }
            // The looked-up word itself is removed, and the TreeSet returns the rest in sorted
            // order without duplicates.
            synonyms.remove(word);
            return synonyms.iterator();
         } else
         {
             log.debug("No word found to lookup.");
            return null;
         }
      } catch (BadLocationException e)
      {
          // An invalid word range gives null rather than an empty iterator.
          log.debug("No valid words at the current caret position.", e);
          return null;
      }
   }




   /**
    * Pairs a word with whether it names a category, which tells lookupWord which kind of query to
    * run for it.
    */
   private class ThesaurusWord
   {
      private final boolean _isCategory;
      private final String  _word;

      public ThesaurusWord(String word, boolean isCategory)
      {
         _isCategory = isCategory;
         _word = word;
      }
      public boolean isCategory()
      {
         return _isCategory;
      }
      public String toString()
      {
         return _word;
      }
   }



   /**
    * Replaces the singleton directly and bypasses zip loading and the pending-file check.
    */
   static void setInstance(EThesaurus thesaurus) {
       _objInstance = thesaurus;
   }
}
