/*
 * Turns font and editing command strings into menu nodes. "size"/"fontsize" and "face"/"fontface"
 * are aliases, and style, size and face each get a FontAction from createAction, wrapped by the
 * matching MenuHelper builder. Select and synonyms build their own actions, and unmatched commands
 * return Maybe.nothing().
 */
package com.lorvoria.editlive.java2.editor.actionhandler.format;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionContext;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.FontAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.SelectAction;
import com.lorvoria.editlive.java2.editor.actionhandler.actions.ThesaurusMenuAction;
import com.lorvoria.editlive.java2.editor.toolbar.menu.MenuHelper;
import com.lorvoria.editlive.java2.editor.toolbar.menu.MenuNode;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.resources.Icons;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.version.info.VersionInfo;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.Icon;

public final class TextFormatActionProvider extends com.lorvoria.editlive.java2.editor.actionhandler.menu.BaseMenuFactory {

  public TextFormatActionProvider(ActionContext actionContext, VersionInfo versionInfo) {
    super(actionContext, versionInfo);
  }

  @Override
  public final Maybe<MenuNode> create(String command) {
    if ("size".equals(command) || "fontsize".equals(command)) {
      return Maybe.just(MenuHelper.sizeNode(createAction(2, null, Languages.getString(227), 83)));
    }
    else if ("style".equals(command)) {
      // Only style passes an icon; size and face pass null.
      return Maybe.just(MenuHelper.styleNode(createAction(0, Icons.styleIcon(), Languages.getString(305), 84)));
    }
    else if ("face".equals(command) || "fontface".equals(command)) {
      return Maybe.just(MenuHelper.faceNode(createAction(1, null, Languages.getString(306), 70)));
    }
    else if ("select".equals(command)) {
      // The select action gets the editor's element namer and only the editable filter, so unlike
      // the font actions it is not gated on embeds in the selection.
      SelectAction selectAction = new SelectAction(Languages.getString(851), _delegatingEventListener, this._handler.getEditor().getElementNamer());
      selectAction.putValue(Action.MNEMONIC_KEY, KeyEvent.VK_E);
      addEditorEventListener(selectAction);
      selectAction.addEnabledFilter(_editableEnabledFilter);
      return Maybe.just(MenuHelper.actionNode(selectAction));
    }
    else if ("synonyms".equals(command)) {
      // The thesaurus action gets the editable filter but is neither registered nor added as an
      // editor event listener.
      ThesaurusMenuAction thesaurusMenuAction = new ThesaurusMenuAction(this._handler);
      thesaurusMenuAction.addEnabledFilter(_editableEnabledFilter);
      return Maybe.just(MenuHelper.actionNode(thesaurusMenuAction));
    }
    return Maybe.nothing();
  }

  /**
   * Builds one FontAction of the caller's int type, sets its mnemonic and name, gates it on no
   * embeds in the selection and editability, then registers it with the handler and subscribes it
   * to editor events.
   */
  private FontAction createAction(int actionType, Icon icon, String text, int mnemonicKey) {
    FontAction action = new FontAction(this._handler.getEditor(), actionType, _delegatingEventListener, icon);
    action.putValue(Action.MNEMONIC_KEY, mnemonicKey);
    action.putValue(Action.NAME, text);
    action.addEnabledFilter(noEmbedsInSelectionFilter);
    action.addEnabledFilter(_editableEnabledFilter);
    this._handler.registerAction((LorvoriaAction) action);
    addEditorEventListener(action);
    return action;
  }
}
