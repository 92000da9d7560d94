/*
 * Builds the sub-items of a colour menu or toolbar palette, each a LorvoriaAction that sends the
 * stored command id and its colour string to the listener when chosen. createStaticSubItems first
 * looks for a matching menu bar sub-menu in the XML config, then for a configured colorPalette
 * node, and otherwise falls back to the three built-in hex tables. Every swatch goes through
 * createColorItem, which parses the string into a Color under the "color" key and binds it through
 * bindAction. The trailing more-colors entry is bound the same way but with a null colour.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.items;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionEventListeners;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.functional.SwingListeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.text.html.StyleSheet;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ColorPaletteMenuAction extends LorvoriaAction {

    private final int commandId;
    private final EventListener listener;
    private final String toolbarName;
    private final XMLConfig config;
    /**
     * The first ten swatches of the built-in palette, placed before the first separator.
     */
    private static final String[] themeColors = new String[]{
            "#ffffff",
            "#000000",
            "#FAF3E8",
            "#1F497D",
            "#5C83B4",
            "#C0504D",
            "#9DBB61",
            "#8066A0",
            "#4BACC6",
            "#F59D56"
    };
    /**
     * Fifty swatches, written as five groups of ten to match the ten-entry tables around them;
     * they sit between the two separators.
     */
    private static final String[] shadeColors = new String[]{
            "#D8D8D8",
            "#7F7F7F",
            "#BBB6AE",
            "#C7D1DE",
            "#D6E0EC",
            "#EFD3D2",
            "#E6EED7",
            "#DFD8E7",
            "#D2EAF0",
            "#FCE6D4",
            "#BFBFBF",
            "#727272",
            "#A29D96",
            "#8FA4BE",
            "#ADC1D9",
            "#DFA7A6",
            "#CEDDB0",
            "#BFB2CF",
            "#A5D5E2", 
            "#FACEAA", 
            "#A5A5A5", 
            "#595959",
            "#7D7974",
            "#57769D", 
            "#84A2C6", 
            "#CF7B79", 
            "#B5CC88", 
            "#9F8CB7", 
            "#78C0D4", 
            "#F7B580", 
            "#8C8C8C", 
            "#3F3F3F", 
            "#575551", 
            "#17365D", 
            "#456287", 
            "#903C39", 
            "#758C48", 
            "#604C78", 
            "#388194", 
            "#B77540", 
            "#7F7F7F", 
            "#262626", 
            "#3E3C3A", 
            "#0F243E", 
            "#2E415A",
            "#602826",
            "#4E5D30",
            "#403350",
            "#255663",
            "#7A4E2B" 
             
    };

    /**
     * The last ten swatches, after the second separator; the trailing comma in the initializer
     * adds no element.
     */
    private static final String[] standardColors = new String[]{
            "#BA1419",
            "#ED1C24",
            "#FFC20E",
            "#FFF200",
            "#9DDA4E",
            "#22B14C",
            "#00B7EF",
            "#0072BC",
            "#2F3699",
            "#6F3198",
           
    };

    /**
     * toolbarName is both the action's label and the key passed to config.getNodeFor when looking
     * for a sub-menu; commandId and listener are reused for every item bound later.
     */
    public ColorPaletteMenuAction(XMLConfig config, EventListener listener, 
                final String toolbarName, Icon icon, int commandId)
    {
        super(toolbarName, icon);
        this.listener = listener;
        this.commandId = commandId;
        this.config = config;
        this.toolbarName = toolbarName;
    }

    protected List<LorvoriaAction> createStaticSubItems() {
        String xmlid, name;
        Node item;
        // Each menuBar entry is tried in turn, and its name value, when present, replaces XMLID as
        // the path segment, so an entry with XMLID=a and name=b looks up menuBar.b.subMenu.
        for (Map<String, String>menuItem : config.getList("menuBar")) {
            xmlid = menuItem.get("XMLID");
            name = menuItem.get("name");
            if (name != null) {
                xmlid = name;
            }

            item = config.getNodeFor("menuBar." + xmlid + ".subMenu", toolbarName);

            if (item != null) {
                List<LorvoriaAction> newItems = new ArrayList<LorvoriaAction>();
                NodeList kids = item.getChildNodes();
                Element elem;
                StyleSheet style = new StyleSheet();

                // Only element children become swatches, each labelled by its name attribute; text
                // nodes such as whitespace between tags are skipped.
                for (int i = 0; i < kids.getLength(); i++) {
                    item = kids.item(i);
                    if (item.getNodeType() == Node.ELEMENT_NODE) {
                        elem = (Element) item;
                        name = elem.getAttribute("name");
                        newItems.add(createColorItem(style, name));
                    }
                }
                // An empty sub-menu does not return, so the search moves on to the next menuBar
                // entry and, if none yields items, to the palette below.
                if (!newItems.isEmpty()) {
                    newItems.add(createMoreColorsAction());
                    return newItems;
                }
            }
        }

        // Default mode (no list provided)
        List<LorvoriaAction> action = new ArrayList<LorvoriaAction>();


        Node colorPaletteNode = config.getNodeFor("wysiwygEditor.colorPalette");
        if (colorPaletteNode == null) {
            // One disabled action serves as both separators, splitting the 70 built-in swatches
            // into groups of 10, 50 and 10.
            LorvoriaAction separator = new LorvoriaAction();
            separator.setEnabled(false);
            addColorItems(action, themeColors);
            action.add(separator);
            addColorItems(action, shadeColors);
            action.add(separator);
            addColorItems(action, standardColors);
        } else {
            NodeList colorNodes = colorPaletteNode.getChildNodes();
            StyleSheet style = new StyleSheet();

            // Load in all the predefined colours from the xml.
            for (int colCount = 0; colCount < colorNodes.getLength(); colCount++) {
                // getAttributes yields null for non-element nodes, so text and comment children
                // are skipped, as are elements without a name attribute.
                NamedNodeMap nodeAttr = colorNodes.item(colCount).getAttributes();
                item = nodeAttr == null ? null : nodeAttr.getNamedItem("name");
                if (item != null) {
                    action.add(createColorItem(style, item.getNodeValue()));
                }
            }

            // With a configured palette the more-colors entry depends on showMoreColors; the
            // built-in palette always gets it.
            if (!config.showMoreColors()) {
                return action;
            }
        }
        action.add(createMoreColorsAction());
        return action;
    }

    /** Returns the more-colors action. */
    protected LorvoriaAction createMoreColorsAction() {
        // Create the more-colors option.
        LorvoriaAction moreColors = new LorvoriaAction(
                Languages.getString(299));
        // A null colour in the bound listener marks this as the more-colors entry rather than a
        // swatch.
        bindAction(null, moreColors);
        return moreColors;
    }

    private void addColorItems(List<LorvoriaAction> list, String[] colors)
    {
        // A fresh StyleSheet is used only to parse each colour string into the item's "color"
        // value.
        StyleSheet style = new StyleSheet();

        for (String color : colors)
        {
            list.add(createColorItem(style, color));
        }
    }

    /** Creates an individual color menu item */
    protected LorvoriaAction createColorItem(StyleSheet style, String color)
    {
        LorvoriaAction action = new LorvoriaAction(color);
        // Every caller here passes a StyleSheet; with null the item would keep its label and
        // binding but get no "color" value.
        if (style != null)
            action.putValue("color", style.stringToColor(color));
        bindAction(color, action);
        return action;
    }

    private void bindAction(String colour, LorvoriaAction item)
    {
        // Without a listener the items are still created but do nothing when chosen.
        if (listener != null)
            item.addActionListener(SwingListeners.actionListener(ActionEventListeners.createListener(listener, commandId, colour)));
    }


}
