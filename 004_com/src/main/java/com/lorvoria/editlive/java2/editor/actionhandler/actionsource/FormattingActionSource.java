/*
 * Builds the Swing actions for text formatting (bold, italic, underline, text color and highlight
 * color) on request by name. The caller passes a name to create, which returns a new, fully wired
 * action or null. Bold, italic and underline fire an editor event through the handler's delegating
 * listener when clicked. They also register an ActionToggler with the handler, so their check mark
 * follows later editor events. The two color entries are LorvoriaColorAction instances that
 * receive the delegating listener and an event id directly.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actionsource;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionToggler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.LorvoriaColorAction;
import com.lorvoria.editlive.languages.Languages;

import javax.swing.Action;
import javax.swing.KeyStroke;
import java.awt.event.KeyEvent;

/**
 * This action source looks after all of the formatting actions - bold, italic, underline...
 * etc
 */
public class FormattingActionSource extends BaseLorvoriaActionSource {

  public FormattingActionSource(ActionHandler handler) {
	  super(handler);
	}

	/**
	 * Matches the name exactly and case-sensitively, and any unknown name falls through to return
	 * null. Each call builds a new action, and for the three toggled styles it also registers
	 * another toggler with the handler, so repeated calls for the same name add more listeners.
	 */
	public LorvoriaAction create(String name) {
    LorvoriaAction action = null;

    // Numeric arguments are language string keys, event ids and toggle on/off event ids.
    if (name.equals("bold")) {
      action = new LorvoriaAction();
      action.putValue(Action.SMALL_ICON, _handler.getIcon("bold_16.png"));
      action.putValue(Action.NAME, Languages.getString(282));
      action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_B));
      action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, _handler.getModifierKey()));
      action.putValue("showcheckmark", Boolean.TRUE);

      // On click, the listener fires the fixed event id with a null string and -1, and the event
      // is passed on to the handler's delegating listener. Italic and underline follow the same
      // pattern with their own ids.
      EventFiringActionListener firer = new EventFiringActionListener(40, null, -1);
      firer.addEventListener(_handler.getDelegatingEventListener());
      action.addActionListener(firer);

      action.addEnabledFilter(_handler.getEditableEnabledFilter());
      // The code-view setting is read only once, when the action is created. If formatting is
      // allowed in code view, only the editable filter is attached; otherwise the design-view
      // filter is attached as well.
      if (!_handler.getEnableFormattingInCodeView()) {
        action.addEnabledFilter(_handler.getDesignViewFilter());
      }
      // Registering the toggler as an editor event listener lets the action's check mark be
      // switched by the two given event ids, independently of clicks on the action itself.
      ActionToggler toggler = new ActionToggler(action, 28, 27);
      _handler.addEditorEventListener(toggler);

    } else if (name.equals("italic")) {
      action = new LorvoriaAction();
      action.putValue(Action.NAME, Languages.getString(283));
      action.putValue(Action.SMALL_ICON, _handler.getIcon("italic_16.png"));
      action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_I));
      action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, _handler.getModifierKey()));
      action.putValue("showcheckmark", Boolean.TRUE);

      EventFiringActionListener firer = new EventFiringActionListener(39, null, -1);
      firer.addEventListener(_handler.getDelegatingEventListener());
      action.addActionListener(firer);

      action.addEnabledFilter(_handler.getEditableEnabledFilter());
      if (!_handler.getEnableFormattingInCodeView()) {
        action.addEnabledFilter(_handler.getDesignViewFilter());
      }

      ActionToggler toggler = new ActionToggler(action, 26, 25);
      _handler.addEditorEventListener(toggler);

    } else if (name.equals("underline")) {
      action = new LorvoriaAction();
      action.putValue(Action.NAME, Languages.getString(284));
      action.putValue(Action.SMALL_ICON, _handler.getIcon("underline_16.png"));
      action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_U));
      action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U, _handler.getModifierKey()));
      action.putValue("showcheckmark", Boolean.TRUE);

      EventFiringActionListener firer = new EventFiringActionListener(38, null, -1);
      firer.addEventListener(_handler.getDelegatingEventListener());
      action.addActionListener(firer);

      action.addEnabledFilter(_handler.getEditableEnabledFilter());
      if (!_handler.getEnableFormattingInCodeView()) {
        action.addEnabledFilter(_handler.getDesignViewFilter());
      }

      ActionToggler toggler = new ActionToggler(action, 24, 23);
      _handler.addEditorEventListener(toggler);

    } else if (name.equals("color")) {
      // The color action takes the editor config, the delegating listener, a translated name, an
      // icon and its event id (70 here, 110 for highlight) in its constructor, so no separate
      // EventFiringActionListener is attached.
      action = new LorvoriaColorAction(_handler.getCommandHandler().getConfig(),
        _delegatingEventListener,
        Languages.getString(290), getIcon("JColorChooserColor16.gif"), 70);

      action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));

      // Unlike bold, italic and underline, the color actions add the design-view filter
      // unconditionally, whatever getEnableFormattingInCodeView returns.
      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_editableEnabledFilter);

    } else if (name.equals("highlightcolor")) {
      action = new LorvoriaColorAction(_handler.getCommandHandler().getConfig(),
        _delegatingEventListener,
        Languages.getString(345), getIcon("highlighter_16.png"), 110);

      action.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_H));

      action.addEnabledFilter(_designViewFilter);
      action.addEnabledFilter(_editableEnabledFilter);
    }

    return action;

  }

}
