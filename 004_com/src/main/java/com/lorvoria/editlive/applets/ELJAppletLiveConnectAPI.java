package com.lorvoria.editlive.applets;

/**
 * Interface of methods that we allow to be called on a specific ELJ instance through LiveConnect.
 */
public interface ELJAppletLiveConnectAPI {
	
	/**
     * Called by LiveConnect
     *
     * @return Returns a string representing the current contents of the Document being edited
     */	
	public String getContent();
	
    /**
     * Used to execute a custom action, and passing in the action string using live connect.
	 */
	public void performCustomActionLiveConnect(final String param);

	/**
	 * Called once the page has loaded, with the id of the proxy iframe.
	 */
	public void pageLoaded(final String idProxyIframe);
	
	/**
	 * Stores the current source of the editor.
	 */
	public void storeSource();

	/**
	 * Call this method to submit the form in which the applet resides.
	 */
	public void processSubmit(String id);
	
	/**
	 * Returns all the style info in the document's HEAD, concatenated into one big string.
	 */
	public String getCompleteStyles();

	/**
	 * Interface fields are implicitly public, static and final, so this is one shared constant,
	 * not per-instance state.
	 */
	public String value = "";
	
	/** the ID of the page you are working on **/
	public String getPageID();
}
