package com.lorvoria.editlive.applets;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.applets.js.JSInvoker;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEventBroadcaster;

import netscape.javascript.JSObject;

/**
 * Applet internals handed to helper classes. As a PostHandler it also covers submit, custom action
 * and kill.
 */
public interface AppletInternalMethods extends PostHandler {

	public String body();

	public String document();

	public String style();

	public ELJBean bean();
	
	public EditorEventBroadcaster broadcaster();
	
	public EditorCommandHandler edCommand();
	
	public JSObject jsObject();

	public void setBodyBeforeLoadingComplete(String body);

	public boolean isLoadingComplete();

	/**
	 * An object to allow access to reflection based javascript calls.
	 *
	 * @return an object to allow access to reflection based javascript calls
	 */
	public JSInvoker jsInvoker();
}
