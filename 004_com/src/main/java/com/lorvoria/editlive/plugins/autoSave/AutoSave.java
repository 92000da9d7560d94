/*
 * Keeps periodic snapshots of the editor document in a file store keyed by the base URL's host,
 * and offers them back through an infobar and a dialog. Once the editor is initialized, the plugin
 * loads stored saves, drops those older than a day, shows the infobar when the newest save is not
 * flagged as source-retrieved, and starts a repeating timer if the document is already dirty.
 * Editor events then drive saving, pausing in text view, restoring and cleanup. The
 * autosaveUsingDocument flag is raised around the plugin's own document reads so that command 340
 * is ignored while they run.
 */
package com.lorvoria.editlive.plugins.autoSave;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.inlinetoolbar.ButtonSettingsMap;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.plugins.Plugin;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;
import com.lorvoria.editlive.plugins.Translator;
import com.lorvoria.uitoolkit.runner.SwingRunner;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AutoSave extends SafeLoadingPlugin implements EventListener, Plugin {

	/**
	 * 86,400,000 milliseconds, which fits in an int and is widened to long when subtracted from
	 * the current time.
	 */
	private static final int ONE_DAY = 1000 * 60 * 60 * 24;
	/**
	 * Resolves to AutoSave.class, so log output is filed under this class's name.
	 */
	private static final Log log = LogFactory.getLog(AutoSave[].class.getComponentType());
	private static final String RESTORE_AUTOSAVE = "RestoreAutosave";

	/**
	 * Created lazily in initAutoSaves; save, discard and isLastSourceRetrieved all assume it is
	 * already set.
	 */
	AutoSaveFileStore autoSaveFileStore;

	/**
	 * Null whenever no periodic save is scheduled; initAutoSaveTimer creates a timer only when
	 * this is null, and cancelTimer resets it.
	 */
	Timer timer;
	int timeBetweenSave;
	int delayBeforeFirstSave;
	int panelKeepAlivePeriod;
	JPanel panel;
	/**
	 * Set on command 30 and cleared on command 29; while true, save returns without storing
	 * anything.
	 */
	boolean inTextView;
	Timer closePanelTimer;
	private Date twentyFourHoursAgo;
	private boolean autosaveUsingDocument;
	private int panelRetryClosePeriod;
	/**
	 * The last entry of the list read by initAutoSaves; showInfobar reads its source-retrieved
	 * flag.
	 */
	AutoSaveDocument firstAutoSave;
	private Translator translator;

	/**
	 * Constructor
	 * 
	 * @param bean the wysiwyg bean
	 */
	public AutoSave(ELJBean bean) {
		super(bean, "7.2", "autoSave");
		log.debug("Loading autoSave plugin version 7.5.2.13");
	}


	/**
	 * Order matters: the translator must exist before the action label is fetched, and saves must
	 * be loaded before the infobar check reads firstAutoSave.
	 */
	protected void editorInitialized() {
		translator = new Translator(AutoSave[].class.getComponentType());
		defaultTimes();
		addRestoreAutosaveAction();
		initAutoSaves();

		addInfoBarIfRequired();

		if (getBean().isDirty()) {
			startAutoSave();
		}

		getBean().getEventBroadcaster().registerBeanEditorListener(this);
	}


	/**
	 * Defaults: a save every 60,000 ms with the first after 5,000 ms, and the infobar kept 30,000
	 * ms before removal is tried every 5,000 ms.
	 */
	void defaultTimes() {
		this.timeBetweenSave = 1000 * 60;
		this.delayBeforeFirstSave = 1000 * 5;
		this.panelKeepAlivePeriod = 1000 * 30;
		this.panelRetryClosePeriod = 1000 * 5;
	}


	void addRestoreAutosaveAction() {
		getBean().getActionController().updateAction(RESTORE_AUTOSAVE,
			new ButtonSettingsMap(this.getClass(), null, translator.getString(10), null));
	}


	void addInfoBarIfRequired() {
		if (showInfobar()) {
			createInfoBar();
		} else {
			removeAutosaveInfobar();
		}
	}


	void createInfoBar() {
		// The null check keeps a second infobar from being added while one is showing.
		if (panel == null) {
			panel = AutoSaveComponentBuilder.getAutoSavedVersionsExistPanel(this);
			getBean().addInfobar(panel);
		}
	}


	/**
	 * Some setting in the config will prevent the autosave infobar from showing.
	 * 
	 * @return true if the infobar will be shown, false if its hidden.
	 */
	boolean showInfobar() {
		boolean showInfoBar = getInfoBarSetting(getBean().getConfig());
		if (!showInfoBar) {
			log.debug("Not showing info bar due to config setting");
		}
		// Example: config allows the bar and the newest save was not source-retrieved, so true;
		// with no stored saves the result is false whatever the config says.
		if (showInfoBar && firstAutoSave != null) {
			return !firstAutoSave.isSourceRetrieved();
		}
		return false;
	}


	/**
	 * A missing config or missing autosave child counts as true, so only an explicit showinfobar
	 * setting can hide the bar.
	 */
	private boolean getInfoBarSetting(ConfigItem configItem) {
		if (configItem == null) {
			return true;
		}
		ConfigItem plugin = configItem.getFirstChildItem("autosave");
		if (plugin != null) {
			return plugin.getSettingAsBoolean("showinfobar", true);
		}
		return true;
	}


    public void raiseEvent(TextEvent event) {

		// Events arriving before initialization has finished are dropped, including command 6.
		if (!getBean().isInitFinished()) {
			return;
		}

		if (event.isRaiseEventAction(RESTORE_AUTOSAVE)) {
			event.setHandled(true);
			showDialog();
		} else if (event.getActionCommand() == 30) {
			// Saving comes before inTextView is set, because save returns early once that flag is
			// true.
			save(false);
			inTextView = true;
			cancelTimer();
		} else if (event.getActionCommand() == 29) {
			inTextView = false;
			initAutoSaveTimer();
		} else if (event.getActionCommand() == 324) {
			startAutoSave();
		} else if (event.getActionCommand() == 340 && !autosaveUsingDocument) {
			save(true);
		} else if (event.getActionCommand() == 6) {
			cleanUp();
		} else if (event.getActionCommand() == 82) {
			int savedFileType = event.getExtraInt();
			if ((savedFileType == 6 || savedFileType == 7)) {
				// For command 82 with extra value 6 or 7, a save is made unless the last stored
				// save is already flagged source-retrieved.
				if (!isLastSourceRetrieved()) {
					save(false);
				}

			}
		}
	}


	/**
	 * Both timers are created only when their field is null, so repeated calls do not stack
	 * schedules.
	 */
	void startAutoSave() {
		closePanelIn30Seconds();
		initAutoSaveTimer();
	}


	void cancelTimer() {
		cancelTimerIfNonNull(timer);
		timer = null;
	}


	void cancelClosePanelTimer() {
		cancelTimerIfNonNull(closePanelTimer);
		closePanelTimer = null;
	}


	private void cancelTimerIfNonNull(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}


	private void cleanUp() {
		cancelTimer();
		cancelClosePanelTimer();
		getBean().getEventBroadcaster().removeBeanEditorListener(this);
	}


	/**
	 * The first removal attempt runs after panelKeepAlivePeriod and repeats every
	 * panelRetryClosePeriod until one succeeds. On success the task cancels its timer, but the
	 * field keeps the cancelled timer, so later calls schedule nothing until cancelClosePanelTimer
	 * clears it.
	 */
	void closePanelIn30Seconds() {
		if (closePanelTimer == null) {
			closePanelTimer = new Timer();
			TimerTask closePanelTimerTask = new TimerTask() {
				public void run() {
					log.debug("Removing autosave info bar");
					try {
						SwingRunner.runOrInvokeAndWait(new Runnable() {
							public void run() {
								removeAutosaveInfobar();
							}
						});
					} catch (Exception e) {
						log.error("Error while removing autosave info bar", e);
						// Returning without cancelling leaves the timer running, so the removal is
						// retried on the next period.
						return;
					}
					closePanelTimer.cancel();
				}
			};
			this.closePanelTimer.schedule(closePanelTimerTask, this.panelKeepAlivePeriod, this.panelRetryClosePeriod);
		}
	}


	/**
	 * Builds the dialog listing the autosaved versions of this document.
	 * 
	 * @return the autosave dialog
	 */
	public AutoSaveDialog createDialog() {
		AutoSaveListModel tableModel = new AutoSaveListModel(getFolderName(), autoSaveFileStore);
		try {
			// The finally block resets the flag even if reading the document or building the
			// dialog throws.
			autosaveUsingDocument = true;
			String document = getDocument();
			removeAutosaveInfobar();
			return new AutoSaveDialog(JOptionPane.getFrameForComponent(getEditorPane()), this, tableModel, document);
		} finally {
			autosaveUsingDocument = false;
		}
	}


	String getDocument() {
		// The read is bracketed by events 343 and 344 broadcast to the editor's listeners.
		getBean().getEventBroadcaster().broadcastSimpleEvent(343);
		String document = getBean().getDocument(false);
		getBean().getEventBroadcaster().broadcastSimpleEvent(344);
		return document;
	}


	void showDialog() {
		AutoSaveDialog dialog = createDialog();

        dialog.setVisible(true);
        dialog.requestFocus();

		dialog.focusAtStartOfList();
	}


	// Starts the periodic autosave timer if it isn't running.
	protected void initAutoSaveTimer() {
		if (timer == null) {

			TimerTask timedAutoSave = new TimerTask() {
				public void run() {
					if (getBean().isDirty()) {
						save(false);
					}
				}
			};

			timer = new Timer();
			// Fixed-rate scheduling: the first tick after delayBeforeFirstSave, then every
			// timeBetweenSave; each tick saves only when the document is dirty, with
			// sourceRetrieved false.
			timer.scheduleAtFixedRate(timedAutoSave, delayBeforeFirstSave, timeBetweenSave);
		}
	}

	void save(final boolean sourceRetrieved) {
		if (inTextView) {
			log.debug("not performing autosave, as we are in text view");
			return;
		}
		saveOnSwingThread(sourceRetrieved);
	}


	void saveOnSwingThread(final boolean sourceRetrieved) {
		try {
			SwingRunner.runOrInvokeAndWait(new Runnable() {
				public void run() {
					try {
						autosaveUsingDocument = true;
					String content = getDocument();
					// Null content is skipped rather than written to the store.
					if (content != null) {
						autoSaveFileStore.store(getFolderName(), content, sourceRetrieved);
						if (log.isDebugEnabled()) {
							String retrievedStatus = sourceRetrieved ? "has been" : "has not been";
							log.debug("Saved editor contents, source " + retrievedStatus + " retrieved");
					}
					} else {
						log.debug("Not saving content, as the content returned in getDocument was null.");
					}
					} finally {
						autosaveUsingDocument = false;
			}
				}
			});
		}
		catch (Exception e) {
			log.error("Error while auto saving", e);
		}
	}


	String getFolderName() {
		return getFolderNameForUrl(getBean().getBaseURL());
	}

	protected String getFolderNameForUrl(String baseURLString) {
		String defaultDir = "ELJ";
		try {
			URL baseURL = new URL(baseURLString);
			String server = baseURL.getHost();
			if (!server.equals("")) {
				return server;
			} else {
				return defaultDir;
			}
		} catch (MalformedURLException e) {
			log.debug("Bean returned an invalid base URL. Using default folder name '"+defaultDir+"' to store auto save files.", e);
			return defaultDir;
		}
	}

	public void initAutoSaves() {
		// The store is built once, in the bean's cache directory; later calls only reread the
		// saves.
		if (autoSaveFileStore==null) {
			autoSaveFileStore = new AutoSaveFileStore(getBean().getCacheManager().getCacheDir(), new AutoSaveJSONBuilder());
		}
		List autoSaves = autoSaveFileStore.readAutoSaves(getFolderName());
		discardOldSaves(autoSaves);
		// An empty list leaves firstAutoSave unchanged.
		if (autoSaves.size() > 0) {
			firstAutoSave = (AutoSaveDocument) autoSaves.get(autoSaves.size() - 1);
		}
	}


	/**
	 * Example: a save stamped 25 hours ago is removed from the list and its stored copy discarded,
	 * while one from 23 hours ago is kept.
	 */
	private void discardOldSaves(List autoSaves) {
		this.twentyFourHoursAgo = new Date(new Date().getTime() - ONE_DAY);
		for (Iterator iterator = autoSaves.iterator(); iterator.hasNext();) {
			AutoSaveDocument document = (AutoSaveDocument) iterator.next();
			if (document.getTimestamp().before(this.twentyFourHoursAgo)) {
				// Removing through the iterator avoids a ConcurrentModificationException during
				// the loop.
				iterator.remove();
				autoSaveFileStore.discard(document.getId());
			}
		}
	}

	/**
	 * Shows the given content in the editor.
	 * @param content document content
	 */
	public void preview(String content) {
		getBean().setDocument(content);
	}

	public boolean discard(String id) {
		AutoSaveFileStore store = autoSaveFileStore;
		return store.discard(id);
	}


	public void removeAutosaveInfobar() {
		if (this.panel != null) {
			getBean().removeInfobar(this.panel);
			// Clearing the field lets createInfoBar add a fresh bar later and makes repeat calls
			// do nothing.
			this.panel = null;
		}
	}


	public boolean isLastSourceRetrieved() {
		AutoSaveDocument lastAutosave = autoSaveFileStore.readPreviousAutoSave();
		if (lastAutosave!=null) {
			return lastAutosave.isSourceRetrieved();
		}
		// With no previous save this reports false, so command 82 still triggers a save.
		return false;
	}
}
