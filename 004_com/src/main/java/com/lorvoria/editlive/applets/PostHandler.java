package com.lorvoria.editlive.applets;

import com.lorvoria.functional.closures.Effect;

/**
 * for events that can occur inside the form post (kill, submit, cache and customAction)
 */
public interface PostHandler {

	/*******************************************
	* C U S T O M   A C T I O N   H A N D L E R
	*******************************************/

	public void performCustomAction(String action);

	/*****************************
	* S U B M I T   H A N D L E R
	*************************/

	public void callSubmit();

	public void storeSource();

	public String getAppletName();

	public String getPageID();

	/**
	 * Returns the kill as an Effect, so the caller decides when it runs.
	 */
	public Effect killApplet();

}
