package com.lorvoria.editlive.custom;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.Map;

public class ActionController
{
    final ActionHandler actionHandler;

    /**
     * Package-private, so code outside this package obtains instances through
     * ActionControllerFactory.
     */
    ActionController(ActionHandler actionHandler) {
		 this.actionHandler = actionHandler;
	}

	public LorvoriaAction getAction(String id) {
		 return actionHandler.getAction(id);
	}

	public LorvoriaAction getAction(Map<String,String> attributes) {
		 return actionHandler.getAction(attributes);
	}

	/**
    * Copies each entry of the given settings onto the action's property values.
    * @param id action's id
    * @param actionSettings property keys and their new values
    * @return the action, or null if no action has the given id
    */
    public LorvoriaAction updateAction(String id, Map<String,?> actionSettings) {
        LorvoriaAction action = getAction(id);
        if( action!=null ) {
            updateAction(action, actionSettings);
        }
        return action;
    }
    
	/**
	 * Writes each entry onto the given action and returns that same action. A key already set is
	 * overwritten, and properties absent from the map keep their values.
	 */
	static LorvoriaAction updateAction(
			  LorvoriaAction epAction, Map<String,?> actionSettings) {
	    for( Map.Entry<String, ?> entry : actionSettings.entrySet() ) {
	        epAction.putValue(entry.getKey(), entry.getValue());
        }
        return epAction;
	}

	public LorvoriaAction getToolbarFromConfigItem(ConfigItem toolbar) {
		return actionHandler.getToolbarFromConfigItem(toolbar);
	}
}
