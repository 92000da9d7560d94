/*
 * Builds the sub-items of a toolbar combo box from the XML configuration. createStaticSubItems
 * finds the first toolbars entry that has a customToolbarComboBox node for this toolbar's suffix.
 * It converts each element child into a CapsuleItem through nodeConverter and createToolbarItem,
 * then extracts the actions from them. Each element's name, text, action and value attributes are
 * gathered into a map that the ActionHandler turns into the item.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.items;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.editlive.dom.util.NodeUtils;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.menu.ActionExtractor;
import com.lorvoria.editlive.java2.editor.menu.CapsuleItem;
import com.lorvoria.h.combinators.Lists;
import com.lorvoria.either.Option2;
import com.lorvoria.functional.function.Function;
import com.lorvoria.fn.OptionLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class ToolbarItemsAction extends LorvoriaAction {

	private final Log log = com.lorvoria.apache.commons.logging.LogFactory.getLog(ToolbarItemsAction.class);
	private final ActionHandler option;
	private final XMLConfig config;
	private final String toolbarSuffix;

	/**
	 * Attributes copied from each combo element into the map given to ActionHandler.createAction.
	 */
	private static String[] attributeNames = { "name", "text", "action", "value" };

	/**
	 * Adapts createToolbarItem to the Function interface so NodeUtils.mapNodes can apply it to
	 * each child node.
	 */
	private final Function<org.w3c.dom.Node, Option2<CapsuleItem>> nodeConverter = new Function<org.w3c.dom.Node, Option2<CapsuleItem>>() {

		public final Option2<CapsuleItem> apply(org.w3c.dom.Node i) {
			return createToolbarItem(i);
		}

	};

	public ToolbarItemsAction(ActionHandler option, XMLConfig config, String toolbarSuffix) {
		this.config = config;
		this.option = option;
		this.toolbarSuffix = toolbarSuffix;
	}

	@Override
	public List<LorvoriaAction> createStaticSubItems() {
		List<LorvoriaAction> newItems = new ArrayList<LorvoriaAction>();
		// An entry's name, when present, replaces its XMLID as the path segment.
		for (Map<String, String> map : config.getList("toolbars")) {
			String xmlid = map.get("XMLID");
			String name = map.get("name");

			if (name != null)
				xmlid = name;
			// Get a reference to the customToolbarComboBox that has a matching
			// name value.
			org.w3c.dom.Node item = config.getNodeFor("toolbars." + xmlid + ".customToolbarComboBox", toolbarSuffix);
			// If no node is found for the plain suffix, the lookup is retried with "tlb" prefixed,
			// so suffix Main is tried as Main and then tlbMain.
			if (item == null)
				item = config.getNodeFor("toolbars." + xmlid + ".customToolbarComboBox", "tlb" + toolbarSuffix);
			if (item == null)
				continue;
			// Non-element children map to none and are dropped by presentList, so only element
			// children contribute actions.
			Collection capsuleItems = Lists.mapCollection(ActionExtractor.actionOf, OptionLists.presentList(NodeUtils.mapNodes(nodeConverter, item.getChildNodes())));
			newItems.addAll(capsuleItems);
			// Only the first matching toolbar is used.
			break;
		}

		// Empty when no toolbars entry has a matching combo box node.
		return newItems;
	}

	/**
	 * Converts an org.w3c.dom.Node to something useful.
	 * 
	 * @param i
	 *            The node to analyze
	 * @return none if the node is not an element, otherwise a usable action
	 */
	final Option2<CapsuleItem> createToolbarItem(final org.w3c.dom.Node i) {
		// Text, comment and other non-element nodes yield none.
		if (i.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
			Element action = (Element) i;
			Map<String, String> items = new HashMap<String, String>();
			for (String attributeName : attributeNames) {
				// Every name in attributeNames gets an entry, whether or not the element carries
				// that attribute.
				items.put(attributeName, action.getAttribute(attributeName));
			}

			// A missing name becomes an empty string.
			if (items.get("name") == null) {
				log.debug("Detected null name!: + " + action);
				items.put("name", "");
			}
			// The ActionHandler builds the CapsuleItem from the attribute map.
			return Option2.some(option.createAction(items));
		} else {
			return Option2.none();
		}
	}

}
