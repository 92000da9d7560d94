/*
 * Builds the bold, italic and underline toggle actions. Each name maps to one createFormatAction
 * call that assembles a LorvoriaAction directly. The call sets the label, icon, mnemonic,
 * accelerator and check-mark flag, wires the click to an event id, and adds the enabled filters.
 * It also registers a selection listener with the handler so the action's check state can follow
 * the selection.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.builtins;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.menus.ActionHandlerBase;
import com.lorvoria.editlive.java2.editor.actionhandler.listeners.ActionSelectionListener;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.either.Option2;
import com.lorvoria.version.platform.PlatformInfo;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import static java.awt.event.KeyEvent.VK_B;
import static java.awt.event.KeyEvent.VK_I;
import static java.awt.event.KeyEvent.VK_U;

public final class FormatActionHandler extends ActionHandlerBase {

  public FormatActionHandler(ActionHandler handler, PlatformInfo platformInfo) {
    super(handler, platformInfo);
  }

  @Override
  public final Option2<CapsuleItem> create(String name) {
    if ("bold".equals(name)) {
      // The arguments are, in order: string id 282, icon, mnemonic B, modifier+B, event id 40, and
      // the two check-filter values 28 and 27 that are handed to ActionSelectionListener. The
      // accelerator uses the static ActionHandler.defaultModifierKey() rather than the inherited
      // _modifierKey.
      return createFormatAction(282, Icons.boldIcon(), VK_B, KeyStroke.getKeyStroke(VK_B, ActionHandler.defaultModifierKey()), 40, 28, 27);
    }
    else if ("italic".equals(name)) {
      return createFormatAction(283, Icons.italicIcon(), VK_I, KeyStroke.getKeyStroke(VK_I, ActionHandler.defaultModifierKey()), 39, 26, 25);
    }
    else if ("underline".equals(name)) {
      return createFormatAction(284, Icons.underlineIcon(), VK_U, KeyStroke.getKeyStroke(VK_U, ActionHandler.defaultModifierKey()), 38, 24, 23);
    }
    else {
      // Any name other than the three above yields none, so callers can try other handlers.
      return Option2.<CapsuleItem>none();
    }
  }

  /**
   * Builds an LorvoriaAction directly rather than an ActionBuilder, so the action can carry the
   * check-mark flag and a selection listener.
   */
  private Option2<CapsuleItem> createFormatAction(int i18n, Icon icon, int mnemonic,
      KeyStroke acceleratorKeys, int eventId, int checkFilterClassName, int checkFilterSource) {
    LorvoriaAction formatAction = new LorvoriaAction();
    formatAction.putValue(Action.NAME, Languages.getString(i18n));
    formatAction.putValue(Action.SMALL_ICON, icon);
    formatAction.putValue(Action.MNEMONIC_KEY, mnemonic);
    formatAction.putValue(Action.ACCELERATOR_KEY, acceleratorKeys);
    // The "showcheckmark" key is a custom property outside Swing's standard Action keys.
    formatAction.putValue("showcheckmark", Boolean.TRUE);
    // Activating the action fires eventId, for example 40 for bold.
    addEventFiringListener(formatAction, eventId);
    formatAction.addEnabledFilter(_editableEnabledFilter);
    formatAction.addEnabledFilter(noEmbedsInSelectionFilter);
    // The handler's selection filter is added only when the handler is not in selection mode.
    if(!_handler.isSelectionMode()) formatAction.addEnabledFilter(_handler.selectionFilter());
    // Each call to createFormatAction registers another listener with the handler. The two ints
    // are passed through unchanged to the listener, which updates this action's check state.
    _handler.addSelectionListener(new ActionSelectionListener(formatAction, checkFilterClassName, checkFilterSource));
    return vanilla_(formatAction);
  }
}
