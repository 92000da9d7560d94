/*
 * Exposes the editor's LiveConnect calls as plain public methods, each backed by one handler field
 * and handed to the private dispatcher together with the host bridge. The dispatcher picks each
 * handler's unloaded or loaded entry point from host.isEditing, so one public method may return a
 * default, do nothing or throw, depending on whether the editor has loaded. The Encoded setters
 * reuse the plain set handlers wrapped in CharsetEncodedHandler, and the two mode setters
 * broadcast an event through a handler built on demand. Only isLoaded reads the host without going
 * through the dispatcher.
 */
package com.lorvoria.editlive.applets.liveconnect;

import com.lorvoria.editlive.applets.AppletBridge;
import com.lorvoria.editlive.applets.liveconnect.handlers.ClearUndosHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.GetBodyHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.GetCompleteStylesHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.GetDocumentHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.GetHyperlinkAtCursorHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.GetSelectedTextHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.HasSpellingErrorHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.InsertHtmlAtCursorHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.IsDirtyHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.PerformCustomActionHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.SetBodyHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.SetDocumentHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.SetIsDirtyHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.SwitchModeHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.TriggerCrashScreenHandler;
import com.lorvoria.editlive.applets.liveconnect.handlers.UploadImagesHandler;
import com.lorvoria.either.Unit;

public final class LiveConnectBridge {

  public LiveConnectBridge(final AppletBridge host) {
    this.host = host;
  }

  /**
   * Each bridge creates its own dispatcher, so the dispatcher's synchronized lock orders calls
   * made through this bridge, not calls made through separate bridge instances.
   */
  private final LiveConnectDispatcher dispatcher = new LiveConnectDispatcher();

  /**
   * Passed as the bridge argument on every dispatch, so all handlers, including the anonymous
   * broadcast handler, see this same object.
   */
  private final AppletBridge host;

  /**
   * Used for handlers that take a real argument; for TypedHandler the result type is Unit, which
   * the void public methods discard.
   */
  private <A, B> B dispatch(
      final NamedHandler<A, B> handler,
      final A argument) {
    return dispatcher.invoke(host, handler, argument);
  }

  /**
   * Overload for handlers whose input type is Unit, that is ValueHandler and VoidHandler; it
   * supplies Unit.INSTANCE, which the dispatcher's debug log prints as no argument.
   */
  private <T> T dispatch(final NamedHandler<Unit, T> handler) {
    return dispatcher.invoke(host, handler, Unit.INSTANCE);
  }

  private final ValueHandler<String> getBody = new GetBodyHandler();

  public String getBody() {
    // Before the editor loads, GetBodyHandler throws IllegalStateException and it propagates out
    // of this method; getDocument behaves the same way.
    return dispatch(getBody);
  }

  private final ValueHandler<String> getDocument = new GetDocumentHandler();

  public String getDocument() {
    return dispatch(getDocument);
  }

  private final TypedHandler<String> insertHtmlAtCursor = new InsertHtmlAtCursorHandler();

  public void insertHtmlAtCursor(final String html) {
    dispatch(insertHtmlAtCursor, html);
  }

  private final TypedHandler<String> switchMode = new SwitchModeHandler();

  public void switchMode(final String mode) {
    dispatch(switchMode, mode);
  }

  private final NamedHandler<Boolean, String> hyperlinkAtCursor = new GetHyperlinkAtCursorHandler();

  /**
   * Get the hyperlink at cursor
   *
   * @param deprecated When true, the hyperlink is read on the calling thread.
   */
  public String getHyperlinkAtCursor(boolean deprecated) {
    // The flag is autoboxed and becomes the handler input; before load the result is an empty
    // string whatever the flag is.
    return dispatch(hyperlinkAtCursor, deprecated);
  }

  private final ValueHandler<Boolean> isDirty = new IsDirtyHandler();

  public boolean isDirty() {
    // Unboxes the handler's Boolean result; before load the handler returns false.
    return dispatch(isDirty);
  }

  private final TypedHandler<Boolean> setIsDirty = new SetIsDirtyHandler();

  public void setIsDirty(final boolean isDirty) {
    dispatch(setIsDirty, isDirty);
  }

  private final ValueHandler<Boolean> hasSpellingError = new HasSpellingErrorHandler();

  public boolean hasSpellingError() {
    return dispatch(hasSpellingError);
  }

  private final ValueHandler<String> completeStyles = new GetCompleteStylesHandler();

  public String getCompleteStyles() {
    return dispatch(completeStyles);
  }

  private final ValueHandler<String> selectedText = new GetSelectedTextHandler();

  public String getSelectedText() {
    return dispatch(selectedText);
  }

  private final TypedHandler<String> setDocument = new SetDocumentHandler();

  public void setDocument(final String document) {
    dispatch(setDocument, document);
  }

  /**
   * A second SetDocumentHandler instance, wrapped so that the value is URL-decoded before
   * setDocument sees it; its log name becomes Encoded setDocument. Before load, the value is
   * decoded first and then the wrapped handler throws.
   */
  private final TypedHandler<String> setDocumentEncoded =
      CharsetEncodedHandler.wrap(new SetDocumentHandler());

  public void setDocumentEncoded(final String document) {
    dispatch(setDocumentEncoded, document);
  }

  private final VoidHandler uploadImages = new UploadImagesHandler();

  public void uploadImages() {
    dispatch(uploadImages);
  }

  private final TypedHandler<String> setBody = new SetBodyHandler();

  public void setBody(final String body) {
    dispatch(setBody, body);
  }

  /**
   * Same wrapping as setDocumentEncoded, applied to its own SetBodyHandler instance, so the log
   * name is Encoded setBody.
   */
  private final TypedHandler<String> setBodyEncoded =
      CharsetEncodedHandler.wrap(new SetBodyHandler());

  public void setBodyEncoded(final String body) {
    dispatch(setBodyEncoded, body);
  }

  private final VoidHandler clearUndos = new ClearUndosHandler();

  public void clearUndos() {
    dispatch(clearUndos);
  }

  private final TypedHandler<String> performCustomAction =
      new PerformCustomActionHandler();

  public void performCustomAction(final String action) {
    dispatch(performCustomAction, action);
  }

  public boolean isLoaded() {
    // Uses the same isEditing check the dispatcher uses to choose a path, so true here means a
    // call made now takes the loaded path.
    return host.isEditing();
  }

  public void setBrowserMode() {
    // The event id is passed unchanged to the broadcaster once loaded; before load the call does
    // nothing.
    broadcastEvent("browserMode", 5);
  }

  public void setWindowMode() {
    broadcastEvent("windowMode", 4);
  }

  private final VoidHandler triggerCrashScreen =
      new TriggerCrashScreenHandler();

  public void triggerCrashScreen() {
    dispatch(triggerCrashScreen);
  }

  /**
   * Builds a new handler on each call, named after the event, so the broadcast goes through the
   * same dispatcher lock and loaded check as the other calls.
   */
  private void broadcastEvent(final String name, final int eventId) {
    dispatch(new VoidHandler(name) {
      @Override
      public void runUnloaded(final AppletBridge bridge) {
        // ignore the event
      }

      @Override
      public void runLoaded(final AppletBridge bridge) {
        // Reads host instead of the bridge parameter; they are the same object because dispatch
        // always passes host.
        host.getBroadcaster().broadcastSimpleEvent(eventId);
      }
    });
  }

}
