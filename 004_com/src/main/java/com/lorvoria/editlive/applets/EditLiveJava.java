package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.applets.liveconnect.apis.ELJAppletLiveConnectAPI;
import com.lorvoria.editlive.applets.liveconnect.framework.LiveConnector;

/**
 * The applet; its LiveConnect API delegates to a {@link LiveConnector}.
 */
public class EditLiveJava extends JSObjectApplet implements ELJAppletLiveConnectAPI {

  /**
   * One connector per applet. Every LiveConnect method below forwards to it unchanged and adds no
   * logic of its own.
   */
  private final LiveConnector liveConnector;

  public EditLiveJava() {
    // The superclass constructor has already run here, so the connector receives whatever
    // appletInternalMethods holds after it.
    liveConnector = new LiveConnector(appletInternalMethods);
  }

  /***********************************
   * S W I T C H   M O D E ( S )
   * *********************************/

  public void switchMode(final String to){
    // The target mode string is passed through as given and is not checked here.
    liveConnector.switchMode(to);
  }

  /***********************************
   *   O P E R A t I O N     M E T H O D S
   * *********************************/

  public void insertHTMLAtCursor(final String value) {
    liveConnector.insertHTMLAtCursor(value);
  }

  public String getContent() {
    return liveConnector.getContent();
  }

  public String getDocument() {
    return liveConnector.getDocument();
  }

  /***********************************
   *          G E T     M E T H O D S
   * *********************************/

  public String getBody() {
    return liveConnector.getBody();
  }

  public String getHyperlinkAtCursor(){
    return liveConnector.getHyperlinkAtCursor();
  }

  public String getAppletName(){
    return liveConnector.getAppletName();
  }

  public boolean isDirty() {
    return liveConnector.isDirty();
  }

  public void setIsDirty(final boolean isDirty) {
    liveConnector.setIsDirty(isDirty);
  }

  public String getCompleteStyles(){
    return liveConnector.getCompleteStyles();
  }

  public String getSelectedText() {
    return liveConnector.getSelectedText();
  }


  /*******************************************************
   *    S U B M I T    .   L O A D     M E T H O D S
   * *****************************************************/

  public void processSubmit(final String pageID) {
    liveConnector.processSubmit(pageID);
  }

  public void setDocument(final String html) {
    liveConnector.setDocument(html);
  }

  public void setBody(final String html) {
    liveConnector.setBody(html);
  }

  public void uploadImages() {
    liveConnector.uploadImages();
  }

  public void clearUndos(){
    liveConnector.clearUndos();
  }

  public String getPageID() {
    return liveConnector.getPageID();
  }

  public void performCustomAction(final String action) {
    liveConnector.performCustomAction(action);
  }

  /******************************
   * N A V I G A T I O N   M E T H O D S
   *************************************/

  public boolean isLoadingComplete() {
    return liveConnector.isLoadingComplete();
  }

  public void storeSource() {
    liveConnector.storeSource();
  }

  /*****************************
   * A P P L E T   W I N D O W   M E T H O D S
   ***************************************/

  public void browserMode() {
    liveConnector.browserMode();
  }

  public void windowMode() {
    liveConnector.windowMode();
  }

}
