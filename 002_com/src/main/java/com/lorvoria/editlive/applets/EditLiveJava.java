package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.applets.liveconnect.LiveConnectBridge;

/**
 * Scriptable editor surface. Each public method hands off to the LiveConnect dispatcher. The
 * exceptions are isReady, which reads the lifecycle stage instead.
 */
public class EditLiveJava extends EditLiveApplet {

  /**
   * Built during field initialisation from the inherited appletInternalMethods. That field must
   * already be set by the time the superclass constructor finishes.
   */
  private final LiveConnectBridge dispatcher = new LiveConnectBridge(appletInternalMethods);

  /**
   * Checks to see if the applet is open.
   */
  public boolean isReady() {
    // True only in OPEN. OPENING, FAILED and every shutdown stage report false.
    if (lifecycleStage.current() == AppletLifecycleStage.OPEN) {
      return true;
    }
    else {
      return false;
    }
  }

  public void switchMode(String s) {
    dispatcher.switchMode(s);
  }

  public void insertHTMLAtCursor(String s) {
    dispatcher.insertHtmlAtCursor(s);
  }

  /**
   * Sets the body from an already-encoded string.
   * @param body the encoded body to set
   */
  public void setEncodedBody(String body) {
    dispatcher.setBodyEncoded(body);
    // Every document or body setter fires setDocTrigger after handing content to the dispatcher,
    // so the trigger runs against the new content.
    setDocTrigger.perform();
  }

  /**
   * Triggers the crash screen.
   */
  public void triggerCrashScreen() {
    dispatcher.triggerCrashScreen();
  }

  /**
   * Sets the document from an already-encoded string.
   * @param doc the encoded document to set
   */
  public void setEncodedDocument(String doc) {
    dispatcher.setDocumentEncoded(doc);
    setDocTrigger.perform();
  }

  public String getDocument() {
    return dispatcher.getDocument();
  }

  public String getBody() {
    return dispatcher.getBody();
  }

  public String getHyperlinkAtCursor() {
    // Defaults to the absolute href.
    return getHyperlinkAtCursor(true);
  }

  /**
   * Retrieves the href of the hyperlink at the cursor, if present.
   *
   * @param getAbsolute <code>true</code> if the absolute value is required, <code>false</code> if the raw value is required.
   */
  public String getHyperlinkAtCursor(boolean getAbsolute) {
    return dispatcher.getHyperlinkAtCursor(getAbsolute);
  }

  /**
   * Returns whether or not the applet is dirty.
   */
  public boolean isDirty() {
    return dispatcher.isDirty();
  }

  /**
   * Sets the dirty flag as specified
   */
  public void setIsDirty(boolean aIsDirty) {
    dispatcher.setIsDirty(aIsDirty);
  }

  /**
   * Returns the spell checker status.
   */
  public boolean hasSpellingError() {
    return dispatcher.hasSpellingError();
  }

  public String getCompleteStyles() {
    return dispatcher.getCompleteStyles();
  }

  /**
   * Returns the text that is currently selected
   *
   */
  public String getSelectedText() {
    return dispatcher.getSelectedText();
  }

  /**
   * Sets the document.
   *
   * @param newDoc The document string to set
   */
  public void setDocument(String newDoc) {
    dispatcher.setDocument(newDoc);
    setDocTrigger.perform();
  }

  /**
   * This method sets the editor body
   *
   * @param newBody the HTML code to set
   */
  public void setBody(String newBody) {
    dispatcher.setBody(newBody);
    setDocTrigger.perform();
  }

  public void uploadImages() {
    dispatcher.uploadImages();
  }

  public void clearUndos() {
    dispatcher.clearUndos();
  }

  /**
   * Perform a custom action.
   *
   * @param aActionCommand The action command e.g. "CustomAction_TableProperties".
   */
  public void performCustomAction(String aActionCommand ) {
    dispatcher.performCustomAction(aActionCommand);
  }

  /**
   * Returns true when this applet has finished loading, returns false otherwise.
   *
   * @return true if the applet has finished loading, false otherwise
   */
  public boolean isLoadingComplete() {
    // Asks the dispatcher, not the lifecycle stage, so this can differ from isReady.
    return dispatcher.isLoaded();
  }

  /**
   * Sets the editor to browser mode.
   */
  public void browserMode() {
    dispatcher.setBrowserMode();
  }

  /**
   * Sets the editor to window mode.
   */
  public void windowMode() {
    dispatcher.setWindowMode();
  }
}
