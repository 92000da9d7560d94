package com.lorvoria.editlive.java2.editor.actionhandler.items;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionEventListeners;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.combo.ComboItem;
import com.lorvoria.editlive.java2.editor.combo.ComboItemBuilder;
import com.lorvoria.editlive.java2.editor.toolbar.ToolbarModel;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.fonts.Fonts;
import com.lorvoria.functional.closures.Effect;
import com.lorvoria.functional.SwingListeners;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.text.Element;

/**
 * Drop-down driven by ToolbarModel's mode: 2 maps sizes through mapFontSize, 1 takes family names,
 * and 0 is the font menu built by fontMenuBuilder.
 */
public class FontMenuAction extends LorvoriaAction implements EventListener
{
    private final Log log = com.lorvoria.apache.commons.logging.LogFactory.getLog(FontMenuAction.class);
    private final ToolbarModel toolbarModel;
    private boolean autoMode;
    private final boolean xmlOutput;
    private LorvoriaAction autoItem;

    /** Font items shown in the font menu. */
    private final List<ComboItem> fontItems = new ArrayList<ComboItem>();

    /** Current active value */
    private String currentValue = "";

    /** Setting of the toolbar item. */
    private String selectedValue;

    /** Items builder */
    private ComboItemBuilder fontMenuBuilder;

    private LorvoriaAction selectedItem;

    public FontMenuAction(final EditorCommandHandler editorCommandHandler, final int toggleOn,
                          final EventListener eventListener, final Icon icon)
    {
        this.xmlOutput = editorCommandHandler.getConfig().isXMLOutput();
        this.toolbarModel = new ToolbarModel(editorCommandHandler, toggleOn, eventListener);

        // fontMenuBuilder and autoItem are created only here. Every branch below that uses them is
        // guarded by getMode() == 0.
        if (toggleOn == 0)
        {
            putValue("border", Boolean.TRUE);
            fontMenuBuilder = new ComboItemBuilder(toolbarModel, true);

            // Auto-item (reset)
            autoItem = new LorvoriaAction(Languages.getString(333), icon);
            autoItem.putValue("border", Boolean.TRUE);
            autoItem.putValue("fontface", Fonts.defaultFont());
            // Choosing the auto item fires command 104 with no value.
            Effect consumer = (ActionEventListeners.createListener(eventListener, 104));
            autoItem.addActionListener(SwingListeners.actionListener(consumer));

            // Listen for the event that clears the font menu items
            editorCommandHandler.broadcaster.addListener(new EventListener()
            {
                public final void raiseEvent(final TextEvent textEvent)
                {
                    // Command 6 empties the font list, rebuilds the menu and fires "cleanup".
                    if (textEvent.getActionCommand() == 6)
                    {
                        fontItems.clear();
                        fontMenuBuilder.refresh(fontItems);
                        firePropertyChange("cleanup", null, null);
                    }
                }
            });
        }
    }

    public List<LorvoriaAction> getSubItems()
    {
        final List<LorvoriaAction> actions = new ArrayList<LorvoriaAction>();

        // Current selection remains as a top-level item
        if (selectedValue != null && !selectedValue.isEmpty())
        {
            // The pinned item is rebuilt only when selectedValue changes, so the same instance and
            // its selection survive repeated calls.
            if ((selectedItem==null) || (selectedItem!=null&&!selectedValue.equals(selectedItem.getValue("value"))))
            {
                selectedItem = toolbarModel.createItem(selectedValue, selectedValue);
                selectedItem.setSelected(true);
            }
            if (selectedItem instanceof ComboItem)
            {
                ((ComboItem) selectedItem).setAutoMode(autoMode);
            }
            actions.add(selectedItem);
        }

        // Font menu
        if (toolbarModel.getMode()==0)
        {
            // auto font mode switch
            if (!autoMode)
            {
                // The auto item is hidden while auto mode is on.
                actions.add(autoItem);
            }
            fontMenuBuilder.addItems(actions);
        }
        else
        {
            // All other menus
            for (int index =0; index<toolbarModel.getItemCount(); index++)
            {
                actions.add(toolbarModel.getItem(index));
            }
        }

        return actions;
    }

    /**
     * Maps a font size to it's html equivalent.
     *
     * @param size The size to map in the format 1-7
     * @return The equivalent html format eg. x-small, else the size argument
     */
    private String mapFontSize(final String size)
    {
        // Don't bother if it's not digit
        if (size.length() == 1 && Character.isDigit(size.charAt(0)))
        {
            try
            {
                // Translate the html
                switch (Integer.parseInt(size))
                {
                    // HTML sizes 1 to 7 map to CSS keywords, e.g. "3" becomes "small".
                    case 1 : return "xx-small";
                    case 2 : return "x-small";
                    case 3 : return "small";
                    case 4 : return "medium";
                    case 5 : return "large";
                    case 6 : return "x-large";
                    case 7 : return "xx-large";
                }
            }
            catch (NumberFormatException e)
            {
                log.debug("Expected font size to be a number but it wasn't.", e);
            }
        }

        // Other input comes back unchanged, e.g. "8", "12" or "10pt".
        return size;
    }

    /**
     * Called when an event is heard.
     *
     * @param textEvent the event
     */
    public void raiseEvent(final TextEvent textEvent)
    {
        final int commandId = textEvent.getActionCommand();

        // Track enable/disable
        if (commandId==30)
        {
            // 30 turns auto mode on and 29 turns it off. This runs before the mode checks, so
            // every mode tracks it.
            setAutoMode(true);
        }
        else if (commandId==29)
        {
            setAutoMode(false);
        }

        // Only key on command id, unless the toolbar is for size or family
        if (toolbarModel.getMode() == 2 && commandId == 20)
        {
            String size = textEvent.getExtraString( );
            if (size == null)
            {
                // A missing size defaults to "small", which is then passed through mapFontSize
                // unchanged.
                size = "small";
            }
            applyValue(mapFontSize(size));
        }
        else if (toolbarModel.getMode() == 1 && commandId == 22)
        {
            String family = textEvent.getExtraString( );
            if (family == null)
            {
                family = "Times New Roman";
            }
            applyValue(family);
        }
        else if (toolbarModel.getMode() == 0)
        {
            switch(commandId)
            {
                case 207:
                {
                    final Object extra = textEvent.getExtraObject();
                    // A null extra is passed on as well as an Element. Other types are ignored.
                    if (extra == null || extra instanceof Element)
                    {
                        fontMenuBuilder.updateElement((Element)extra);
                    }
                    break;
                }
                case 21:
                {
                    applyValue(textEvent.getExtraString( ));
                    break;
                }
                case 8:
                {
                    // The extra object is cast to a List, and it replaces the current font items
                    // rather than adding to them.
                    final List fonts = (List)textEvent.getExtraObject( );
                    fontItems.clear();
                    fontItems.addAll(ComboItemBuilder.createItems(fonts, xmlOutput, toolbarModel));
                    final List<ComboItem> list = fontItems;
                    fontMenuBuilder.refresh(list);
                    break;
                }
            }
        }
    }

    private void setAutoMode(final boolean on)
    {
        autoMode = on;
        if (toolbarModel.getMode()==0)
        {
            // Only mode 0 has a builder to update.
            fontMenuBuilder.setAutoMode(on);
        }
    }

    /**
     * Applies this value to the underlying toolbar.
     *
     * @param newValue The new value.
     */
    private void applyValue(final String newValue)
    {
        // A repeated value is a no-op. currentValue starts as "", so an initial "" is ignored.
        if (currentValue == null ? newValue == null : currentValue.equals(newValue))
        {
            return;
        }

        currentValue = newValue;

        // Anything to do?
        boolean selected = false;
        String previousValue = selectedValue;
        // selectedValue is cleared during the scan so getSubItems returns only the regular items,
        // not the pinned one. It is restored after the loop.
        selectedValue = null;
        for (LorvoriaAction item : getSubItems())
        {
            // Get the existing value
            String value = (String)item.getValue("value");

            // Sizes are odd balls
            if (toolbarModel.getMode() == 2)
            {
                // In size mode both sides go through mapFontSize, so an item value "2" matches an
                // incoming "x-small".
                value = mapFontSize(value);
            }

            // Same?
            if ((newValue!=null&&value!=null&&newValue.equalsIgnoreCase(value))||
                ((value!=null )&&extractSuffix(value)!= null && newValue!=null &&
                  extractSuffix(value).equalsIgnoreCase(extractSuffix(newValue)) &&
                  (extractPrefix(value) == null || extractPrefix(value).equalsIgnoreCase(extractPrefix(newValue)))))
            {
                // Matches when the values are equal ignoring case. It also matches when they share
                // the suffix from the first '.' and the item has no prefix or the same one, e.g.
                // item ".8" matches "Verdana.8".
                item.setSelected(true);
                selected = true;
            }
            else
            {
                item.setSelected(false);
            }
        }

        selectedValue = previousValue;

        // New value?
        if (!selected && (this.selectedValue == null || !this.selectedValue.equals(newValue)))
        {
            // An unmatched value is pinned as a top-level item and the submenu is rebuilt. A
            // matched value clears the pin.
            selectedValue = newValue;
            firePropertyChange("subitems", null, null);
        }
        else if (selected)
        {
            selectedValue = null;
        }

        // Fire property event to update text
        firePropertyChange("selected", false, true);
    }

    /**
     * Extracts suffix of string. Finds the first '.' and returns everything
     * from there.
     *
     * @param value The value. I.e. Arial.8
     * @return The suffix, or null if there is no '.'
     */
    private static String extractSuffix(final String value)
    {
        String result = null;
        int index = value.indexOf('.');
        if (index >= 0)
        {
            // The suffix keeps the dot, e.g. "Arial.8" gives ".8".
            result = value.substring(index);
        }

        return result;
    }

    /**
     * Extracts the prefix of string (everything before the first ".").
     *
     * @param value The value. I.e. Arial.8
     * @return The prefix, or null if there is none
     */
    private static String extractPrefix(final String value)
    {
        String result = null;
        int index = value.indexOf('.');

        // A leading '.' gives no prefix
        if (index > 0)
        {
            result = value.substring(0, index);
        }

        return result;
    }
}
