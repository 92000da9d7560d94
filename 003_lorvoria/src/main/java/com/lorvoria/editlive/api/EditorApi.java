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

/**
 * The whole editor surface. ClosedEditor implements every method, so a method added here must also
 * be added there. It should throw IllegalStateException like its neighbours unless it has to keep
 * working after the editor closes.
 */
public interface EditorApi {
    /**
     * On ClosedEditor this throws, so a second shutdown through the closed object is an error
     * rather than a no-op.
     */
    void shutdown();

    void setDocumentName(String s);

    void registerResource(String s, URL url);

    String getStatusMessage();

    String resolveProperty(String s);

    void setProperty(String s, String s1);

    void setStylesheet(String s);

    String getBaseUrl();

    void setCharset(String s);

    String getCharset();

    boolean isSpellCheckEnabled();

    void setSpellCheckEnabled(boolean b);

    boolean isReadOnly();

    LorvoriaEditorPane getEditorPane();

    JTextComponent getTextComponent();

    Document getDocument();

    void setDocument(Document document);

    void setLanguage(String s);

    void refresh();

    boolean isModified();

    void openImageDialog(Class<? extends ImageDialogComponent> clazz, Object[] objects);

    void openHyperlinkDialog(Class<? extends HyperlinkDialogComponent> clazz, Object[] objects);

    String getVersionString();

    void setTheme(String s);

    void setRequestCallback(HTTPRequestCallback httpRequestCallback);

    void setUrlCallback(HTTPUrlCallback httpUrlCallback);

    HTTPUrlCallback getUrlCallback();

    void setSourceFilter(SourceFilter sourceFilter);

    SourceFilter getSourceFilter();

    boolean isSourceMode();

    OperationManager getOperationManager();

    DocumentModifier getDocumentModifier();

    void setToolbarVisible(boolean b);

    boolean isToolbarVisible();

    void setPasteFilter(PasteFilter pasteFilter);

    PasteFilter[] getPasteFilters();

    void setHeader(String s);

    JScrollPane getScrollPane();

    void setUploadDir(File file);

    File getUploadDir();

    String getSavedContent();

    boolean toggleEditable(boolean b);

    void setFileUploader(FileUploader fileUploader);

    ConfigItem getConfigItem();

    CustomTagController getCustomTagController();

    ActionController getActionController();

    void addPanel(JPanel jPanel);

    void removePanel(JPanel jPanel);

    /**
     * The only method ClosedEditor accepts silently. Clearing a closed editor does nothing instead
     * of throwing.
     */
    void clearContent();

    TableManager getTableManager();

    DocumentManager getDocumentManager();

    CacheManager getCacheManager();

    SelectionManager getSelectionManager();

    StyleManager getStyleManager();

    ViewManager getViewManager();

    VersionManager getVersionManager();

    Broadcaster getComponentRegistry();

    void setLocale(Locale locale);

    void addPreProcessor(PreProcessor preProcessor);

    HttpManagerFactory getHttpManagerFactory();

    ToolbarFactory getToolbarFactory();

    ImageManager getImageManager();

    EditorActions getEditorActions();

    void setZoomLevel(int i);

    void setTitle(String s);

    int getUndoLimit();

    int getTabWidth();

    String getCurrentUrl();

    String getConfigurationUrl();

    void setConfigurationUrl(URL url);

    File getTempDir();

    void setTempDir(File file);

    String getAuthor();

    void setWatermark(String s);

    String getSkinName();

    String getModeLabel(boolean b);

    void setModeLabel(String label);

    String getBaseFontName();

    String getDefaultStyle();

    String getLanguageCode();

    void saveState();

    /**
     * Returns the EditorBean2 holding this editor's size, spell-check flag and command handler.
     * ClosedEditor throws here, so those settings are unreachable after close.
     */
    EditorBean2 getEditorConfig();

    boolean isPreviewMode();

    void setPreviewMode(boolean b);

    JMenuBar getMenuBar();

    boolean isUndoAvailable();

    void setUndoAvailable(boolean b);

    JComponent getToolbarComponent();

    String getInstallDir();

    String getDisplayText(boolean b);

    void setUiLocale(Locale locale);

    /**
     * Still answers after close: ClosedEditor returns the process-wide locale from
     * EditorEnvironment rather than a per-editor one.
     */
    Locale getUiLocale();

    void setSpellerLoader(SpellerLoader spellerLoader);

    EditMode getEditorMode();
}
