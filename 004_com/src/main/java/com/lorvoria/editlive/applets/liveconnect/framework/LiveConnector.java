/*
 * Implements the editor API by pairing most operations with a prebuilt method object. Each object
 * goes to one shared LiveConnectExecutor, which chooses the loaded or not-loaded behaviour. Three
 * private liveConnect overloads cover effects with an argument, value-returning thunks and
 * argument-free effects. getAppletName, isLoadingComplete and getPageID read internals directly,
 * and processSubmit calls AppletList.callUpload. browserMode and windowMode build an effect on the
 * spot that broadcasts an event id.
 */
package com.lorvoria.editlive.applets.liveconnect.framework;

import com.lorvoria.editlive.applets.AppletInternalMethods;
import com.lorvoria.editlive.applets.liveconnect.apis.ELJAppletLiveConnectAPI;
import com.lorvoria.editlive.applets.liveconnect.methods.ClearUndosLiveConnect;
import com.lorvoria.editlive.applets.liveconnect.methods.GetBodyLiveConnect;
import com.lorvoria.editlive.applets.liveconnect.methods.GetCompleteStylesLiveConnect;
import com.lorvoria.editlive.applets.liveconnect.methods.GetContentLiveConnectSource;
import com.lorvoria.editlive.applets.liveconnect.methods.GetDocumentLiveConnect;
import com.lorvoria.editlive.applets.liveconnect.methods.GetHyperlinkAtCursorLiveConnect;
import com.lorvoria.editlive.applets.liveconnect.methods.GetSelectedTextLiveConnect;
import com.lorvoria.editlive.applets.liveconnect.methods.InsertHTMLAtCursorLiveConnect;
import com.lorvoria.editlive.applets.liveconnect.methods.IsDirtyLiveConnect;
import com.lorvoria.editlive.applets.liveconnect.methods.PerformCustomActionLiveConnect;
import com.lorvoria.editlive.applets.liveconnect.methods.SetBodyLiveConnect;
import com.lorvoria.editlive.applets.liveconnect.methods.SetDocumentLiveConnect;
import com.lorvoria.editlive.applets.liveconnect.methods.SetIsDirtyLiveConnect;
import com.lorvoria.editlive.applets.liveconnect.methods.StoreSourceLiveConnect;
import com.lorvoria.editlive.applets.liveconnect.methods.SwitchModeLiveConnect;
import com.lorvoria.editlive.applets.liveconnect.methods.UploadImagesLiveConnect;
import com.lorvoria.editlive.java2.AppletList;

/**
 * Implementation of ELJAppletLiveConnectAPI
 * 'Every editor API method call goes through the executor' results in:
 * 1. Thread safety.
 * 2. Uniform logging (method name and argument).
 */
public class LiveConnector implements ELJAppletLiveConnectAPI {

    /**
     * Each connector has its own executor, so the synchronized execute serializes calls on this
     * connector only, not across connectors.
     */
    private final LiveConnectExecutor liveConnectExecutor = new LiveConnectExecutor();

    private final AppletInternalMethods internals;

    /**
     * Created once per connector and reused on every call of the matching API method.
     */
    private final LiveConnectThunk<String> getBodyMethod = new GetBodyLiveConnect();
    private final LiveConnectThunk<String> getDocumentMethod = new GetDocumentLiveConnect();
    private final LiveConnectEffect<String> insertHTMLAtCursorMethod = new InsertHTMLAtCursorLiveConnect();
    private final LiveConnectEffect<String> switchModeMethod = new SwitchModeLiveConnect();
    private final LiveConnectThunk<String> getHyperlinkAtCursorMethod = new GetHyperlinkAtCursorLiveConnect();
    private final LiveConnectThunk<Boolean> isDirtyMethod = new IsDirtyLiveConnect();
    private final LiveConnectEffect<Boolean> setIsDirtyMethod = new SetIsDirtyLiveConnect();
    private final LiveConnectThunk<String> getCompleteStylesMethod = new GetCompleteStylesLiveConnect();
    private final LiveConnectThunk<String> getSelectedTextMethod = new GetSelectedTextLiveConnect();
    private final LiveConnectEffect<String> setDocumentMethod = new SetDocumentLiveConnect();
    private final LiveConnectEffect0 uploadImagesMethod = new UploadImagesLiveConnect();
    private final LiveConnectEffect<String> setBodyMethod = new SetBodyLiveConnect();
    private final LiveConnectEffect0 clearUndosMethod = new ClearUndosLiveConnect();
    private final LiveConnectEffect<String> customActionMethod = new PerformCustomActionLiveConnect();
    private final LiveConnectEffect0 storeSourceMethod = new StoreSourceLiveConnect();

    private final LiveConnectThunk<String> getContentMethod;

    public LiveConnector(final AppletInternalMethods internals) {
        this.internals = internals;
        // Built from the supplied internals rather than by a no-argument constructor, so it is set
        // here instead of at its declaration.
        this.getContentMethod = GetContentLiveConnectSource.get(internals);
    }

    /**
     * The effect's Unit result is discarded.
     */
    private <T> void liveConnect(LiveConnectEffect<T> method, T arg) {
        liveConnectExecutor.execute(internals, method, arg);
    }

    private <T> T liveConnect(LiveConnectThunk<T> method) {
        // The executor returns the thunk's ifLoadedE result, or its ifNotLoadedE default before
        // loading.
        return liveConnectExecutor.execute(internals, method);
    }

    private void liveConnect(LiveConnectEffect0 method) {
        liveConnectExecutor.execute(internals, method);
    }

    public void switchMode(String to) {
        liveConnect(switchModeMethod, to);
    }

    public void insertHTMLAtCursor(String html) {
        liveConnect(insertHTMLAtCursorMethod, html);
    }

    public String getDocument() {
        return liveConnect(getDocumentMethod);
    }

    public String getBody() {
        return liveConnect(getBodyMethod);
    }

    public String getContent() {
        return liveConnect(getContentMethod);
    }

    public String getHyperlinkAtCursor() {
        return liveConnect(getHyperlinkAtCursorMethod);
    }

    public boolean isDirty() {
        // Unboxes the Boolean from the thunk; a null result would throw NullPointerException here.
        return liveConnect(isDirtyMethod);
    }

    public void setIsDirty(boolean dirty) {
        // dirty is autoboxed to Boolean to match the effect's type parameter.
        liveConnect(setIsDirtyMethod, dirty);
    }

    public String getCompleteStyles() {
        return liveConnect(getCompleteStylesMethod);
    }

    public String getSelectedText() {
        return liveConnect(getSelectedTextMethod);
    }

    public void processSubmit(final String pageID) {
        // Bypasses the executor, so it runs on the calling thread whether or not the editor has
        // loaded and is not serialized with other calls.
        AppletList.callUpload(pageID);
    }

    public void setDocument(String html) {
        liveConnect(setDocumentMethod, html);
    }

    public void uploadImages() {
        liveConnect(uploadImagesMethod);
    }

    public void setBody(String body) {
        liveConnect(setBodyMethod, body);
    }

    public void clearUndos() {
        liveConnect(clearUndosMethod);
    }

    public void performCustomAction(String parameters) {
        liveConnect(customActionMethod, parameters);
    }

    public void storeSource() {
        liveConnect(storeSourceMethod);
    }

    // These don't require a 'loaded' state to execute - no need for the executor
    public String getAppletName() {
        return internals.getAppletName();
    }

    public boolean isLoadingComplete() {
        // Reads the same flag the executor checks, so a caller can test it before relying on
        // values that would otherwise be defaults.
        return internals.isLoadingComplete();
    }

    public String getPageID() {
        return internals.getPageID();
    }

    public void browserMode() {
        liveConnectRaiseEvent("browserMode", 5);
    }

    public void windowMode() {
        liveConnectRaiseEvent("windowMode", 4);
    }

    /**
     * Wraps the broadcast in an anonymous LiveConnectEffect0 named after the API method, so it is
     * logged and serialized like the other calls. Before loading, the call does nothing, so the
     * event is dropped rather than queued.
     */
    private void liveConnectRaiseEvent(String name, final int eventId) {
        liveConnect(new LiveConnectEffect0(name) {
            public void ifLoadedE(AppletInternalMethods internals) {
                // Uses the connector's internals field; the executor passes the same object as the
                // internals parameter.
                LiveConnector.this.internals.broadcaster().broadcastSimpleEvent(eventId);
            }

            public void ifNotLoadedE(AppletInternalMethods internals) {
            }
        });
    }

}
