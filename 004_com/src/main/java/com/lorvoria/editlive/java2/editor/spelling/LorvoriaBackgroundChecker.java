/*
 * Sets up background spell checking by finding a dictionary (bundled, a local file URL, a cached
 * jar or a download) and then building the spelling session and checker in a pooled task. The
 * object's monitor guards _initThread: it is set before the task is submitted and cleared with
 * notifyAll in the task's finally block. Methods that need the session or checker wait on that
 * monitor first. Most other methods delegate to the wrapped checker and do nothing while it is
 * still null, before init finishes or after it fails. _enabled records the requested state, and
 * resume and recheckAll act only when it is true.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.pool.TaskRunner;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.spelling.wintertree.BackgroundChecker;
import com.lorvoria.editlive.java2.http.spelling.SpellCheckerCallback;
import com.lorvoria.editlive.java2.http.spelling.SpellingJarAsyncDownload;
import com.lorvoria.editlive.util.core.FileUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.wintertree.ssce.PropSpellingSession;

import java.awt.Point;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class LorvoriaBackgroundChecker
{
	private static final Log _log = LogFactory.getLog (LorvoriaBackgroundChecker.class);
	/**
	 * Null until the init task builds it; it stays null if session creation fails.
	 */
	private BackgroundChecker _bc;
	
	// whether background checking is enabled
	private boolean _enabled;
	private PropSpellingSession _ssce;
	
	// true while the spell checker initialisation task is running
	private boolean _initThread;
	
	public LorvoriaBackgroundChecker (final String sJarLoc, final boolean enabled, final EditorCommandHandler edCommand, final OperationManager operationManager)
	{
		// The bundled dictionary is only looked up when no jar location is given.
		final String bundled = sJarLoc == null ? SpellingLoader.bundledDictionaryLocation () : null;
		if (bundled != null) {
			// No dictionary jar configured or downloadable: the dictionary shipped with the editor
			// is read where it is (a folder or a jar entry prefix).
			_enabled = enabled;
			try {
				init (new URL (bundled), edCommand, operationManager);
			} catch (final Exception e) {
				_log.debug ("Unable to initialise background spell checking.", e);
			}
		} else if (sJarLoc == null) {
			_log.debug ("No spelling Jar has been specified and one could not be automatically detected.");
		} else if (edCommand.isSpellCheckerDownload()) { //the spell checker is in the midst of downloading it's wintertree jar
            // Returns without initialising, so _enabled stays false and every delegating method is
            // a no-op.
            return;
        } else {
			_enabled = enabled;

			_log.debug ("Initialising background spell checker.");
			
			try {
                // local jar URLs are loaded directly
                if (sJarLoc.startsWith ("file:") || sJarLoc.startsWith ("jar:")) {
                    File file = FileUtils.convertURLToFile (sJarLoc);
                    init (file.toURL (), edCommand, operationManager);
                } else {
                    String sJarName = sJarLoc.substring (sJarLoc.lastIndexOf (47) + 1, sJarLoc.length ());

                    // An empty name, for a location ending in '/', skips initialisation entirely.
                    if (sJarName.length () != 0) {
                        final File fJar = FileUtils.getFileNameFromURL (sJarName);

                        // use the cached jar unless not-modified checking is configured, otherwise download it
                        if (fJar.exists() && fJar.canRead() && !String.valueOf (edCommand.getConfig ().getItem ("spellCheck.useNotModified")).equalsIgnoreCase ("true")) {
                            init (fJar.toURL (), edCommand, operationManager);
                        } else {
                            handleDownload (sJarLoc, fJar, edCommand, operationManager);
                        }
                    }
                }
			} catch (final Exception e) {
				_log.debug ("Unable to initialise background spell checking.", e);
			}
		}
	}

    public boolean isEnabled() {
        return _enabled;
    }
	
	protected void init (final URL fileURL, final EditorCommandHandler edCommand, final OperationManager operationManager)
	{
		// this code runs in a pooled thread; when complete it notifies all threads
		// that wait for the spell checking dictionary to initialize
		Runnable runnable = new Runnable () {
			public void run ()
			{
				try
				{
					// Inside the anonymous Runnable, this refers to the Runnable itself, not the
					// outer checker.
					synchronized (this)	{
						PropSpellingSession session = SpellingLoader.createSession (getClass(), fileURL, edCommand, true);
						if (session == null) {
							_log.debug ("Spelling session did not load correctly, disabling background spell checker");
							// Returning here still runs the finally block, so waiters are released
							// while _bc stays null.
							return;
						}
						_ssce = session;
					}

					// The current _enabled value sets the checker's starting display state.
					_bc = new BackgroundChecker (_ssce, edCommand, operationManager, _enabled);
					
					_log.debug ("Background spell checker init complete");
					
					if (edCommand != null) {
						EPane storedEditor = edCommand.getStoredEditor();
						if (storedEditor != null) { 
							storedEditor.addSpellCheckItem();
						}
						XMLConfig config = edCommand.getConfig ();
						if (config!=null) {
							String enabled = config.getItem("spellCheck.startBackgroundChecking");
							// turn off background checking if configured
							if (enabled.equalsIgnoreCase("false"))
								stop ();
						}
					}
				}
				catch (final Exception e)
				{
					_log.error ("Unable to initialize background spell checking.", e);
				}
				finally
				{
					// let other threads that might wait for this
					// spell checker know that spell checking is done
					synchronized (LorvoriaBackgroundChecker.this)
					{
						// Cleared on success, failure or early return alike, so waiting threads
						// are never left blocked by this task.
						_initThread = false;
						LorvoriaBackgroundChecker.this.notifyAll ();
					}
				}
			}
		};
		// The flag is set under the same monitor the task's finally block uses, so the task cannot
		// clear it before it has been set.
		synchronized (this) {
			_initThread = true;
			TaskRunner.runAsync (runnable);
		}
	}
	
	// waits for initialisation to finish before returning the session
	PropSpellingSession getPropSellingSession() {
		waitForSpellingDictionaryToLoad ();
		return _ssce;
	}
	
	public void setSpellCheckComponent (final JTextComponent comp)
	{
		if (_bc != null && comp != null)
			_bc.setSpellCheckComponent (comp);
	}
	
    public void removeSpellCheckComponent (final JTextComponent comp)
    {
        if (_bc != null && comp != null)
            _bc.removeSpellCheckComponent(comp);
    }

    // waits for initialisation to finish before returning the checker
    public BackgroundChecker getWinterTreeComponent ()
	{
		waitForSpellingDictionaryToLoad ();
		return _bc;
	}
    
    // blocks until the initialisation task signals completion
	private void waitForSpellingDictionaryToLoad() {
		synchronized (this)
		{
			// Waits at most once. It returns at once if no init is pending, including when init
			// never started, and the caller may then get null.
			if (_initThread)
			{
				// if the initialize thread is still running we wait until it signals 
				// (using notifyAll) or stops
				try {
					wait ();
				} catch (InterruptedException e) {
					_log.debug ("Interrupted while waiting for spelling to initialize.");
				}
			}
		}
	}
	
	public void stop ()
	{
		// stop also clears existing highlights, unlike removeHighlights alone.
		if (_bc != null) {
			_bc.stop ();
			_bc.removeHighlights ();
		}
	}
	
	public void removeHighlights ()
	{
		if (_bc != null)
			_bc.removeHighlights ();
	}

	public void resume ()
	{
		// Re-enables checking and rechecks the whole text, since misspellings made while stopped
		// were not marked.
		if (_bc != null && _enabled) {
			_bc.resume ();
			_bc.recheckAll ();
		}
	}

	public boolean isInMisspelledWord (final JTextComponent comp, final Point p)
	{
		final boolean inMisspelledWord;
		// Reports false before the checker exists.
		if (_bc != null) {
			inMisspelledWord = _bc.isInMisspelledWord (comp, p);
		} else {
			inMisspelledWord = false;
		}
		return inMisspelledWord;
	}

    public void fillPopupMenu (final JTextComponent comp, final JPopupMenu menu, final int x, final int y,
    		final int maxSuggestions, final String ignoreAllLabel, final String addLabel, final String noSuggestionsLabel)
    {
        if (_bc != null) {
        	_bc.fillPopupMenu (comp, menu, x, y, maxSuggestions, ignoreAllLabel, addLabel, noSuggestionsLabel);
        }
    }
    
    public void recheckAll ()
    {
    	if (_bc != null && _enabled) {
    		_bc.recheckAll ();
    	}
    }
    
    public void setEnabled (final boolean b)
    {
    	// Without a checker, enabling is refused and the state is forced to false, so later resume
    	// and recheckAll calls stay inert.
    	if (_bc != null) {
    		_bc.setDisplayEnabled (b);
    		_enabled = b;
    	} else {
    		_log.error ("Unable to change enabled state of background checker - background checker not present");
    		_enabled = false;
    	}
    }
    
    public void addWord (final String word)
    {
    	try
		{
			// Does not wait for init. The word goes into the session's temporary lexicon, as
			// SentrySpellingDictionary.ignoreAll does.
			SpellingLoader.getTempLex(_ssce).addWord (word);
		}
		catch (final Exception ex)
		{
			_log.error ("Unable to add custom dictionary word: " + ex.toString(), ex);
		}
    }

    /**
     * Only the callback calls init, so checking starts after the download completes. A modified
     * result leaves the checker uninitialised.
     */
    private void handleDownload(final String sJarLoc, final File fJar, final EditorCommandHandler edCommand, final OperationManager operationManager) {
        final SpellCheckerCallback callback = new SpellCheckerCallback() {
            public void spellingJarReady(File file) {
                _log.debug("Spelling jar ready: "+file);
                if (file!=null)
                    try {
                        init(file.toURL(), edCommand, operationManager);
                    } catch (Exception e) {
                        _log.error("Failed to initialize spell checker.", e);
                    }
            }

            public void spellingJarNotModified(File file) {
                spellingJarReady(file); //use the downloaded file
            }

            public void spellingJarModified() {
                //don't do anything
            }
        };
        String sJar = sJarLoc;
        // A location with no scheme colon after its first character is treated as relative and
        // resolved against the page URL, e.g. "dict/en.jar" (indexOf gives -1).
        if (sJar.indexOf (':') <= 0) {
            final String sPage = edCommand.getPageURL().toExternalForm();
            sJar = URLUtils.combineURL(sPage, sJar);
        }
        if (_log.isDebugEnabled()) {
            _log.debug ("Downloading spelling jar from: "+sJar);
        }
        try {
            // The cached file fJar is passed along, so the download can report it as not modified
            // and reuse it.
            new SpellingJarAsyncDownload(new URL(sJar), fJar, callback, true).download();
        } catch (MalformedURLException e) {
            _log.error("Invalid spelling jar URL: "+sJar, e);
        }
    }
}
