/*
 * Declares everything callers use to drive one editor instance: document and body text in and out,
 * configuration as DOM, URL, file or text, cookies and HTTP callbacks, source and paste filters,
 * dialog components, Swing components, and the editor's managers and factories. ClosedEditor
 * implements it for the closed state, throwing IllegalStateException from every method except
 * cleanup and getUiLocale, so a caller holding this type must be ready for that exception on
 * almost any call once the editor has closed.
 */
package com.lorvoria.editlive.api;

import com.lorvoria.cache.CacheManager;
import com.lorvoria.editlive.PasteFilter;
import com.lorvoria.editlive.SourceFilter;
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
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;
import com.lorvoria.editlive.java2.editor.EditMode;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ImageManager;
import com.lorvoria.editlive.model.table.TableManager;
import com.lorvoria.editlive.plugins.PreProcessor;
import com.lorvoria.editlive.spelling.SpellerLoader;
import com.lorvoria.editlive.view.EditorActions;
import com.lorvoria.editlive.view.LorvoriaEditorPane;
import com.lorvoria.editlive.view.ViewManager;
import com.lorvoria.editlive.view.selection.SelectionManager;
import com.lorvoria.editlive.view.style.StyleManager;
import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.version.VersionManager;

import java.io.File;
import java.net.URL;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Document;

public interface EditorApi {
    /**
     * shutdown and cleanup are separate operations; in ClosedEditor shutdown throws while cleanup
     * returns, so only cleanup suits teardown code that may run after close.
     */
    void shutdown();

    void setCookie(String s);

    /**
     * The second overload takes a URL beside the string; ClosedEditor rejects both forms alike.
     */
    void setCookie(String s, URL url);

    String getCookie();

    String getCustomTagContent(String s);

    void setCustomTagContent(String s, String s1);

    void setOutputCharacterSet(String s);

    String getOutputCharacterSet();

    void setStyles(String s);

    String getStyles();

    boolean isDirty();

    void setDirty(boolean b);

    boolean hasSpellingError();

    LorvoriaEditorPane getEditorPane();

    JTextComponent getTextComponent();

    /**
     * Configuration comes in four forms, each with a getter and setter: this DOM pair and the URL,
     * file and text pairs further down.
     */
    Document getConfigurationDom();

    void setConfigurationDom(Document document);

    void insertAtSelection(String s);

    void refresh();

    boolean isModified();

    void addImageDialogComponent(Class<? extends ImageDialogComponent> clazz, Object[] objects);

    void addHyperlinkDialogComponent(Class<? extends HyperlinkDialogComponent> clazz, Object[] objects);

    String getBaseUrl();

    void setBaseUrl(String s);

    void setRequestCallback(HTTPRequestCallback httpRequestCallback);

    void setUrlCallback(HTTPUrlCallback httpUrlCallback);

    HTTPUrlCallback getUrlCallback();

    void setSourceFilter(SourceFilter sourceFilter);

    SourceFilter getSourceFilter();

    boolean isInitFinished();

    OperationManager getOperationManager();

    DocumentModifier getDocumentModifier();

    void setToolbarVisible(boolean b);

    boolean isToolbarVisible();

    void addPasteFilter(PasteFilter pasteFilter);

    /**
     * Returns an array rather than a List; ClosedEditor throws here instead of returning an empty
     * array.
     */
    PasteFilter[] getPasteFilters();

    void setUsername(String s);

    JScrollPane getScrollPane();

    void setCurrentFile(File file);

    File getCurrentFile();

    String getLoadTimeErrorMessage();

    boolean toggleEditable(boolean b);

    void setFileUploader(FileUploader fileUploader);

    ConfigItem getConfigItem();

    CustomTagController getCustomTagController();

    ActionController getActionController();

    void addPanel(JPanel jPanel);

    void removePanel(JPanel jPanel);

    void cleanup();

    TableManager getTableManager();

    DocumentManager getDocumentManager();

    CacheManager getCacheManager();

    SelectionManager getSelectionManager();

    StyleManager getStyleManager();

    ViewManager getViewManager();

    VersionManager getVersionManager();

    Broadcaster getEventBroadcaster();

    void setLocale(Locale locale);

    void addImagePreProcessor(PreProcessor preProcessor);

    HttpManagerFactory getHttpManagerFactory();

    ToolbarFactory getToolbarFactory();

    ImageManager getImageManager();

    EditorActions getEditorActions();

    void setMinCrashTimeout(int i);

    void setBody(String s);

    int getUndoLimit();

    int getTabWidth();

    String getCurrentUrl();

    /**
     * Returns a String though setConfigurationUrl takes a URL, so a value read back has to be
     * turned into a URL before it can be passed in again.
     */
    String getConfigurationUrl();

    void setConfigurationUrl(URL url);

    File getConfigurationFile();

    void setConfigurationFile(File file);

    String getConfigurationText();

    void setConfigurationText(String s);

    /**
     * getDocument and getBody each have a boolean overload; ClosedEditor names that parameter
     * includeCodeStyle.
     */
    String getDocument();

    String getDocument(boolean b);

    void setDocument(String sourceText);

    String getHyperlinkAtCursor();

    String getSelectedText();

    String getWordAtCursor();

    void saveState();

    /**
     * Returns EditorBean2, which pairs size, spell-check and debug settings with the editor's
     * EditorCommandHandler.
     */
    EditorBean2 getEditorConfig();

    boolean isPreviewMode();

    void setPreviewMode(boolean b);

    JMenuBar getMenuBar();

    boolean isUndoAvailable();

    void setUndoAvailable(boolean b);

    JComponent getToolbarComponent();

    String getBody();

    String getBody(boolean b);

    void setUiLocale(Locale locale);

    /**
     * The one query ClosedEditor still answers, from EditorEnvironment.getLocale, so after close
     * it gives only the process-wide locale.
     */
    Locale getUiLocale();

    void setSpellerLoader(SpellerLoader spellerLoader);

    EditMode getEditorMode();
}
