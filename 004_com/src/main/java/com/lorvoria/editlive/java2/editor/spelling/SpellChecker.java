/*
 * Sets up the spell-check dialog once a dictionary location is resolved, and runs spell checks
 * through it. A file: or jar: location is used in place, so the dialog is built and the callback
 * fires at once. A remote jar is cached as a local file. It is downloaded again when the cached
 * copy is missing or corrupt, or when update checks are on. Download progress comes back through
 * SpellCheckerCallback methods, which show or hide _downloadingDialog and then start the engine or
 * announce the new jar. init must have created spellDialog before checkSpelling runs.
 * checkSpelling hands the dialog proxies that make each text-component call under doPrivileged.
 */
package com.lorvoria.editlive.java2.editor.spelling;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.EPane;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.http.spelling.SpellCheckerCallback;
import com.lorvoria.editlive.java2.http.spelling.SpellingJarAsyncDownload;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.FileUtils;
import com.lorvoria.editlive.util.core.URLUtils;
import com.lorvoria.editlive.util.gui.UIUtils;
import com.lorvoria.uitoolkit.JComponentFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class SpellChecker {

    private static final Log log = LogFactory.getLog(SpellChecker.class);

    private final EditorCommandHandler _edCommand;

    private final com.lorvoria.editlive.java2.editor.operation.OperationManager _manager;

    /**
     * Created by init and set to null by checkSpelling once the dialog has been shown, so each
     * check needs a fresh init.
     */
    private JSpellCheckDlg spellDialog;

    private final Component _owner;

    private final LorvoriaBackgroundChecker _backgroundChecker;

    /**
     * Shown by spellingJarModified while a new jar downloads, and hidden and cleared by
     * spellingJarReady.
     */
    JDialog _downloadingDialog;

    /**
     * Initialize the spell checker.
     *
     * @param ePane The EPane that the spell checker is attached to.
     * @param edCommand The EditorCommandHandler that the spell checker is attached to.
     * @param operationManager The operation manager.
     * @param callback Invoked when the spell checker is ready for use
     * (which will occur asynchronously if the spelling jar needs to be downloaded)
     * @param backgroundChecker The background spell checker.
     */
    public SpellChecker(EPane ePane, EditorCommandHandler edCommand, OperationManager operationManager,
            final SpellCheckCallback callback, final LorvoriaBackgroundChecker backgroundChecker) {
        this._edCommand = edCommand;
        this._manager = operationManager;
        this._backgroundChecker = backgroundChecker;
        // init casts this window to Frame, and to Dialog otherwise.
        this._owner = UIUtils.getWindowForComponent(ePane);

        final XMLConfig xmlConf = edCommand.getConfig();

        String sJarLoc = URLUtils.getSpellCheckURL(edCommand);
        if (sJarLoc == null) {
            // No dictionary jar configured or downloadable: use the dictionary shipped with the
            // editor.
            sJarLoc = SpellingLoader.bundledDictionaryLocation();
        }

        // When neither a configured nor a bundled location exists, init runs without the callback,
        // so spellCheckerReady is not called on this path.
        if (sJarLoc == null) {
            log.error("No spelling Jar has been specified and one could not be automatically detected.");
            init();
        } else {
            // Local locations are read where they are, with no cached copy and no download.
            if (SpellingLoader.isLocalResource(sJarLoc)) {
                initAndCallback(callback);
            } else {
                // The text after the last '/' names the cache file; for example "a/dict/en.jar"
                // gives "en.jar".
                String sJarName = sJarLoc.substring(sJarLoc.lastIndexOf('/') + 1, sJarLoc.length());
                try {
                    File fJar = FileUtils.getFileNameFromURL(sJarName);

                    if (fJar.exists()) {
                        try {
                            // Opening the copy as a ZipFile is only a validity test; a failure
                            // deletes it, so the exists check below sees no file and a download
                            // follows.
                            ZipFile zFile = new ZipFile(fJar);
                            zFile.close();
                        } catch (Exception e) {
                            log.warn("Error in spelling ZIP. File is not a valid ZIP. Attempting to download again.");
                            // zip file is corrupt, delete and re-download
                            fJar.delete();
                        }
                    }

                    // String.valueOf turns a missing item into "null", which is not "true", so an
                    // unset option means no update check.
                    boolean checkForUpdates = String.valueOf(xmlConf.getItem("spellCheck.useNotModified")).equalsIgnoreCase("true");
                    // A download is requested when there is no cached copy, or every time update
                    // checks are on; the downloader gets the flag so it can report the jar as not
                    // modified.
                    if(!fJar.exists() || checkForUpdates) {
                        // Relative locations are resolved against the page URL; the "http" prefix
                        // also matches https.
                        if (!sJarLoc.startsWith("http")) {
                            String sPage = edCommand.getPageURL().toExternalForm();
                            sJarLoc = URLUtils.combineURL(sPage, sJarLoc);
                        }
                        URL url = new URL(sJarLoc);
                        SpellCheckerCallback downloadCallback = new SpellCheckerCallback() {

                            public void spellingJarReady(File fSpellJar) {
                                log.debug("Spelling jar ready: " + fSpellJar);
                                if( _downloadingDialog != null ) {
                                    _downloadingDialog.setVisible(false);
                                    _downloadingDialog = null;
                                }
                                // Unlike spellingJarNotModified, this path never calls
                                // initAndCallback; it only broadcasts a text event or shows a
                                // message, depending on the "spellCheck.showOnDownload" option.
                                if (fSpellJar != null) {
                                    if (String.valueOf(xmlConf.getItem("spellCheck.showOnDownload")).equalsIgnoreCase("true")) {
                                        _edCommand.broadcastEvent(new TextEvent(this, 46, "", 0));
                                    } else {
                                        JOptionPane.showMessageDialog(_owner,
                                                Languages.getString(65),
                                                Languages.getString(864),
                                                JOptionPane.INFORMATION_MESSAGE);
                                    }
                                }
                            }

                            public void spellingJarNotModified(File fSpellJar) {
                                log.debug("Spelling jar not modified: " + fSpellJar);

                                // Previously downloaded spelling jar is up-to-date, continue with initialisation.
                                initAndCallback(callback);
                            }

                            public void spellingJarModified() {
                                log.debug("Spelling jar modified.");
                                JOptionPane jOption = new JOptionPane(Languages.getString(63), JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
                                _downloadingDialog = jOption.createDialog(_owner, EditorCommandHandler.getProductName());
                                JComponentFactory.positionDialog(_downloadingDialog);
                                _downloadingDialog.setVisible(true);
                            }
                        };

                        // The download runs asynchronously, so the constructor returns before any
                        // of the callbacks above fire.
                        new SpellingJarAsyncDownload(url, fJar, downloadCallback, checkForUpdates).download();
                    } else {
                        // Jar file exists, start up the spelling engine.
                        initAndCallback(callback);
                    }
                } catch (Exception exp) {
                    // Catches bad URLs and file-name errors from above; if logging itself fails,
                    // the stack trace is printed instead.
                    try {
                        log.error("An error occured while trying to run the spell checker: ", exp);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * init catches its own exceptions, so spellCheckerReady is called even when building the
     * dialog failed; this catch covers exceptions thrown by the callback.
     */
    private void initAndCallback(final SpellCheckCallback callback) {
        try {
            init();
            callback.spellCheckerReady(this);
        } catch (Exception e) {
            log.error("Failed to initialize the spelling checker", e);
        }
    }

    /**
     * Each component is wrapped so that the dialog only uses SpellingTextComponent methods, each
     * run under doPrivileged.
     */
    public void checkSpelling(final JTextComponent[] textComponent) {
    	// proxy any text components
    	SpellingTextComponent[] wrapper = new SpellingTextComponent[textComponent.length];
    	Class[] interfaces = new Class[] { 
        SpellingTextComponent.class 
    	};
    	for (int i = 0; i < textComponent.length; i++) {
			// Every call on the proxy goes to a PrivilegedInvocationHandler bound to the matching
			// component.
			wrapper[i]=(SpellingTextComponent)Proxy.newProxyInstance(
					getClass().getClassLoader(),
					interfaces,
					new PrivilegedInvocationHandler(textComponent[i]));
		}
    	
    	spellDialog.setJTextComponent(wrapper);
        spellDialog.setVisible(true);
        // The reference is dropped once setVisible returns, so another check needs init to run
        // first.
        spellDialog = null;
    }

    protected void init() {
        try {
            // An owner that is neither a Frame nor a Dialog raises ClassCastException, which is
            // logged, and spellDialog keeps its old value.
            spellDialog = (_owner instanceof Frame)
                    ? new JSpellCheckDlg((Frame)_owner, this._backgroundChecker, _edCommand, _manager)
                    : new JSpellCheckDlg((Dialog)_owner, this._backgroundChecker, _edCommand, _manager);
        } catch (Exception exp) {
            log.error("An error occured while trying to run the spell checker: ", exp);
        }
    }

	/**
	 * Forwards each proxy call to the method with the same name and parameter types on the wrapped
	 * object.
	 */
	static class PrivilegedInvocationHandler implements InvocationHandler {
		final Object _target;
		public PrivilegedInvocationHandler(Object target){
			_target = target;
		}

		public Object invoke(Object proxy, final Method method, final Object[] args)
				throws Throwable {
			// doPrivileged lets the reflective lookup, setAccessible and the call run with this
			// code's permissions rather than those of its callers.
			return AccessController.doPrivileged(new PrivilegedAction(){
				public Object run() {
					try {
						String methodName = method.getName();
						Class[] argTypes = method.getParameterTypes();
						Method realMethod = findMethod(_target.getClass(), methodName, argTypes);
						return realMethod.invoke(_target, args);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			});
		}
	}

    /**
     * Each method here is looked up on the target by name and parameter types, so its signature
     * must match a method the component class or one of its superclasses has.
     */
    public interface SpellingTextComponent {

        void requestFocus();

        void repaint();

        Container getParent();

        Rectangle modelToView(int c);

        void scrollRectToVisible(Rectangle aRect);

        void setSelectionStart(int p0);

        void setSelectionEnd(int p1);

        Document getDocument();

        void replaceSelection(String replacement);

        String getText();

        Object getClientProperty(Object key);

        Caret getCaret();

        int getSelectionEnd();

    }

    public interface SpellCheckCallback {

        void spellCheckerReady(SpellChecker spellChecker);
    }

	/**
	 * Finds the named method on the class or the nearest superclass that declares it, and makes it
	 * callable even when it is not public there.
	 */
	static Method findMethod(Class c, String methodName, Class[] argTypes) throws NoSuchMethodException {
		// Walks up from the target's class, so the most-derived declaration, an override included,
		// is found first.
		for (Class k = c; k != null; k = k.getSuperclass()) {
			try {
				Method m = k.getDeclaredMethod(methodName, argTypes);
				// Made accessible when either the method or its declaring class is not public; for
				// example, a public method on a package-private class still needs it.
				if (!java.lang.reflect.Modifier.isPublic(m.getModifiers())
						|| !java.lang.reflect.Modifier.isPublic(k.getModifiers())) {
					m.setAccessible(true);
				}
				return m;
			} catch (NoSuchMethodException e) {
				// look further up
			}
		}
		// Reached when no class in the chain declares the method; getMethod also searches public
		// interface members and otherwise throws NoSuchMethodException.
		return c.getMethod(methodName, argTypes);
	}
}
