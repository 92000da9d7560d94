/*
 * Keeps one process-wide thesaurus built from a downloaded dictionary jar, and opens the synonym
 * dialog for an editor pane. The jar is either fetched asynchronously or found in the download
 * cache; both paths only record its file in pendingJar, and getInstance loads that file on its
 * next call. showDialog drives the flow: it resolves the download, starts it when no thesaurus
 * exists, asks confirmUse, and opens the dialog only once an instance is available. If the user
 * declines, the shared download listener later tells the remembered pane that the download
 * finished.
 */
package com.lorvoria.editlive.java2.editor.thesaurus;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.CollectionLogActions;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.actions.SelectWordAction;
import com.lorvoria.editlive.java2.editor.download.CachedDownload;
import com.lorvoria.editlive.java2.editor.thesaurus.ui.dialog.ThesaurusDialog;
import com.lorvoria.editlive.java2.editor.thesaurus.ui.search.SearchTerm;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;
import com.lexicon.core.Lexicon;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

public class Thesaurus {
    private final static Log LOG = LogFactory.getLog(Thesaurus.class);
    private static Thesaurus instance;
    /**
     * Used by getInstance to turn a successfully loaded lexicon into the singleton.
     */
    private static final Function<Lexicon, Thesaurus> instanceFactory = new Function<Lexicon, Thesaurus>() {
        public final Thesaurus apply(Lexicon lexicon) {
            return new Thesaurus(lexicon);
        }
    };
    private final Lexicon source;
    private static final ThesaurusDownloadListener downloadListener = new ThesaurusDownloadListener();
    /**
     * Downloaded or cached jar not yet loaded; set by preload and the download listener, consumed
     * by getInstance.
     */
    private static File pendingJar;

    protected Thesaurus(Lexicon source) {
        this.source = source;
    }

    public static Thesaurus getInstance() {
        // pendingJar is cleared whether or not the load yields a thesaurus, so a failed load is
        // retried only after another file is recorded.
        if (instance == null && pendingJar != null) {
            ThesaurusJarLoader.load(pendingJar).
                map(instanceFactory).
                forEach(new Callback<Thesaurus>() {
                    public final void perform(Thesaurus thesaurus) {
                        instance = thesaurus;
                    }
                });
            pendingJar = null;
        }
        return instance;
    }

    private synchronized static CachedDownload getThesaurus(EditorCommandHandler commandHandler) {
        // Any failure to build the URL from the config, download URL and locale is logged at debug
        // level and becomes null, which callers treat as no thesaurus available.
        URL thesaurusJarUrl = commandHandler.getConfig().
                thesaurusURL(commandHandler.getDownloadURL(), Languages.getLocale()).
                onFailure(CollectionLogActions.debugEach(LOG)).
                orElse((URL) null);
        if (thesaurusJarUrl == null) {
            return null;
        }
        CachedDownload thesaurusDownload = CachedDownload.forUrl(thesaurusJarUrl);
        // Every call registers the one shared listener on the download returned for this URL.
        thesaurusDownload.addDownloadListener(downloadListener);
        return thesaurusDownload;
    }

    /**
     * Attempts to show the Thesaurus Dialog.
     *
     * @param handler An EditorCommandHandler to help us find out where 
     *        we need to grab a thesaurus from.
     * @param ownerPane The ePane the thesaurus dialog is shown for.
     * @return the ThesaurusDialog if it was displayed, null otherwise
     *        (no thesaurus is available or it could not be loaded yet)
     */
    public static ThesaurusDialog showDialog(EditorCommandHandler handler, EditorPane ownerPane) {
        LOG.debug("Showing Thesaurus Dialog");
        CachedDownload thesaurusDownload = getThesaurus(handler);
        if (thesaurusDownload == null) {
            LOG.error("No thesaurus available, has the download URL been specified in the config file " +
                      "incorrectly or are the thesaurus files missing?");
            return null;
        }
        if (getInstance() == null) {
            LOG.debug("Dialog has not been initialised, downloading jar");
            downloadJar(handler);
            // On refusal the pane and product name are handed to the listener, which shows its
            // message when the download finishes; nothing is shown now.
            if (!thesaurusDownload.confirmUse(ownerPane)) {
                downloadListener.setOwner(ownerPane, EditorCommandHandler.getProductName());
                return null;
            }
            // confirmUse returned true yet getInstance still has no loaded thesaurus, so the user
            // gets an error and no dialog opens.
            if (getInstance() == null) {
                LOG.error("Unable to download jar");
                SwingUtil.showMessageDialog(ownerPane,
                        Languages.getString(1442),
                        EditorCommandHandler.getProductName(),
                        JOptionPane.OK_OPTION);
                return null;
            }
            LOG.debug("Download successful, showing dialog");
        }
        // Get the current selection
        new SelectWordAction().actionPerformed(new ActionEvent(ownerPane, 1001, "selectwordaction"));
        // Initialise the handler
        ThesaurusResultHandler results = new ThesaurusResultHandler(ownerPane);
        // Display the form
        return ThesaurusDialog.show(handler.getEPane(), ownerPane.getSelectedText(), results, ownerPane);
    }

    public final Lexicon getSource() {
        return source;
    }

    private static void downloadJar(EditorCommandHandler commandHandler) {
        CachedDownload thesaurusDownload = getThesaurus(commandHandler);
        if (thesaurusDownload == null) {
            return;
        }
        thesaurusDownload.downloadAsync();
    }

    public static void preload(EditorCommandHandler commandHandler) {
        // With preload on, the download starts at once; otherwise only a valid cached file is
        // used, and only by recording it, so the jar is loaded on the first getInstance call.
        if (commandHandler.getConfig().configThesaurusPreload()) {
            LOG.debug("Preloading Thesaurus");
            downloadJar(commandHandler);
        } else {
            // only set up the thesaurus if it has already been cached
            CachedDownload thesaurusCache = getThesaurus(commandHandler);
            if (thesaurusCache == null || !thesaurusCache.isCacheValid()) {
                return;
            }
            LOG.debug("Found cached Thesaurus, initialising");
            pendingJar = thesaurusCache.getFile();
        }
    }

    static final class ThesaurusDownloadListener implements CachedDownload.DownloadListener {
        private Component parent;
        private String productName;

        private ThesaurusDownloadListener() {
        }

        public final void setOwner(Component parent, String productName) {
            this.parent = parent;
            this.productName = productName;
        }

        public final void onDownloadFinished(CachedDownload download, boolean success) {
            if (!success) {
                return;
            }
            // Failed downloads return early and leave pendingJar as it was; on success getInstance
            // loads the new file straight away.
            pendingJar = download.getFile();
            // The message needs both a loaded thesaurus and an owner left by a declined
            // showDialog; clearing parent limits it to one message per setOwner.
            if (getInstance() != null && parent != null) {
                SwingUtil.showMessageDialog(parent,
                        Languages.getString(1443),
                        productName,
                        JOptionPane.INFORMATION_MESSAGE);
                parent = null;
            }
        }
    }

    public final Iterator<String> getSynonyms(String originalWord) {
        // A TreeSet returns the synonyms sorted and without duplicates.
        Set<String> synonyms = new TreeSet<>();
        Enumeration entries = source.lookup(originalWord);
        while (entries.hasMoreElements()) {
            String entry = (String) entries.nextElement();
            // a single match is expanded into its words
            if (synonyms.isEmpty() && !entries.hasMoreElements()) {
                Enumeration words = source.wordsFor(entry);
                while (words.hasMoreElements()) {
                    synonyms.add((String) words.nextElement());
                }
                continue;
            }
            synonyms.add(new SearchTerm(entry, true).getText());
        }
        // The looked-up word is removed so it is not offered as its own synonym: one entry whose
        // words are big, huge and large yields huge and large for big. An empty lookup yields an
        // empty iterator.
        synonyms.remove(originalWord);
        return synonyms.iterator();
    }
}
