/*
 * Shared base for action sources that create actions by name. The constructor reads the handler's
 * listeners, enabled filters and modifier key once into final fields, so every action a subclass
 * creates reuses those same instances. Icon lookup and editor event registration pass straight to
 * the handler.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actionsource;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;

import javax.swing.Icon;

public abstract class BaseLorvoriaActionSource implements LorvoriaActionSource {

	protected final ActionHandler _handler;
	protected final EventListener _mainOnlyEventListener;
	protected final EventListener _delegatingEventListener;
	protected final EnabledFilter _designViewFilter;
	protected final EnabledFilter _inTableFilter;
	protected final EnabledFilter _editableEnabledFilter;
	protected final EnabledFilter _allDesignViewEnabledListener;
	protected final EnabledFilter _textSelectedEnabledFilter;
	protected final int _modifierKey;


	/**
	 * The handler must be non-null, since every getter is called here. Values it would return
	 * later are not seen.
	 */
	public BaseLorvoriaActionSource(ActionHandler handler) {
		_handler = handler;
		_mainOnlyEventListener = _handler.getMainOnlyEventListener();
		_delegatingEventListener = _handler.getDelegatingEventListener();
		_designViewFilter = _handler.getDesignViewFilter();
		_inTableFilter = _handler.getInTableFilter();
		_editableEnabledFilter = _handler.getEditableEnabledFilter();
		_allDesignViewEnabledListener = _handler.getAllDesignViewEnabledListener();
		_modifierKey = _handler.getModifierKey();
		_textSelectedEnabledFilter = _handler.getTextSelectedEnabledFilter();
	}

	protected Icon getIcon(String imageName) {
		return _handler.getIcon(imageName);
	}

	protected void addEditorEventListener(GenericEnabledFilter filter) {
		_handler.addEditorEventListener(filter);
	}
}
