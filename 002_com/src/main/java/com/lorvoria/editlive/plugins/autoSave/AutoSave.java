/*
 * Periodically writes the editor's document to a SaveStore, in a folder named after the host of
 * the editor's base URL, and offers an info bar and a restore dialog for earlier saves.
 * editorInitialized sets the timings and registers the RestoreAutosave action. A background task
 * then prunes saves older than a day and records the newest one, and only after that registers
 * this plugin as an event listener. raiseEvent then drives the timers: entering code mode stops
 * saving, leaving it restarts the timer, and shutdown cancels both timers. Each save reads the
 * document on the editor dispatch thread through runAndWait, with isSaving set while that runs.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.EditMode;
import com.lorvoria.editlive.actions.EditorAction;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.editlive.recovery.OomSafe;
import com.lorvoria.either.Option2;
import com.lorvoria.editor.tasks.EditorDispatch;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.functional.core.Task;
import com.lorvoria.o.deferred.ops.BackgroundRunner;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Saves to disk periodically.
 */
public class AutoSave extends SafeLoadingPlugin implements EventListener {

    private static final Log log = LogFactory.getLog(AutoSave.class);

    /**
     * The 'save to disk' store.
     */
    SaveStore store;

    /**
     * The timer which controls periodic saving.
     */
    Timer saveTimer;

    /**
     * The interval in milliseconds at which to save.
     */
    private int saveInterval;

    /**
     * The delay, in milliseconds, for the first save.
     */
    private int firstSaveDelay;

    /**
     * The delay, in milliseconds, after which the info bar saying the document
     * has been auto saved should be hidden from view.
     */
    private int infoBarDelay;

    /**
     * The info bar displayed after a save.
     */
    private JPanel infoBar;

    /**
     * True when editor is the in text view, false when it's not.
     */
    private boolean textViewActive;

    /**
     * The timer which hides the info bar again.
     */
    Timer infoBarTimer;

    /**
     * True while content is being read for a save or for the restore dialog; raiseEvent skips
     * command 340 while it is set.
     */
    private boolean isSaving;

    /**
     * Repeat period of the hide task, though the task cancels its own timer on its first run, so
     * it fires once.
     */
    private int infoBarPeriod;

    /**
     * Last entry of the store's list after pruning, or null if none was found; shouldShowInfoBar
     * requires it to exist and not be restored.
     */
    private SaveEntry latestSave;

    /**
     * Gives access to translated messages.
     */
    private Translator translator;

    public AutoSave(ELJBean bean) {
        super(bean, "7.2", "autoSave");
        log.debug("Loading autoSave plugin");
    }

    /**
     * Sets up the timings, the restore action and the loading of earlier saves.
     */
    @Override
    protected void editorInitialized() {

        translator = new Translator(AutoSave.class);

        // With these values the first save comes 5 s after the save timer starts and then every 60
        // s, and the info bar is hidden 30 s after its timer starts.
        this.saveInterval = 60000; // 1 minute
        firstSaveDelay = 5000; // 5 seconds
        infoBarDelay = 30000; // 30 seconds
        infoBarPeriod = 5000; // 5 seconds.

        // raiseEvent answers this action by opening the restore dialog.
        getBean().getActionController().updateAction("RestoreAutosave",
            new EditorAction(getClass(), null, translator.getString(10), null));

        final ELJBean bean = getBean();
        // In code mode no save timer runs until that view is left; otherwise whether to show the
        // info bar is decided later on the dispatch thread.
        if (bean.getEditorMode() == EditMode.CODE) {
            enterCodeMode();
        } else {
            EditorDispatch.runLater(new Task() {
                @Override
                public void perform() {
                    if (shouldShowInfoBar()) {
                        showInfoBar();
                    } else {
                        hideInfoBar();
                    }
                }
            });
            // A document that is already dirty starts the hide timer, and that call also starts
            // the save timer.
            if (bean.isDirty()) {
                startInfoBarTimer();
            }
        }
        // Pruning reads and deletes files, so it runs in the background, guarded by OomSafe. The
        // listener is registered only after pruning has created the store.
        BackgroundRunner.start(OomSafe.guardTask(new Task() {
            @Override
            public void perform() {
                pruneOldSaves();
                bean.getEventBroadcaster().registerBeanEditorListener(AutoSave.this);
            }
        }));
    }

    /**
     * Creates and adds the bar only when none is shown; hideInfoBar clears the field so a later
     * call can build a new one.
     */
    final void showInfoBar() {
        if (infoBar == null) {
            infoBar = AutoSaveInfoBar.createInfoBar(this);
            getBean().addInfobar(infoBar);
        }
    }

    /**
     * Looks for the autosave item first as a plugin entry named autosave under plugins, then as a
     * top-level autosave item, and reads showinfobar with a default of true. With no config the
     * default also holds, and the result still needs a latest save that has not been restored.
     */
    final boolean shouldShowInfoBar() {
        boolean showInfoBar = true; // The default.
        final ConfigItem config = getBean().getConfig();
        if (config != null) {
            final Option2<ConfigItem> autosave = Option2.ofNullable(config.getFirstChildItem("plugins")).bind(new Function<ConfigItem, Option2<ConfigItem>>() {
                @Override
                public Option2<ConfigItem> apply(final ConfigItem plugins) {
                    return Option2.ofNullable(plugins.getFirstChildItemWithSetting("plugin", "name", "autosave"));
                }
            }).orElseOption(new Supplier<Option2<ConfigItem>>() {
                @Override
                public Option2<ConfigItem> get() {
                    return Option2.ofNullable(config.getFirstChildItem("autosave"));
                }
            });

            showInfoBar = autosave.mapOr(new Function<ConfigItem, Boolean>() {
                @Override
                public Boolean apply(final ConfigItem autosave) {
                    return autosave.getSettingAsBoolean("showinfobar", true);
                }
            }, Boolean.valueOf(true));

            if (!showInfoBar) {
                log.debug("Not showing info bar due to config setting");
            }

        }
        return showInfoBar && latestSave != null && !latestSave.isRestored();
    }

    /**
     * Events are ignored until the bean has finished initializing.
     */
    public void raiseEvent(final TextEvent e) {

        final ELJBean beanRef = getBean();
        if (!beanRef.isInitFinished()) {
            return;
        }

        if (e.isRaiseEventAction("RestoreAutosave")) {
            e.setHandled(true);
            showRestoreDialog();
            return;
        }

        // switching to the code view
        else if (e.getActionCommand() == 30) {
            // Saves before entering code mode, passing false for sourceRetrieved, so the save goes
            // ahead only if textViewActive was not already set.
            saveDocument(false);
            enterCodeMode();
        // leaving the code view
        } else if (e.getActionCommand() == 29) {
            textViewActive = false;
            initAutoSaveTimer();
        }

        else if (e.getActionCommand() == 324) {
            // Starting the hide timer also makes sure the save timer is running.
            startInfoBarTimer();
        }

        else if (e.getActionCommand() == 340 && !isSaving) {
            // The isSaving check keeps this event from starting a second save while content is
            // already being read.
            saveDocument(true);
        }

        // the editor is shutting down
        else if (e.getActionCommand() == 6) {
            // Cancelling both timers and removing the listener means no further saves or hides are
            // scheduled after shutdown.
            stopSaveTimer();
            cancelTimer(infoBarTimer);
            infoBarTimer = null;
            getBean().getEventBroadcaster().removeBeanEditorListener(this);
        }

    }

    private void enterCodeMode() {
        textViewActive = true;
        stopSaveTimer();
    }

    /**
     * Builds the hide timer only when none exists; its task hides the bar and cancels the timer
     * after infoBarDelay. The save timer is started on every call.
     */
    private void startInfoBarTimer() {
        if (infoBarTimer == null) {
            infoBarTimer = new Timer(true);
            final AutoSave self = this;
            final TimerTask task = new TimerTask() {
                public void run() {
                    log.debug("Removing autosave info bar");
                    self.hideInfoBar();
                    self.infoBarTimer.cancel();
                }
            };
            self.infoBarTimer.schedule(task, self.infoBarDelay, self.infoBarPeriod);
        }
        initAutoSaveTimer();
    }

    /**
     * Stops the timer if it is running.
     */
    private void stopSaveTimer() {
        cancelTimer(saveTimer);
        saveTimer = null;
    }

    /**
     * Accepts null, so callers can cancel a timer that was never started.
     */
    private static void cancelTimer(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Returns a new restore dialog.
     */
    private AutoSaveDialog createRestoreDialog() {
        // isSaving stays set while the original content is read, and finally clears it even if
        // building the dialog throws.
        final SaveListModel model = new SaveListModel(getFolderName(), store);
        try {
            isSaving = true;
            // Captured before any save is previewed, so the dialog can put this content back on
            // cancel.
            final String originalContent = retrieveContent();
            hideInfoBar();
            return new AutoSaveDialog(JOptionPane.getFrameForComponent(getEditorPane()), this, model, originalContent);
        } finally {
            isSaving = false;
        }
    }

    /**
     * Event 344 is sent in finally, so listeners get it even when getDocument throws.
     */
    final String retrieveContent() {
        // listeners are told before and after the document is retrieved
        try {
            getBean().getEventBroadcaster().broadcastSimpleEvent(343);
            return getBean().getDocument(false);
        } finally {
            getBean().getEventBroadcaster().broadcastSimpleEvent(344);
        }
    }

    final void showRestoreDialog() {
        // focusList defers its work to the dispatch thread, so it is queued before setVisible is
        // called.
        final AutoSaveDialog diag = createRestoreDialog();
        diag.focusList();
        diag.setVisible(true);
    }

    /**
     * Starts a timer to save the document.
     */
    protected void initAutoSaveTimer() {

        // Only one save timer exists at a time; stopSaveTimer nulls the field so this can start a
        // fresh one.
        if (saveTimer == null) {
            final TimerTask task = new TimerTask() {
                public void run() {
                    // Only a dirty document is saved, and timer saves pass false for
                    // sourceRetrieved, so none are stored while textViewActive is set.
                    if (getBean().isDirty()) {
                        saveDocument(false);
                    }
                }
            };
            saveTimer = new Timer(true);
            // A fixed rate keeps the 60 s spacing measured from the schedule, not from the end of
            // the previous save.
            saveTimer.scheduleAtFixedRate(task, firstSaveDelay, saveInterval);
        }
    }

    /**
     * Saves the document to disk.
     */
    final void saveDocument(boolean sourceRetrieved) {
        // While textViewActive is set, only saves flagged with sourceRetrieved are stored.
        if (textViewActive && !sourceRetrieved) {
            log.debug("not performing autosave, as we are in text view and setting 'source retrieved'");
            return;
        }
        final boolean sourceRetrievedFinal = sourceRetrieved;
        final AutoSave self = this;
        try {
            // Reading and storing run on the dispatch thread, and the calling timer or event
            // thread blocks until they finish.
            EditorDispatch.runAndWait((Supplier) new Task() {
                @Override
                public void perform() {
                    try {
                        self.isSaving = true;
                        final String content = retrieveContent();
                        if (content == null) {
                            log.debug("Not saving content, as the content returned in getDocument was null.");
                        } else {
                            store.save(getFolderName(), content, sourceRetrievedFinal);
                            if (log.isDebugEnabled()) {
                                String sourceRetrievedStr = sourceRetrievedFinal ? "has been" : "has not been";
                                log.debug("Saved editor contents, source " + sourceRetrievedStr + " retrieved");
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        log.error("Out of memory attempting retrieve the document, disabling autosave");
                        log.debug("OOME details:", e);
                        // The save timer is cancelled but the field is left non-null, so
                        // initAutoSaveTimer does not start a new one after an out-of-memory error.
                        cancelTimer(self.saveTimer);
                    } finally {
                        self.isSaving = false;
                    }
                }
            });

        } catch (Exception e) {
            // Exceptions from the dispatch call are logged and not rethrown, so a failed save does
            // not stop the timer.
            log.error("Error while auto saving", e);
        }
    }

    /**
     * Returns the folder name for the base url of the editor being used.
     */
    final String getFolderName() {
        return getFolderNameForUrl(getBean().getBaseURL());
    }

    /**
     * Returns the URL's host, or "ELJ" when the URL is malformed or its host is empty; a file URL,
     * for example, has an empty host and maps to "ELJ".
     */
    protected static String getFolderNameForUrl(final String baseURL) {
        try {
            final URL url = new URL(baseURL);
            final String host = url.getHost();
            if (!host.isEmpty()) {
                return host;
            }
        } catch (MalformedURLException e) {
            log.debug("Bean returned an invalid base URL. Using default folder name 'ELJ' to store auto save files.", e);
        }
        return "ELJ";
    }

    /**
     * Prunes saves that are more than one days old.
     * Also updates this objects reference to the latest save in the repository.
     */
    final void pruneOldSaves() {
        // The store is created here, on first prune, under the cache manager's directory;
        // saveDocument and deleteSave use it.
        if (store == null) {
            store = new SaveStore(getBean().getCacheManager().getLorvoriaDir());
        }

        final List<SaveEntry> saves = store.list(getFolderName());
        final Date now = new Date();
        // The cutoff is 86,400,000 ms (24 h) before now; each entry dated before it is removed
        // from the list and deleted from the store.
        final Date dayBefore = new Date(now.getTime() - 86400000L); // 24 hrs.
        for (Iterator<SaveEntry> it = saves.iterator(); it.hasNext();) {
            final SaveEntry ent = it.next();
            if (ent.getDate().before(dayBefore)) {
                it.remove();
                store.delete(ent.getName());
            }
        }
        // When no saves remain, latestSave keeps its previous value.
        if (!saves.isEmpty()) {
            latestSave = saves.get(saves.size() - 1);
        }
    }

    /**
     * Completely replaces the content in the editor.
     * CAUTION!
     */
    final void setContent(final String content) {
        getBean().setDocument(content);
    }

    /**
     * Removes a save from the repository. Takes an <code>autoSaveFileName</code>.
     */
    final boolean deleteSave(String entName) {
        // Returns the store's result; the dialog removes an entry from its model only when this is
        // true.
        return store.delete(entName);
    }

    /**
     * Does nothing when no bar is shown.
     */
    final void hideInfoBar() {
        if (infoBar != null) {
            getBean().removeInfobar(infoBar);
            infoBar = null;
        }
    }
}
