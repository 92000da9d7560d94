/*
 * Lets code outside the package build an ActionController, whose constructor is package-private.
 */
package com.lorvoria.editlive.custom;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;

public class ActionControllerFactory {

	private ActionControllerFactory(){}
	
	public static ActionController createActionController(ActionHandler _actionHandler) {
		return new ActionController(_actionHandler);
	}
}
