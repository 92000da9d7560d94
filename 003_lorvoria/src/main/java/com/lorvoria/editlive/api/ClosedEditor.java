/*
 * Implements EditorApi with no state at all, so none of the editor's text, configuration, Swing
 * components or managers can be reached or changed through it. Reads fail as well as writes: a
 * query such as isDirty or isInitFinished throws instead of giving a default, so code that needs
 * those answers must ask while the editor is open. getUiLocale reaches the process-wide locale
 * through EditorEnvironment.getLocale, which asks Languages, while setUiLocale and setLocale both
 * throw, so the locale can be read here but not changed. cleanup is the sole void method that
 * returns normally, so teardown paths can call it after close.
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

/**
 * Implementation in effect once the editor has closed. Every method throws IllegalStateException
 * with the same message, with two exceptions: cleanup does nothing, and getUiLocale returns
 * the global locale. A late call therefore fails with a message naming the closed state. The class
 * has no fields, so any two instances behave identically. The class and all its methods are final,
 * so no subclass can bring individual methods back to life.
 */
public final class ClosedEditor implements EditorApi {
    /**
     * A second shutdown after close throws rather than returning quietly; teardown code that may
     * run more than once should rely on cleanup, which does return.
     */
    public final void shutdown() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Both setCookie overloads throw, with or without a URL, and getCookie below throws too, so a
     * cookie can be neither set nor read back after close.
     */
    public final void setCookie(String cookie) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void setCookie(String s, URL url) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final String getCookie() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * getCustomTagContent and setCustomTagContent both throw whatever arguments they get, null
     * included, since no argument is looked at before the exception.
     */
    public final String getCustomTagContent(String s) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void setCustomTagContent(String s, String s1) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Asking for the output character set throws instead of falling back to a default charset, and
     * setting one has no effect beyond the exception.
     */
    public final void setOutputCharacterSet(String charset) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final String getOutputCharacterSet() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * setStyles and getStyles both throw, so style text applied to the open editor cannot be read
     * back once it has closed.
     */
    public final void setStyles(String styles) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final String getStyles() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Throws rather than answering false, so an unsaved-changes check run after close cannot tell
     * a clean document from a dirty one; such checks must run while the editor is open.
     */
    public final boolean isDirty() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void setDirty(boolean dirty) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Throws instead of reporting that there are no spelling errors, so a caller cannot read
     * silence here as a clean document.
     */
    public final boolean hasSpellingError() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * No Swing handle is returned after close: the editor pane, text component, scroll pane, menu
     * bar and toolbar component getters all throw, so layout or focus code must not reach for them
     * through this object.
     */
    public final LorvoriaEditorPane getEditorPane() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final JTextComponent getTextComponent() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Configuration cannot be read back in any form: the DOM here and the URL, file and text
     * getters further down all throw, as do their setters.
     */
    public final Document getConfigurationDom() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void setConfigurationDom(Document document) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Content cannot be inserted; with setBody and setDocument throwing as well, no method writes
     * HTML into the closed editor.
     */
    public final void insertAtSelection(String html) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void refresh() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * isModified throws just as isDirty does, so neither flag offers a post-close answer.
     */
    public final boolean isModified() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The dialog class and parameter array are not looked at and nothing is instantiated, because
     * the exception is thrown before either is used.
     */
    public final void addImageDialogComponent(Class<? extends ImageDialogComponent> dialogClass, Object[] initialParams) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void addHyperlinkDialogComponent(Class<? extends HyperlinkDialogComponent> dialogClass, Object[] initialParams) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * getBaseUrl and setBaseUrl both throw, so relative links cannot be resolved against the
     * editor's base URL after close.
     */
    public final String getBaseUrl() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void setBaseUrl(String url) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * HTTP request and URL callbacks can neither be installed nor fetched back; getUrlCallback
     * throws rather than returning null.
     */
    public final void setRequestCallback(HTTPRequestCallback requestCallback) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void setUrlCallback(HTTPUrlCallback urlCallback) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final HTTPUrlCallback getUrlCallback() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Source and paste filters are all out of reach; getPasteFilters throws rather than returning
     * an empty array, so code iterating the filters must handle the exception.
     */
    public final void setSourceFilter(SourceFilter sourceFilter) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final SourceFilter getSourceFilter() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Throws instead of returning false, so a loop polling for initialisation ends in an exception
     * if the editor closes while it waits.
     */
    public final boolean isInitFinished() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * None of the editor's helper objects can be obtained after close: this getter,
     * getDocumentModifier and the table, document, cache, selection, style, view, version and
     * image manager getters all throw rather than returning null.
     */
    public final OperationManager getOperationManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final DocumentModifier getDocumentModifier() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Toolbar visibility can be neither set nor read, so UI code that mirrors it must read it
     * before close.
     */
    public final void setToolbarVisible(boolean visible) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final boolean isToolbarVisible() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void addPasteFilter(PasteFilter pasteFilter) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final PasteFilter[] getPasteFilters() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The user name is not stored or checked; the call throws before it is used.
     */
    public final void setUsername(String username) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final JScrollPane getScrollPane() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * setCurrentFile and getCurrentFile both throw, so the file the editor was working on must be
     * recorded before close.
     */
    public final void setCurrentFile(File file) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final File getCurrentFile() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Even the load-time error message throws, so error reporting that reads it must do so before
     * close.
     */
    public final String getLoadTimeErrorMessage() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The boolean result is never produced; the call throws before any editable state could
     * change.
     */
    public final boolean toggleEditable(boolean editable) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * No file uploader is kept; a later upload attempt would meet the same exception at whichever
     * method it calls.
     */
    public final void setFileUploader(FileUploader fileUploader) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The config item, custom tag controller and action controller getters all throw, so handlers
     * registered on them are unreachable through this object.
     */
    public final ConfigItem getConfigItem() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final CustomTagController getCustomTagController() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final ActionController getActionController() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * addPanel and removePanel both throw, so panels added while the editor was open must be
     * removed before close; afterwards this object offers no way to detach them.
     */
    public final void addPanel(JPanel panel) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void removePanel(JPanel panel) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Returns normally however often it is called, since the class holds no fields for a repeated
     * call to disturb.
     */
    public final void cleanup() {
        /* Intentionally a no-op once the editor has closed */
    }

    public final TableManager getTableManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final DocumentManager getDocumentManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final CacheManager getCacheManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final SelectionManager getSelectionManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final StyleManager getStyleManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final ViewManager getViewManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final VersionManager getVersionManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Event listeners cannot be added or removed through the broadcaster after close, because
     * getEventBroadcaster itself throws.
     */
    public final Broadcaster getEventBroadcaster() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Throws even though getUiLocale still answers; EditorEnvironment.setLocaleTag, which does not
     * go through the editor, passes a tag to Languages, the same class getUiLocale reads from.
     */
    public final void setLocale(Locale locale) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Image preprocessors are not registered; the argument is never looked at.
     */
    public final void addImagePreProcessor(PreProcessor preProcessor) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The HTTP manager factory, toolbar factory and editor actions are all out of reach, each
     * getter throwing rather than returning null.
     */
    public final HttpManagerFactory getHttpManagerFactory() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final ToolbarFactory getToolbarFactory() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final ImageManager getImageManager() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final EditorActions getEditorActions() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The timeout value is neither checked nor stored; any int, negative or zero included, ends in
     * the same exception.
     */
    public final void setMinCrashTimeout(int timeout) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * setBody throws, as do setDocument and insertAtSelection, so no method writes content into
     * the closed editor.
     */
    public final void setBody(String body) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * getUndoLimit and getTabWidth return int but give no fallback: they throw rather than
     * returning zero or a default.
     */
    public final int getUndoLimit() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final int getTabWidth() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final String getCurrentUrl() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final String getConfigurationUrl() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void setConfigurationUrl(URL url) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final File getConfigurationFile() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void setConfigurationFile(File file) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final String getConfigurationText() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void setConfigurationText(String text) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Neither form of getDocument nor of getBody returns text after close, whatever the boolean
     * flag, so the final content must be read before the editor closes.
     */
    public final String getDocument() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final String getDocument(boolean includeCodeStyle) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void setDocument(String sourceText) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final String getHyperlinkAtCursor() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final String getSelectedText() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final String getWordAtCursor() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * saveState throws, so any state to keep must be saved while the editor is open.
     */
    public final void saveState() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * The EditorBean2 settings, including its command handler, are not reachable from the closed
     * editor.
     */
    public final EditorBean2 getEditorConfig() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Preview mode can be neither read nor switched; isPreviewMode throws rather than answering
     * false.
     */
    public final boolean isPreviewMode() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void setPreviewMode(boolean previewMode) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final JMenuBar getMenuBar() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Undo availability can be neither read nor set, and getUndoLimit throws too, so no undo
     * information survives close.
     */
    public final boolean isUndoAvailable() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final void setUndoAvailable(boolean undoAvailable) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final JComponent getToolbarComponent() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final String getBody() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    public final String getBody(boolean includeCodeStyle) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Throws while getUiLocale beside it answers, so the pair is one-sided here: read works, write
     * does not.
     */
    public final void setUiLocale(Locale locale) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Answers from EditorEnvironment.getLocale, which returns Languages.getLocale(); the result is
     * the process-wide locale and does not depend on this object at all.
     */
    public final Locale getUiLocale() {
        return EditorEnvironment.getLocale();
    }

    /**
     * No speller loader is kept; spell checking cannot be reconfigured after close.
     */
    public final void setSpellerLoader(SpellerLoader spellerLoader) {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }

    /**
     * Throws rather than reporting a mode, so callers cannot use the edit mode to detect that the
     * editor has closed.
     */
    public final EditMode getEditorMode() {
        throw new IllegalStateException("Method not available - the editor has closed.");
    }
}
