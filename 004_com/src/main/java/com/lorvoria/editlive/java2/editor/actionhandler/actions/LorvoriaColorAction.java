/*
 * Builds the sub-items of a colour dropdown, where each entry is an action labelled with a colour
 * string, holding the parsed colour under "color" and an EventFiringActionListener that sends this
 * action's event command and that string to the shared listener. createStaticSubItems first looks
 * under each menuBar entry for a subMenu named after this action, and the first one with element
 * children wins, followed by a "more colours" entry. Otherwise the colours come from the
 * wysiwygEditor.colorPalette node, or, when that node is absent, from the three built-in tables
 * separated by disabled dividers.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.EventFiringActionListener;
import com.lorvoria.editlive.languages.Languages;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.text.html.StyleSheet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LorvoriaColorAction extends LorvoriaAction
{
    /**
     * Ten colours added as the first run of the built-in palette.
     */
    private static final String[] THEME_COLORS = new String[]{
        "#ffffff", "#000000", "#FAF3E8", "#1F497D", "#5C83B4",
        "#C0504D", "#9DBB61", "#8066A0", "#4BACC6", "#F59D56"
    };

    /**
     * Fifty entries in five rows of ten, added as one run between the two dividers of the built-in
     * palette.
     */
    private static final String[] THEME_VARIATIONS = new String[] {
        "#D8D8D8", "#7F7F7F", "#BBB6AE", "#C7D1DE", "#D6E0EC", "#EFD3D2", "#E6EED7", "#DFD8E7", "#D2EAF0", "#FCE6D4",
        "#BFBFBF", "#727272", "#A29D96", "#8FA4BE", "#ADC1D9", "#DFA7A6", "#CEDDB0", "#BFB2CF", "#A5D5E2", "#FACEAA",
        "#A5A5A5", "#595959", "#7D7974", "#57769D", "#84A2C6", "#CF7B79", "#B5CC88", "#9F8CB7", "#78C0D4", "#F7B580",
        "#8C8C8C", "#3F3F3F", "#575551", "#17365D", "#456287", "#903C39", "#758C48", "#604C78", "#388194", "#B77540",
        "#7F7F7F", "#262626", "#3E3C3A", "#0F243E", "#2E415A", "#602826", "#4E5D30", "#403350", "#255663", "#7A4E2B",
    };

    private static final String[] STANDARD_COLORS = new String[]{
        "#BA1419", "#ED1C24", "#FFC20E", "#FFF200", "#9DDA4E",
        "#22B14C", "#00B7EF", "#0072BC", "#2F3699", "#6F3198"
    };

    private final EventListener _listener;
    private final int _eventCommand;
    private final XMLConfig _config;
    private final String _actionName;

    private static final long serialVersionUID = 3085372545751240491L;

    public LorvoriaColorAction(XMLConfig config, EventListener listener, String name, Icon icon, int eventCommand) {
        super(name, icon);
        _listener = listener;
        _eventCommand = eventCommand;
        _config = config;
        _actionName = name;
        // The container is flagged with TRUE under "color", while each sub-item built by
        // createAction holds a parsed Color under the same key.
        putValue("color", Boolean.TRUE);
    }

    /**
     * Sources are tried in order: a menuBar subMenu, then the colorPalette node, then the built-in
     * tables; only the last two paths can return a list without the "more colours" entry, when
     * showMoreColors is "false".
     */
    protected List createStaticSubItems() {
        final Vector toolbars = _config.getList("menuBar");
        for (Object toolbar : toolbars) {
            Hashtable bar = (Hashtable) toolbar;
            // A "name" entry overrides XMLID, so a bar with name "main" is looked up as
            // "menuBar.main.subMenu".
            String idAttribute = (String) bar.get("XMLID");
            if (bar.get("name") != null) {
                idAttribute = (String) bar.get("name");
            }

            final Node menuNode = _config.getNodeFor(new StringBuffer().append("menuBar.").append(idAttribute).append(".subMenu").toString(), _actionName);
            if (menuNode != null) {
                final List result = new ArrayList();
                final NodeList children = menuNode.getChildNodes();
                final StyleSheet styleSheet = new StyleSheet();
                for (int j = 0; j < children.getLength(); j++) {
                    Node child = children.item(j);
                    // Text and whitespace children are skipped, so only element children give
                    // colour entries.
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        Element el = (Element) child;
                        final LorvoriaAction entry = createAction(styleSheet, el.getAttribute("name"));
                        result.add(entry);
                    }
                }

                // A subMenu with no element children does not count; the loop moves on to the next
                // bar and finally to the palette.
                if (!result.isEmpty()) {
                    result.add(createMoreColorsAction());
                    return result;
                }
            }
        }

        final List colors = new ArrayList();
        final Node colorPalette = _config.getNodeFor("wysiwygEditor.colorPalette");
        if (colorPalette != null) {
            final NodeList colorChildren = colorPalette.getChildNodes();
            for (int j = 0; j < colorChildren.getLength(); j++) {
                Node colorChild = colorChildren.item(j);
                // Text nodes have no attribute map, so the null check skips them, as well as
                // elements that lack a "name" attribute.
                final Node colorAttribute = colorChild.getAttributes() == null ? null : colorChild.getAttributes().getNamedItem("name");
                if (colorAttribute != null) {
                    LorvoriaAction colorAction = createAction(new StyleSheet(), colorAttribute.getNodeValue());
                    colors.add(colorAction);
                }
            }

            // Only the exact, case-sensitive value "false" suppresses the "more colours" entry;
            // any other value or no attribute keeps it.
            final Node moreColorsAtt = colorPalette.getAttributes().getNamedItem("showMoreColors");
            if (moreColorsAtt != null && moreColorsAtt.getNodeValue().equals("false")) {
                return colors;
            }
        } else {
            // One disabled divider instance is added twice, once between each pair of built-in
            // tables.
            final LorvoriaAction divider = new LorvoriaAction();
            divider.setEnabled(false);

            buildColorActions(colors, THEME_COLORS);
            colors.add(divider);
            buildColorActions(colors, THEME_VARIATIONS);
            colors.add(divider);
            buildColorActions(colors, STANDARD_COLORS);
        }

        final LorvoriaAction more = createMoreColorsAction();
        colors.add(more);
        return colors;
    }

    /**
     * Allow overriding classes to create their own 'More colours...' action.
     *
     * @return the action for displaying the custom colour chooser
     */
    protected LorvoriaAction createMoreColorsAction() {
        // The listener is built with a null colour string, which sets this entry apart from the
        // real colours.
        final LorvoriaAction more = new LorvoriaAction(Languages.getString(299));
        addEventListener(null, more);
        return more;
    }

    /**
     * Iterates through the given color names and creates actions from them and adds them to the
     * target list.
     *
     * @param targetList where the actions are placed.
     * @param colors an array containing valid color names. See {@link StyleSheet#stringToColor} for reasons why it would
     * not be valid.
     * @see StyleSheet#stringToColor
     */
    private void buildColorActions(final List targetList, final String[] colors) {
        // A single StyleSheet parses every colour in the array.
        StyleSheet styleSheet = new StyleSheet();
        for (String colorName : colors) {
            final LorvoriaAction color = createAction(styleSheet, colorName);
            targetList.add(color);
        }
    }

    protected LorvoriaAction createAction(final StyleSheet styleSheet, final String color) {
        final LorvoriaAction action = new LorvoriaAction(color);
        // With a null stylesheet no "color" value is set; the entry still has its label and fires
        // its event.
        if (styleSheet != null) {
            action.putValue("color", styleSheet.stringToColor(color));
        }
        addEventListener(color, action);
        return action;
    }

    private void addEventListener(String color, LorvoriaAction action) {
        // Each action gets its own listener carrying _eventCommand and its colour string, and
        // every one of these listeners forwards to the same _listener.
        EventFiringActionListener listener = new EventFiringActionListener(_eventCommand, color, -1);
        listener.addEventListener(_listener);
        action.addActionListener(listener);
    }
}
