/*
 * Builds the entries of a custom toolbar combo box from configuration. createStaticSubItems walks
 * the "toolbars" list, works out each toolbar's id, and asks getNode for that toolbar's
 * customToolbarComboBox node for this dropdown, falling back to the "tlb"-prefixed name. The first
 * toolbar with such a node supplies all the entries, and the walk stops there. Each element child
 * becomes a map of four attributes that ActionHandler.getAction turns into an action.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A container action, holds references to sub-items.
 */
public class LorvoriaCustomDropdownAction extends LorvoriaAction {
    /**
     * The attributes copied from each child element into the definition map passed to the handler.
     */
    protected static final String[] ACTION_NAMES = new String[] { "name", "text", "action", "value" };
    private final Log log = LogFactory.getLog(LorvoriaCustomDropdownAction.class);

    private final ActionHandler _handler;
    private final XMLConfig _config;
    private final String _name;

    private static final long serialVersionUID = -8449382185176546021L;

    public LorvoriaCustomDropdownAction(ActionHandler handler, XMLConfig config, String name) {
        _config = config;
        _handler = handler;
        _name = name;
    }

    public List createStaticSubItems() {
        final List result = new ArrayList();
        final Vector toolbars = _config.getList("toolbars");
        for (Object toolbar : toolbars) {
            Hashtable bar = (Hashtable) toolbar;
            final String idAttribute = getIdAttribute(bar);
            final Node node = getNode(idAttribute);
            if (node != null) {
                populateComboBox(result, node);
                // Only the first toolbar with a matching node is used, even when that node has no
                // element children, so the result can be empty.
                break;
            }
        }
        return result;
    }

    void populateComboBox(List result, Node node) {
        final NodeList children = node.getChildNodes();
        for (int j = 0; j < children.getLength(); j++) {
            Node child = children.item(j);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                addActionForNode(result, child);
            }
        }
    }

    void addActionForNode(List result, Node child) {
        Element el = (Element)child;

        Map def = new HashMap();
        for (String actionName : ACTION_NAMES) {
            // Under the DOM standard a missing attribute yields an empty string, so a child
            // without "name" normally reaches the handler with "".
            def.put(actionName, el.getAttribute(actionName));
        }
        // This covers DOM implementations that return null for a missing attribute, so the handler
        // always gets a non-null name.
        if (def.get("name") == null) {
            log.debug("Detected null name!: + " + child);
            def.put("name", "");
        }
        LorvoriaAction entry = _handler.getAction(def);
        result.add(entry);
    }

    /**
     * The "name" entry overrides XMLID; if both are missing, null is returned and StringBuffer
     * appends it as the text "null" in the lookup path.
     */
    String getIdAttribute(Hashtable bar) {
        String idAttribute = (String) bar.get("XMLID");
        if (bar.get("name") != null)
        {
            idAttribute = (String) bar.get("name");
        }
        return idAttribute;
    }

    Node getNode(String idAttribute) {
        // For id "standard" the path is "toolbars.standard.customToolbarComboBox", queried first
        // with _name and then with "tlb" plus _name.
        Node node = _config.getNodeFor(
                new StringBuffer().append("toolbars.").append(idAttribute).append(".customToolbarComboBox").toString(),
                _name);
        // Fall back to the name with the "tlb" prefix.
        if (node == null) {
            node = _config.getNodeFor(
                    new StringBuffer().append("toolbars.").append(idAttribute).append(".customToolbarComboBox").toString(),
                    new StringBuffer().append("tlb").append(_name).toString());
        }
        return node;
    }
}
