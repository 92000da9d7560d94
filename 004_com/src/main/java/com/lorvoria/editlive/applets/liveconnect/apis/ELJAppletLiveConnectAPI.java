/*
 * Declares the editor operations reachable through LiveConnect, which LiveConnector implements:
 * reading or replacing the document, body and selection, querying styles, tracking the dirty flag,
 * switching modes, uploading images and running custom actions.
 */
package com.lorvoria.editlive.applets.liveconnect.apis;

public interface ELJAppletLiveConnectAPI {

    void switchMode(String mode);

    void insertHTMLAtCursor(String html);

    String getContent();

    String getDocument();

    String getBody();

    String getHyperlinkAtCursor();

    String getAppletName();

    boolean isDirty();

    void setIsDirty(boolean dirty);

    String getCompleteStyles();

    String getSelectedText();

    void processSubmit(String pageID);

    void setDocument(String html);

    void setBody(String body);

    void uploadImages();

    void clearUndos();

    String getPageID();

    void performCustomAction(String parameters);

    boolean isLoadingComplete();

    void storeSource();

    void browserMode();

    void windowMode();

}
