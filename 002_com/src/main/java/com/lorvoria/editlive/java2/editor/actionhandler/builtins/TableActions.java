/*
 * Maps table item names to actions, with insrow and inscol as aliases for the below and left
 * variants. Every item except gridlines goes through createAction. That method sets the label, an
 * optional icon and an optional mnemonic, wires a listener that fires the given command code, and
 * adds the design-view, in-table and editable filters. The gridlines item is a toggle: clicking it
 * broadcasts command 98 with the inverted visibility, and a GridlinesToggleListener registered on
 * the handler updates its selection and label when that command arrives.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.builtins;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.menus.ActionHandlerBase;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.editlive.events2.TextEventFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.either.Option2;
import com.lorvoria.version.platform.PlatformInfo;
import com.lorvoria.editlive.resources.Icons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;

final public class TableActions extends ActionHandlerBase
{


    public TableActions(ActionHandler actionHandler, PlatformInfo platformInfo) {
        super(actionHandler, platformInfo);
    }

    @Override
    public final Option2<CapsuleItem> create(String itemName)
    {
        TableActions base = this;
        // Gridlines is the only item here that createAction does not build, and it carries only
        // the design-view filter, so no table context is needed to enable it.
        if ("gridlines".equals(itemName))
        {
            return base.vanilla_(base.createGridlinesAction());
        }
        else if ("delcol".equals(itemName))
        {
            // The mnemonic char is widened to int and boxed to Integer in createAction, which is
            // the type Swing reads for MNEMONIC_KEY. Letters can repeat across items: 'C' is used
            // both here and for inscell.
            return base.createIconKeyedAction(Languages.getString(54), Icons.deleteColumnIcon(), 'C', 56);
        }
        else if ("delrow".equals(itemName))
        {
            return base.createIconKeyedAction(Languages.getString(55), Icons.deleteRowIcon(), 'D', 55);
        }
        else if ("deltable".equals(itemName))
        {
            return base.createIconKeyedAction(Languages.getString(1611), Icons.deleteTableIcon(), 'T', 347);
        }
        else if ("delcell".equals(itemName))
        {
            return base.createKeyedAction(Languages.getString(53), 'L', 54);
        }
        else if ("inscell".equals(itemName))
        {
            return base.createKeyedAction(Languages.getString(89), 'C', 52);
        }
        else if ("insrowcol".equals(itemName))
        {
            return base.createIconKeyedAction(Languages.getString(91), Icons.insertRowColumnIcon(), 'R', 53);
        }
        else if ("insrowabove".equals(itemName))
        {
            return base.createIconAction(Languages.getString(1709), Icons.insertRowAboveIcon(), 363);
        }
        else if ("insrowbelow".equals(itemName) || "insrow".equals(itemName))
        {
            return base.createIconAction(Languages.getString(291), Icons.insertRowBelowIcon(), 51);
        }
        else if ("inscolleft".equals(itemName) || "inscol".equals(itemName))
        {
            return base.createIconAction(Languages.getString(292), Icons.insertColumnLeftIcon(), 50);
        }
        else if ("inscolright".equals(itemName))
        {
            return base.createIconAction(Languages.getString(1708), Icons.insertColumnRightIcon(), 362);
        }
        else if ("proptable".equals(itemName))
        {
            return base.createKeyedAction(Languages.getString(240) + "...", 'P', 58);
        }
        else if ("propcell".equals(itemName))
        {
            return base.createKeyedAction(Languages.getString(32) + "...", 'E', 57);
        }
        else if ("proprow".equals(itemName))
        {
            return base.createKeyedAction(Languages.getString(871) + "...", 'R', 198);
        }
        else if ("propcol".equals(itemName))
        {
            return base.createKeyedAction(Languages.getString(872) + "...", 'N', 197);
        }
        else
        {
            return Option2.none();
        }
    }

    /**
     * The three helpers only choose which of icon and mnemonic to pass as some, and createAction
     * does the work.
     */
    private Option2<CapsuleItem> createIconAction(String name, Icon icon, int code)
    {
        return createAction(name, Option2.some(icon), Option2.<Integer>none(), code);
    }

    private Option2<CapsuleItem> createKeyedAction(String name, int mnemonic, int code)
    {
        return createAction(name, Option2.<Icon>none(), Option2.some(mnemonic), code);
    }

    private Option2<CapsuleItem> createIconKeyedAction(String name, Icon sIcon, int mnemonic, int code)
    {
        return createAction(name, Option2.some(sIcon), Option2.some(mnemonic), code);
    }

    private Option2<CapsuleItem> createAction(String name, Option2<Icon> sIcon, Option2<Integer> mnemonics, int code)
    {
        // Each call creates a new action, so every item gets its own listener and its own filter
        // list.
        LorvoriaAction action = new LorvoriaAction();
        action.putValue(Action.NAME, name);
        // A for-each over an Option2 runs the body only when a value is present, so none leaves
        // the key unset.
        for (Icon icon : sIcon) action.putValue(Action.SMALL_ICON, icon);
        for (Integer mnemonic : mnemonics) action.putValue(Action.MNEMONIC_KEY, mnemonic);
        // This ties the click to the command code, for example 56 for delcol.
        addEventFiringListener(action, code);
        action.addEnabledFilters(_designViewFilter, _inTableFilter, _editableEnabledFilter);
        return vanilla_(action);
    }

    private LorvoriaAction createGridlinesAction()
    {
        EditorCommandHandler command_handler;
        // The command handler is read under the _handler lock, both here and again on each click,
        // so a click uses the handler that is current at that moment.
        synchronized (_handler) { command_handler = _handler.getCommandHandler(); }

        boolean gridlines = command_handler.gridlinesManager.isVisible();

        LorvoriaAction gridlinesAction = new LorvoriaAction();
        // Label id 73 is used when gridlines are visible and 226 when they are hidden.
        // GridlinesToggleListener applies the same mapping, so the label reads the same before and
        // after the first event.
        gridlinesAction.putValue(Action.NAME, Languages.getString(gridlines ? 73 : 226));
        gridlinesAction.putValue(Action.SMALL_ICON, Icons.gridlinesIcon());
        gridlinesAction.putValue(Action.MNEMONIC_KEY, 71);
        gridlinesAction.setSelected(gridlines);
        gridlinesAction.addEnabledFilter(_designViewFilter);
        gridlinesAction.addActionListener(
                new ActionListener()
                {
                    @Override
                    public final void actionPerformed(ActionEvent e)
                    {
                        EditorCommandHandler command_handler;
                        synchronized (_handler) { command_handler = _handler.getCommandHandler(); }
                        // The click does not change the action itself. It broadcasts 98 with the
                        // negation of the current visibility, so visible gives "false", and the
                        // selection and label change only when a GridlinesToggleListener receives
                        // that event.
                        command_handler.broadcaster.broadcastEvent(TextEventFactory.newEventWithObject(98, String.valueOf(!command_handler.gridlinesManager.isVisible())));
                    }
                }
        );
        // Each call registers another listener on _handler, so building the item twice leaves two
        // listeners updating two actions.
        _handler.addEventListener(new GridlinesToggleListener(gridlinesAction));
        return gridlinesAction;
    }
}
