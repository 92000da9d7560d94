/*
 * Creates text-format items by name. Font size, style and face are FontMenuAction instances, each
 * wrapped by its own ActionMenuFactory method, while select and synonyms build an element-path
 * action and a thesaurus action. The names size and fontsize give the same item, as do face and
 * fontface, and any other name gives none. These results are wrapped with Option2.some and
 * ActionMenuFactory, not vanilla_.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.builtins;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.menus.ActionHandlerBase;
import com.lorvoria.editlive.java2.editor.actionhandler.items.FontMenuAction;
import com.lorvoria.editlive.java2.editor.actionhandler.items.ElementPathAction;
import com.lorvoria.editlive.java2.editor.actionhandler.items.ThesaurusAction;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.java2.editor.menu.ActionMenuFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.either.Option2;
import com.lorvoria.version.platform.PlatformInfo;
import com.lorvoria.editlive.resources.Icons;

import javax.swing.Action;
import javax.swing.Icon;

final public class TextFormatActions extends ActionHandlerBase
{

    public TextFormatActions(ActionHandler actionHandler, PlatformInfo platformInfo) {
        super(actionHandler, platformInfo);
    }

    @Override
    public final Option2<CapsuleItem> create(String itemName)
    {
        TextFormatActions base = this;
        if ("size".equals(itemName) || "fontsize".equals(itemName))
        {
            // Size passes format constant 2 to FontMenuAction, style passes 0 and face passes 1,
            // and size and face pass a null icon.
            return Option2.some(ActionMenuFactory.createFontSizeItem(base.createEditorAction(2, null, Languages.getString(227), 'S')));
        }
        else if ("style".equals(itemName))
        {
            FontMenuAction styleAction = base.createEditorAction(0, Icons.styleIcon(), Languages.getString(305), 'T');
            return Option2.some(ActionMenuFactory.createStyleItem(styleAction));
        }
        else if ("face".equals(itemName) || "fontface".equals(itemName))
        {
            FontMenuAction fontAction = base.createEditorAction(1, null, Languages.getString(306), 'F');
            return Option2.some(ActionMenuFactory.createFontFaceItem(fontAction));
        }
        else if ("select".equals(itemName))
        {
            // The select action receives the command handler's element namer and the delegating
            // listener. It is registered for editor events and is gated only by the editable
            // filter.
            ElementPathAction selectAction = new ElementPathAction(Languages.getString(851), _delegatingEventListener, _handler.getCommandHandler().getElementNamer());
            selectAction.putValue(Action.MNEMONIC_KEY, 69);
            base.addEditorEventListener(selectAction);
            selectAction.addEnabledFilter(_editableEnabledFilter);
            return Option2.some(ActionMenuFactory.createItem(selectAction));
        }
        else if ("synonyms".equals(itemName))
        {
            // The thesaurus action receives the whole handler and only the editable filter, and it
            // is not registered for editor events here.
            ThesaurusAction synonyms = new ThesaurusAction(_handler, _delegatingEventListener);
            synonyms.addEnabledFilter(_editableEnabledFilter);
            return Option2.some(ActionMenuFactory.createItem(synonyms));
        }
        else
        {
            return Option2.none();
        }
    }

    /**
     * Builds a font action with the given mnemonic and label and gates it on the
     * no-embeds-in-selection and editable filters. It then registers the action with the handler
     * and for editor events, and each call registers a fresh action.
     */
    private FontMenuAction createEditorAction(int formatConstant, Icon icon, String text, int mnemonic)
    {
        FontMenuAction fA = new FontMenuAction(_handler.getCommandHandler(), formatConstant, _delegatingEventListener, icon);
        fA.putValue(Action.MNEMONIC_KEY, mnemonic);
        fA.putValue(Action.NAME, text);
        fA.addEnabledFilter(noEmbedsInSelectionFilter);
        fA.addEnabledFilter(_editableEnabledFilter);
        _handler.registerAction(fA);
        addEditorEventListener(fA);
        return fA;
    }
}
