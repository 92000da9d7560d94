/*
 * Adapts the editor API onto a Swing panel. Calls that arrive before the editor is built are
 * recorded in a Settings object; once it is built, most calls go to the command handler held in
 * the current EditorBean2 state. initialiseEditor builds the editor from the config source,
 * falling back to the bundled standard configuration, and seeds it with the held document or body
 * text. On success it sets state.debugMode, which most getters and setters check to choose between
 * the live editor and Settings. Changing the configuration source copies the live content back
 * into Settings, swaps in a fresh state and rebuilds. configure must run first, because almost
 * every method dereferences state without a null check.
 */
package com.lorvoria.editlive.api;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CacheManager;
import com.lorvoria.cache.StringConverter;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.editlive.ConfigSource;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editlive.SourceFilter;
import com.lorvoria.editlive.api.impl.CacheManagerImpl;
import com.lorvoria.editlive.api.impl.DocumentManagerImpl;
import com.lorvoria.editlive.api.impl.EditorActionsImpl;
import com.lorvoria.editlive.api.adapter.HttpManagerFactoryImpl;
import com.lorvoria.editlive.api.adapter.ImageManagerImpl;
import com.lorvoria.editlive.api.adapter.SelectionManagerImpl;
import com.lorvoria.editlive.api.impl.StyleManagerFactory;
import com.lorvoria.editlive.api.adapter.TableManagerImpl;
import com.lorvoria.editlive.api.adapter.ToolbarFactoryImpl;
import com.lorvoria.editlive.api.adapter.VersionManagerImpl;
import com.lorvoria.editlive.api.adapter.ViewManagerImpl;
import com.lorvoria.editlive.applets.AppletContext;
import com.lorvoria.editlive.applets.support.context.AppletFactory;
import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorTextUtils;
import com.lorvoria.editlive.custom.ActionController;
import com.lorvoria.editlive.custom.CustomTagController;
import com.lorvoria.editlive.custom.FileUploader;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.custom.HyperlinkDialogComponent;
import com.lorvoria.editlive.custom.ImageDialogComponent;
import com.lorvoria.editlive.ephoxaction.toolbar.ToolbarFactory;
import com.lorvoria.editlive.http.manager.HttpManagerFactory;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditorContainerPanel;
import com.lorvoria.editlive.java2.editor.EditorFactory;
import com.lorvoria.editlive.ui.pane.EditorPane;
import com.lorvoria.editlive.java2.editor.VersionInfoHolder;
import com.lorvoria.editlive.java2.editor.plugins.PluginLoader;
import com.lorvoria.editlive.java2.editor.spelling.model.SpellCheckModel;
import com.lorvoria.editlive.java2.editor.style.SelectionTextReader;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.toolbar.button.ToolbarItem;
import com.lorvoria.editlive.java2.license.LicenseChecker;
import com.lorvoria.editlive.java2.loading.DefaultResourceLoader;
import com.lorvoria.editlive.events.EventFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.java2.editor.EditMode;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.ui.design.DesignPane;
import com.lorvoria.editlive.text.CaretUtils;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.spelling.SpellerLoader;
import com.lorvoria.editlive.util.core.UrlUtil;
import com.lorvoria.editlive.util.view.SwingUtil;
import com.lorvoria.editlive.view.EditorActions;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;
import com.lorvoria.editlive.view.selection.SelectionManager;
import com.lorvoria.editlive.view.style.StyleManager;
import com.lorvoria.functional.function.Action;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.version.VersionManager;
import com.lorvoria.version.info.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Document;

/**
 * Backs an {@link ELJBean} with the editor. Settings made before the editor is
 * initialised are held until the editor is built.
 */
public final class EditorBean implements EditorApi {
  /**
   * The logger is keyed to the ELJBean class, so messages from this class are logged under that
   * category.
   */
  private static final Log log = LogFactory.getLog(ELJBean.class);

  /**
   * Replaced by configure, by the configuration setters and by setStyles, and set to null by
   * cleanup; most methods dereference it directly, so a call after cleanup throws
   * NullPointerException.
   */
  private EditorBean2 state;
  /**
   * Holds values given before the editor exists and supplies the starting content, styles and
   * flags for the next build.
   */
  private final Settings settings = new Settings();
  private final JPanel panel;
  private final ELJBean bean;
  private final Action2 services;
  private final VersionInfo version;

  public EditorBean(final JPanel panel, final ELJBean bean, final Action2 services, final VersionInfo version) {
    this.panel = panel;
    this.bean = bean;
    this.services = services;
    this.version = version;
  }

  public void configure(final boolean spellCheckDisabled, final String label, final String textfieldName, final int width, final int height, final Maybe<ConfigSource> editorContent, final EditorCommandHandler preloadedCommandHandler, final URL downloadURL) {
    // replaceState first carries the old handler's download URL into the new one; the next line
    // then overwrites it with the URL passed in.
    replaceState(EditorBean2.createWithSize(spellCheckDisabled, width, height, preloadedCommandHandler));
    state.commandHandler.setDownloadURL(downloadURL);
    EditorEnvironment.initLogging();
    EditorBean2.logEnvironmentDetails();
    settings.configSource = editorContent;
    if (label != null) {
      // The test ignores case, so "<HTML><BODY>hi</BODY></HTML>" is kept as the full document
      // (body) and "<p>hi</p>" as a fragment.
      if (label.toLowerCase().contains("<body")) {
        settings.body = label;
      } else {
        settings.fragment = label;
      }
    }
    if (textfieldName != null) {
      settings.styleSheet = textfieldName;
    }
    try {
      // The editor is built here only when spellCheckDisabled is true; otherwise the values are
      // just held until a later build.
      if (spellCheckDisabled) {
        initialiseEditor();
      }
    } catch (final Exception exception) {
      log.error("Unable to initialise bean", exception);
    }
  }

  @Override
  public EditorBean2 getEditorConfig() {
    return state;
  }

  /**
   * Replaces the state, carrying the download URL over from the old command
   * handler to the new one.
   * 
   * @param newState New state to replace the old state with.
   */
  private void replaceState(final EditorBean2 newState) {
    // Carries the download URL over only when both the old and new states have a command handler.
    // Passing null, as cleanup does, drops the state without carrying anything.
    if (state != null && newState != null && state.commandHandler != null && newState.commandHandler != null) {
      newState.commandHandler.setDownloadURL(state.commandHandler.getDownloadURL());
    }
    
    state = newState;
  }
  
  @Override
  public boolean isPreviewMode() {
    // Reports the held toolbarShown flag, not a value read from the editor.
    return settings.toolbarShown;
  }

  @Override
  public void setPreviewMode(final boolean b) {
    // Acts only on a change, so the same toolbar items are never added twice or removed when
    // absent.
    if (settings.toolbarShown != b) {
      settings.toolbarShown = b;
      // Walks the toolbar items that initialiseEditor stored in state.cursorState, adding each to
      // NORTH when shown and removing each otherwise.
      for (final ToolbarItem item : state.cursorState) {
        if (settings.toolbarShown)  panel.add(item, BorderLayout.NORTH);
        else                        panel.remove(item);
      }
    }
  }

  @Override
  public JMenuBar getMenuBar() {
    return state.cursorState.getMenuBar();
  }

  @Override
  public boolean isUndoAvailable() {
    // Reports the held sourceShown flag rather than asking the editor.
    return settings.sourceShown;
  }

  @Override
  public void setUndoAvailable(final boolean b) {
    if (settings.sourceShown != b) {
      settings.sourceShown = b;
      // Before the editor is built only the flag is recorded; it reaches documentModel only once
      // the build has set debugMode.
      if (state.debugMode) {
        state.documentModel.setUndoAvailable(settings.sourceShown);
      }
    }
  }

  @Override
  public JComponent getToolbarComponent() {
    return state.documentModel.getToolbar();
  }

  @Override
  public String getBody() {
    return getBody(true);
  }

  @Override
  public String getBody(final boolean includeCodeStyle) {
    // After the build this reads the live body content; before it, the held fragment is returned.
    if (state.debugMode)  return EditorTextUtils.getBodyContent(state.commandHandler, includeCodeStyle);
    else                  return settings.fragment;
  }

  @Override
  public int getUndoLimit() {
    // Returns the count from EditorTextUtils.countWords over the pane's document, or 0 while the
    // editor is not built.
    if (state.debugMode) {
      final EditorPane ePane = state.commandHandler.getEPane();
      return EditorTextUtils.countWords(ePane.getDocumentForUpdate(), ePane.getOperationManager(), true);
    } else {
      return 0;
    }
  }

  @Override
  public int getTabWidth() {
    if (state.debugMode) {
      final EditorPane ePane = state.commandHandler.getEPane();
      // Returns CaretUtils.measure over the pane's document, or 0 while the editor is not built.
      return CaretUtils.measure(ePane.getDocumentForUpdate(), ePane.getOperationManager());
    } else {
      return 0;
    }
  }

  @Override
  public String getCurrentUrl() {
    // Returns an empty string rather than null while the editor is not built.
    if (state.debugMode)  return EditorTextUtils.getCurrentFileUrl(state.commandHandler);
    else                  return "";
  }

  @Override
  public String getConfigurationUrl() {
    // Gives the URL as a string when URL_GETTER yields one, and an empty string when it does not
    // or no source is set.
    return settings.configSource.bind(ConfigSource.URL_GETTER).mapOrElse(UrlUtil.URL_TO_STRING, "");
  }

  @Override
  public void setConfigurationUrl(final URL url) {
    settings.configSource = ConfigSource.fromUrl(url);
    reinitialise();
  }

  @Override
  public File getConfigurationFile() {
    // Returns null when FILE_GETTER yields nothing or no source is set.
    return (File) ((Maybe) settings.configSource.bind(ConfigSource.FILE_GETTER)).getOrElse((Object) null);
  }

  @Override
  public void setConfigurationFile(final File file) {
    settings.configSource = ConfigSource.fromFile(file);
    reinitialise();
  }

  private void reinitialise() {
    // A fresh state with a default handler replaces the built one, then the editor is rebuilt from
    // the new config source. With spellCheckEnabled false, only the config source and the held
    // settings change.
    // syncSettings reads through whichever state is current at that moment, so it runs before
    // replaceState to read the editor being replaced.
    syncSettings();
    // The second check below reads the flag of the newly created state, not the replaced one.
    if (state.spellCheckEnabled) {
      replaceState(EditorBean2.forHandler(EditorBean2.createDefaultHandler()));
    }
    if (state.spellCheckEnabled) {
      // Unlike setConfigurationText and setConfigurationDom, this path logs build errors instead of throwing them.
      try {
        initialiseEditor();
      } catch (final Exception e) {
        log.error("Unable to initialise bean", e);
      }
    }
  }

  @Override
  public String getConfigurationText() {
    // Returns an empty string when TEXT_GETTER yields nothing.
    return (String) ((Maybe) settings.configSource.bind(ConfigSource.TEXT_GETTER)).getOrElse((Object) "");
  }

  @Override
  public void setConfigurationText(final String text) {
    // Same sequence as reinitialise, except that the source is set after the state swap and build
    // exceptions are thrown to the caller.
    syncSettings();
    if (state.spellCheckEnabled) {
      replaceState(EditorBean2.forHandler(EditorBean2.createDefaultHandler()));
    }
    // Set before the build so that initialiseEditor loads this text rather than the old source.
    settings.configSource = ConfigSource.fromText(text);
    if (state.spellCheckEnabled) {
      initialiseEditor();
    }
  }

  private void syncSettings() {
    // Copies the live styles and full document into Settings so that a rebuilt editor starts with
    // the current content; before the build this does nothing.
    if (state.debugMode) {
      settings.styleSheet = getStyles();
      // Stored as body, which initialiseEditor prefers over the fragment when it is non-empty.
      settings.body = getDocument(true);
    }
  }

  @Override
  public String getDocument() {
    return getDocument(true);
  }

  @Override
  public String getDocument(final boolean includeCodeStyle) {
    // Live source text after the build, held body before it.
    if (state.debugMode)  return EditorTextUtils.getSourceText(state.commandHandler, includeCodeStyle);
    else                  return settings.body;
  }

  @Override
  public void setDocument(final String sourceText) {
    if (state.debugMode) {
      // The editor configuration decides the path: with setContentClearUndo the sourcer's d call
      // replaces the content; otherwise the pane is first prepared for a content replace and a is
      // called.
      if (state.commandHandler.getConfig().setContentClearUndo())  state.commandHandler.sourcer().d(sourceText);
      else {
        state.commandHandler.getEPane().prepareContentReplace();
        state.commandHandler.sourcer().a(sourceText, null);
      }
    } else  settings.body = sourceText.trim();
  }

  @Override
  public void setBody(final String t) {
    if (state.debugMode) {
      // Mirrors setDocument, using the sourcer's c and b calls for body content.
      if (state.commandHandler.getConfig().setContentClearUndo())  state.commandHandler.sourcer().c(t);
      else {
        state.commandHandler.getEPane().prepareContentReplace();
        state.commandHandler.sourcer().b(t);
      }
    } else {
      // Clearing body to null makes initialiseEditor skip it and start from this fragment, e.g.
      // setBody(" <p>x</p> ") starts the editor with "<p>x</p>".
      settings.fragment = t.trim();
      settings.body = null;
      // initialiseEditor does nothing unless state.spellCheckEnabled is set, so this may only
      // record the text.
      initialiseEditor();
    }
  }

  @Override
  public void setCookie(final String name) {
    // The cookie is tied to the handler's page URL.
    state.commandHandler.setCookie(name, state.commandHandler.getPageURL());
  }

  @Override
  public void setCookie(final String name, final URL resourceUrl) {
    state.commandHandler.setCookie(name, resourceUrl);
  }

  @Override
  public String getCookie() {
    return state.commandHandler.getCookie();
  }

  @Override
  public String getCustomTagContent(final String name) {
    final Map<String, String> customTags = state.commandHandler.getCustomTagController().getCustomTags();
    // Returns null for a name with no custom tag.
    return customTags.get(name);
  }

  @Override
  public void setCustomTagContent(final String name, final String value) {
    final Map<String,String> customTags = state.commandHandler.getCustomTagController().getCustomTags();
    // Only tags already present can change, so this never adds a tag; an unknown name throws
    // IllegalArgumentException.
    if (customTags.containsKey(name))   customTags.put(name, value);
    else                                throw new IllegalArgumentException("Invalid custom tag ID. Custom tag does not exist");
  }

  @Override
  public void setOutputCharacterSet(final String charset) {
    state.commandHandler.setOutputCharset(charset);
  }

  @Override
  public String getOutputCharacterSet() {
    return state.commandHandler.getOutputCharset().toString();
  }

  @Override
  public void setStyles(final String styles) {
    // Stored first so that Settings always reflects the latest styles, whichever branch runs.
    settings.styleSheet = styles;
    if (state.debugMode) {
      // In a built editor the styles are added as a rule without a rebuild.
      getEPane().addStyleRule(styles);
    } else if (state.spellCheckEnabled) {
      // Before the build but with the flag set, the editor is built afresh; replaceState leaves
      // Settings untouched, so the next line reassigns the same value.
      replaceState(EditorBean2.forHandler(EditorBean2.createDefaultHandler()));
      settings.styleSheet = styles;
      initialiseEditor();
    }
  }

  @Override
  public String getStyles() {
    // The live styles are read through a SelectionTextReader over the handler.
    if (state.debugMode)  return new SelectionTextReader(state.commandHandler).read();
    else                  return settings.styleSheet;
  }

  @Override
  public boolean isDirty() {
    return state.commandHandler.isDirty();
  }

  @Override
  public void setDirty(final boolean b) {
    state.commandHandler.setIsDirty(b);
  }

  @Override
  public boolean hasSpellingError() {
    // Yields false when there is no pane or checker, when the checker is not running, or when it
    // has no results.
    final EditorPane editorPane = getEPane();
    final SpellCheckModel spellChecker = editorPane == null ? null : editorPane.getSpellChecker();
    return spellChecker != null && spellChecker.isRunning() && !spellChecker.getResults().isEmpty();
  }

  private EditorPane getEPane() {
    return state.commandHandler.getEPane();
  }

  @Override
  public synchronized LorvoriaEditorPane getEditorPane() {
    // The debug message warns that edits made through the returned pane bypass tracking.
    log.debug("Editor Pane retrieved. Untracked modifications may be made which will cause problems with track changes.");
    return getPane();
  }

  private DesignPane getPane() {
    final EditorPane ePane = getEPane();
    // Null when the handler has no pane yet.
    return ePane == null ? null :  ePane.getDesignPane();
  }

  @Override
  public synchronized JTextComponent getTextComponent() {
    return getEPane().getCodePane();
  }

  @Override
  public Document getConfigurationDom() {
    // Returns null when DOCUMENT_GETTER yields nothing.
    return (Document) ((Maybe) settings.configSource.bind(ConfigSource.DOCUMENT_GETTER)).getOrElse((Object) null);
  }

  @Override
  public void setConfigurationDom(final Document d) {
    // Same sequence as setConfigurationText, with a DOM source instead of text.
    syncSettings();
    if (state.spellCheckEnabled) {
      replaceState(EditorBean2.forHandler(EditorBean2.createDefaultHandler()));
    }
    settings.configSource = ConfigSource.fromDocument(d);
    if (state.spellCheckEnabled) {
      initialiseEditor();
    }
  }

  @Override
  public void insertAtSelection(final String content) {
    state.commandHandler.insertHTMLAtCursor(content);
  }

  @Override
  public void refresh() {
    state.commandHandler.broadcaster.refresh();
  }

  @Override
  public boolean isModified() {
    // Reports the handler's isCrippled result.
    return state.commandHandler.isCrippled();
  }

  @Override
  public void addImageDialogComponent(final Class<? extends ImageDialogComponent> className, final Object[] args) {
    state.commandHandler.addImageDialogComponent(className, args);
  }

  @Override
  public void addHyperlinkDialogComponent(final Class<? extends HyperlinkDialogComponent> className, final Object[] args) {
    state.commandHandler.addHyperlinkDialogComponent(className, args);
  }

  @Override
  public String getBaseUrl() {
    // The URL is returned in external form.
    return state.commandHandler.getDocumentBaseURL().toExternalForm();
  }

  @Override
  public void setBaseUrl(final String url) {
    state.commandHandler.setDocumentBaseURL(url);
  }

  @Override
  public void setRequestCallback(final HTTPRequestCallback callback) {
    state.commandHandler.setImageUploadHTTPRequestCallback(callback);
  }

  @Override
  public void setUrlCallback(final HTTPUrlCallback callback) {
    // A static call, so the callback applies at class level rather than to this bean's handler
    // alone.
    EditorCommandHandler.setHTTPUrlCallback(callback);
  }

  @Override
  public HTTPUrlCallback getUrlCallback() {
    return EditorCommandHandler.getHttpUrlCallback();
  }

  @Override
  public void setSourceFilter(final SourceFilter filter) {
    state.commandHandler.setFilter(filter);
  }

  @Override
  public SourceFilter getSourceFilter() {
    return state.commandHandler.getFilter();
  }

  @Override
  public boolean isInitFinished() {
    // True once initialiseEditor has added the editor to the panel and set debugMode.
    return state.debugMode;
  }

  @Override
  public OperationManager getOperationManager() {
    // Null while there is no pane.
    return getEPane() == null ? null : getEPane().getOperationManager();
  }

  @Override
  public DocumentModifier getDocumentModifier() {
    return getEPane() == null ? null : getEPane().getDocumentModifier();
  }

  @Override
  public void setToolbarVisible(final boolean b) {
    // Held only and passed to EditorFactory.createEditor at the next build; the current editor is
    // unaffected.
    settings.spellCheck = b;
  }

  @Override
  public boolean isToolbarVisible() {
    return settings.spellCheck;
  }

  @Override
  public void addPasteFilter(final PasteFilter filter) {
    state.commandHandler.addPasteFilter(filter);
  }

  @Override
  public PasteFilter[] getPasteFilters() {
    return state.commandHandler.getPasteFilters();
  }

  /**
   * Broadcasts event 303 carrying the given text.
   *
   * @param val header text
   */
  @Override
  public void setUsername(final String val) {
    state.commandHandler.broadcaster.broadcastEvent(EventFactory.create(303, val));
  }

  @Override
  public JScrollPane getScrollPane() {
    return getEPane() == null ? null : getEPane().getActiveScrollPane();
  }

  @Override
  public void setCurrentFile(final File file) {
    // A null file throws NullPointerException.
    state.commandHandler.setCurrentFile(file.toString());
  }

  @Override
  public File getCurrentFile() {
    final String currentFile = state.commandHandler.getCurrentFile();
    // Null when the handler has no current file.
    return currentFile == null ? null :  new File(currentFile);
  }

  @Override
  public String getLoadTimeErrorMessage() {
    return state.commandHandler.getLoadtimeErrorMessage();
  }

  @Override
  public boolean toggleEditable(final boolean editable) {
    // Before the build this throws IllegalStateException rather than returning false.
    if (state.debugMode)  return LicenseChecker.check(state.commandHandler.getLicense(), editable);
    else                  throw new IllegalStateException("ELJBean was not ready for the license call.");
  }

  @Override
  public void setFileUploader(final FileUploader fileUploader) {
    state.commandHandler.setFileUploader(fileUploader);
  }

  @Override
  public ConfigItem getConfigItem() {
    final XMLConfig config = state.commandHandler.getConfig();
    // Null when the handler has no configuration loaded.
    return config == null ? null : config.getRootConfigItem();
  }

  @Override
  public void setUiLocale(final Locale locale) {
    state.commandHandler.getEPane().setEditorLocale(locale);
  }

  @Override
  public Locale getUiLocale() {
    return state.commandHandler.getEPane().getEditorLocale();
  }

  @Override
  public void setSpellerLoader(final SpellerLoader loader) {
    // A null loader is ignored with a debug message and the current loader stays.
    if (loader == null) {
      log.debug("Not setting spellerloader - specified loader was null");
    } else {
      state.commandHandler.getEPane().setSpellerLoader(loader);
    }
  }

  @Override
  public EditMode getEditorMode() {
    return state.commandHandler.getEPane().getEditorMode();
  }

  // Loads the bundled standard configuration when no configuration was given.
  private static Supplier<Maybe<ConfigSource>> defaultConfig =
  new Supplier() {
    // Reads the bundled standard.xml as text. On failure it logs, shows a message and returns
    // none, so the fold in initialiseEditor takes the error action.
    private Maybe<ConfigSource> loadDefaultConfig() {
      try {
        final String configText = Settings.loadStandardConfig();
        return ConfigSource.fromText(configText);
      } catch (final Exception e) {
        log.error("Unable to set default configuration text", e);
        SwingUtil.showMessage((Component) null, (Object) Languages.getString(311, "2"));
        return Maybe.none();
      }
    }

    @Override
    public Object get() { return loadDefaultConfig(); }
  };

  /**
   * Defaults: empty fragment, styles and body; toolbarShown and sourceShown true; spellCheck
   * false; no config source.
   */
  public static final class Settings {
    public String fragment = "";
    public String styleSheet = "";
    public String body = "";
    public boolean toolbarShown = true;
    public boolean sourceShown = true;
    public boolean spellCheck = false;
    public Maybe<ConfigSource> configSource = Maybe.none();

    public static String loadStandardConfig() throws IOException {
      // Resolved relative to EditorBean's package, and closed in the finally block whether
      // conversion succeeds or fails.
      final InputStream resource = EditorBean.class.getResourceAsStream("standard.xml");
      try {                                                       
        return new StringConverter(false).convert(resource);
      } finally {
        resource.close();
      }
    }
  }

  @Override
  public void cleanup() {
    if (state != null) {
      // The event is broadcast through the old handler before the state is dropped.
      state.commandHandler.broadcaster.broadcastSimpleEvent(6);
    }
    // Passing null skips the download URL carry-over and leaves the bean without a state.
    replaceState(null);
  }

  @Override
  public TableManager getTableManager() {
    // A new manager is created on each call, built from a fresh view manager and the current
    // document modifier.
    return new TableManagerImpl(getViewManager(), getDocumentModifier());
  }

  @Override
  public DocumentManager getDocumentManager() {
    return createDocumentManager(true);
  }

  /**
   * Needs a built editor, since the design pane is dereferenced directly. Each call registers the
   * new manager as a property change listener on the pane, so repeated calls add more listeners.
   */
  public DocumentManager createDocumentManager(final boolean autoUpdate) {
    final DesignPane pane = getPane();
    final EditorCommandHandler commandHandler = state.commandHandler;    
    final DocumentManagerImpl documentManager = new DocumentManagerImpl(pane.getEditorDocument(), commandHandler, getTableManager(), new SelectionTextReader(commandHandler), autoUpdate);
    pane.addPropertyChangeListener(documentManager);

    return documentManager;
  }

  @Override
  public CacheManager getCacheManager() {
    return new CacheManagerImpl();
  }

  @Override
  public SelectionManager getSelectionManager() {
    final DesignPane pane = getPane();
    return new SelectionManagerImpl(pane.getSelectionModel());
  }

  @Override
  public StyleManager getStyleManager() {
    // Walks pane, design pane and styles, then wraps them with the handler's broadcaster; any
    // missing step ends in an exception with the given message.
    return (StyleManager) Maybe.fromNullable(getEPane())
    .map(EditorPane.PANE_GETTER)
    .map(DesignPane.STYLES_GETTER)
    .map(StyleManagerFactory.create(state.commandHandler.broadcaster))
    .getOrThrow("Style Manager not available at this time");
  }

  @Override
  public ViewManager getViewManager() {
    return new ViewManagerImpl(getPane());
  }

  @Override
  public VersionManager getVersionManager() {
    return new VersionManagerImpl(version);
  }

  @Override
  public Broadcaster getEventBroadcaster() {
    return state.commandHandler.broadcaster;
  }

  @Override
  public void setLocale(final Locale locale) {
    if (state.debugMode) {
      // Allowed only before the build; the tag is the locale's toString form, e.g. Locale.UK gives
      // "en_GB".
      throw new UnsupportedOperationException("Changing the language at runtime is not supported");
    }
    EditorEnvironment.setLocaleTag(locale.toString());
  }

  @Override
  public void addImagePreProcessor(final PreProcessor preProcessor) {
    state.commandHandler.addImagePreProcessor(preProcessor);
  }

  @Override
  public HttpManagerFactory getHttpManagerFactory() {
    return new HttpManagerFactoryImpl(state.commandHandler);
  }

  @Override
  public ToolbarFactory getToolbarFactory() {
    final EditorCommandHandler commandHandler = state.commandHandler;
    final boolean showInlineToolbarsOnMainToolbar = commandHandler.getConfig().showInlineToolbarsOnMainToolbar();
    // Passes the static VersionInfoHolder.versionInfo, not this bean's version field.
    return new ToolbarFactoryImpl(bean, commandHandler.getActionHandler(), showInlineToolbarsOnMainToolbar, VersionInfoHolder.versionInfo);
  }

  @Override
  public ImageManager getImageManager() {
    return new ImageManagerImpl(getPane());
  }

  @Override
  public EditorActions getEditorActions() {
    return new EditorActionsImpl(getPane());
  }

  @Override
  public void setMinCrashTimeout(final int timeout) {
    state.commandHandler.setMinCrashTimeout(timeout);
  }

  // ------------------------------------------------------------------------------------------------------------
  // INITIALISATION OPERATIONS
  // ------------------------------------------------------------------------------------------------------------

  private void initialiseEditor() {
    // Without state.spellCheckEnabled the call is a no-op, leaving the panel as it is.
    if (state.spellCheckEnabled) {
      final EditorBean outer = this;
      // Clearing the panel first removes any previous editor, toolbar items or error labels, so
      // rebuilding does not stack components.
      panel.removeAll();
      panel.setLayout(new BorderLayout());
      // The preferred size comes from the width and height stored in the state by configure.
      panel.setPreferredSize(new Dimension(outer.state.width, outer.state.height));
      final EditorCommandHandler handler = this.state.commandHandler;
      try {
        final URL documentBase = handler.getDownloadURL();
        final PluginLoader envLoader = PluginLoader.create(documentBase, new DefaultResourceLoader(), outer.bean, handler.getCharset());
        handler.setPluginLoader(envLoader);
        log.debug("Configuring with base URL: " + documentBase);
        // The default is loaded only when no source is set, and stored back so later builds reuse
        // it without reading the resource again.
        outer.settings.configSource = outer.settings.configSource.orGet(defaultConfig);
        final AppletContext appletContext = AppletFactory.create();
        // A present source is loaded through the handler with the download URL as base; an absent
        // one runs EditorEnvironment.errorAction.
        outer.settings.configSource.fold(new Action<ConfigSource>() {
          public void perform(final ConfigSource source) {
            handler.loadConfiguration(source, documentBase, appletContext);
          }
        }, EditorEnvironment.errorAction);
        // Plugins are loaded after the configuration, through the loader set on the handler above.
        envLoader.loadAction.perform();
      } catch (final Exception e) {
        log.error("Unable to initialise bean", e);
        showLoadError();
        return;
      }
      // A crippled or uninitialised handler gets an error label and no editor.
      if (handler.isCrippled() || !handler.isInitialised()) {
        showLoadError();
      } else {
        final String startingHTML;
        // When debugMode is still false these getters read Settings: a non-empty held document
        // wins, then the held fragment, then an empty html skeleton. After setBody("<p>x</p>"),
        // body is null and the start is "<p>x</p>".
        if (getDocument(true) != null && !getDocument(true).isEmpty()) {
          startingHTML = getDocument(true);
        } else {
          if (getBody(true).isEmpty())   startingHTML = "<html><body></body></html>";
          else                                  startingHTML = getBody(true);
        }
        log.debug("Initialising editor and content");
        final EditorContainerPanel editor = EditorFactory.createEditor(startingHTML, outer.settings.styleSheet, handler, false, outer.settings.spellCheck,
                                                                 false, outer.services, outer.version, handler.broadcaster, handler.getConfig());
        // Stored before the error check, so documentModel refers to the new editor even when it
        // reports an error.
        outer.state.documentModel = editor;

        if (editor.getErrorMessage() == null) {
          log.debug("Initialising Menu Bar");
          // When the toolbar is shown, toolbar items go to NORTH before the editor goes to CENTER.
          // setPreviewMode later adds or removes these same items.
          outer.state.cursorState = editor.createTabMenu();
          if (outer.settings.toolbarShown) {
            for (final ToolbarItem item : outer.state.cursorState) {
              outer.panel.add(item, BorderLayout.NORTH);
            }
          }
          outer.panel.repaint();
          outer.panel.add(editor, BorderLayout.CENTER);
          // debugMode is set only after the editor is in the panel, so getters switch to the live
          // editor once it is attached.
          outer.state.debugMode = true;
          // Distinct events mark the success path here and the failure path below.
          handler.broadcaster.broadcastSimpleEvent(228);
        } else {
          showLoadError();
          handler.broadcaster.broadcastSimpleEvent(358);
        }
      }
      // Re-lays out the panel after components were added or removed.
      outer.panel.revalidate();
      outer.panel.validate();
      outer.panel.repaint();
    }
  }

  private void showLoadError() {
    String errorMessage = state.commandHandler.getLoadtimeErrorMessage();
    // Falls back to a generic language string when the handler reports an empty message.
    if (errorMessage.isEmpty()) errorMessage = Languages.getString(19);
    // Added without a constraint, so in the BorderLayout it takes the CENTER slot.
    panel.add(ComponentFactory.createLabel(errorMessage));
  }

  // ------------------------------------------------------------------------------------------------------------
  // UTILITY OPERATIONS
  // ------------------------------------------------------------------------------------------------------------

  static String readFile(final File f) {
    try {
      final StringBuilder fileText = new StringBuilder();
      final BufferedReader r = new BufferedReader(new FileReader(f));
      try {
        // Each line is appended with '\n', so "a\r\nb" becomes "a\nb\n" and the last line always
        // ends with a newline.
        for (String line = r.readLine(); line != null; line = r.readLine()) {
          fileText.append(line).append('\n');
        }
      } finally {
        r.close();
      }
      return fileText.toString();
    } catch (final Exception e) {
      // the file could not be read: report it and return empty text
      SwingUtil.showMessage((Component) null, (Object) Languages.getString(312, new String[]{"3", f.getName()}));
      // Any read failure shows a message and returns empty text instead of throwing.
      return "";
    }
  }

  @Override
  public String getHyperlinkAtCursor() {
    // Empty string before the build.
    return state.debugMode ? EditorTextUtils.getSelectedLinkOrText(state.commandHandler) : "";
  }

  @Override
  public String getSelectedText() {
    return state.debugMode ? EditorTextUtils.getSelectionText(state.commandHandler) : "";
  }

  @Override
  public String getWordAtCursor() {
    return state.debugMode ? EditorTextUtils.getSelectedWord(state.commandHandler) : "";
  }

  @Override
  public void shutdown() {
    final EditorPane pane = state.commandHandler.getEPane();
    // Pending broadcasts are flushed before the undo state is updated.
    pane.getBroadcaster().flush();
    pane.updateUndoState();
  }

  @Override
  public void enableSpellCheck() {
    // The flag is set before the build because initialiseEditor checks it; calling this again
    // rebuilds the editor from the held settings.
    state.spellCheckEnabled = true;
    initialiseEditor();
  }

  @Override
  public CustomTagController getCustomTagController() {
    return state.commandHandler.getCustomTagController();
  }

  @Override
  public ActionController getActionController() {
    return state.commandHandler.getActionController();
  }

  @Override
  public void addPanel(final JPanel addPanel) {
    // Needs a built editor, since documentModel is set only by initialiseEditor.
    state.documentModel.addExtraPanel(addPanel);
  }

  @Override
  public void removePanel(final JPanel removePanel) {
    state.documentModel.removeExtraPanel(removePanel);
  }
}
