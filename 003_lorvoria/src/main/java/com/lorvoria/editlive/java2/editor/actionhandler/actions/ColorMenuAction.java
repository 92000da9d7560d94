/*
 * Supplies the sub-items of a colour menu, taking the colour list from the first source that
 * yields one: a subMenu configured for this menu under any menuBar entry, then a
 * wysiwygEditor.colorPalette node, and otherwise three built-in groups. Each colour becomes a
 * LorvoriaAction named by its colour string. That action carries a Color parsed from the string
 * under the "color" key and, when an event listener was given, raises an event with this menu's id
 * and that string. A closing item without a colour is appended on every path except a configured
 * palette where config.showMoreColors() is false.
 */
package com.lorvoria.editlive.java2.editor.actionhandler.actions;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.events.EventFactory;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.util.event.ActionListeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.text.html.StyleSheet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Brings up a menu with a picker for standard HTML colours ordered into groups:<br>
 * Theme colors, shades, and standard colors.
 */
public class ColorMenuAction extends LorvoriaAction
{
  /**
   * First built-in group: ten colours, the same row width used by the shade and standard groups.
   */
  private static final String[] themeColors = { "#ffffff", "#000000", "#FAF3E8", "#1F497D", "#5C83B4", "#C0504D",
      "#9DBB61", "#8066A0", "#4BACC6", "#F59D56" };

  /**
   * Built-in second group: five rows of ten entries, listed row after row.
   */
  private static final String[] shadeColors = { "#D8D8D8", "#7F7F7F", "#BBB6AE", "#C7D1DE", "#D6E0EC", "#EFD3D2",
      "#E6EED7", "#DFD8E7", "#D2EAF0", "#FCE6D4",

      "#BFBFBF", "#727272", "#A29D96", "#8FA4BE", "#ADC1D9", "#DFA7A6", "#CEDDB0", "#BFB2CF", "#A5D5E2", "#FACEAA",
      "#A5A5A5", "#595959", "#7D7974", "#57769D", "#84A2C6", "#CF7B79", "#B5CC88", "#9F8CB7", "#78C0D4", "#F7B580",
      "#8C8C8C", "#3F3F3F", "#575551", "#17365D", "#456287", "#903C39", "#758C48", "#604C78", "#388194", "#B77540",
      "#7F7F7F", "#262626", "#3E3C3A", "#0F243E", "#2E415A", "#602826", "#4E5D30", "#403350", "#255663", "#7A4E2B" };

  private static final String[] standardColors = { "#BA1419", "#ED1C24", "#FFC20E", "#FFF200", "#9DDA4E", "#22B14C",
      "#00B7EF", "#0072BC", "#2F3699", "#6F3198" };

  /**
   * May be null; in that case items are still created, but no action listener is attached to them.
   */
  private final EventListener listener;

  /**
   * Included in every event that the colour items raise.
   */
  private final int menuId;

  private final XMLConfig config;

  /**
   * Used both as the action name and as the key for finding this menu's subMenu node in the
   * configuration.
   */
  private final String menuName;

  public ColorMenuAction(XMLConfig config, EventListener listener, String menuName, Icon icon, int menuId)
  {
    super(menuName, icon);
    this.listener = listener;
    this.menuId = menuId;
    this.config = config;
    this.menuName = menuName;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected List<LorvoriaAction> createStaticSubItems()
  {
    // Scans menuBar entries in order and returns the colours from the first entry whose subMenu
    // for this menu has at least one element child.
    List<? extends Map> menuBarItems = config.getList("menuBar");
    for (Map menuBarItem : menuBarItems)
    {
      Map<String,String> optionsMap = menuBarItem;
      String currentLabel = optionsMap.get("XMLID");
      // An entry's "name" overrides its XMLID when forming the lookup path, e.g. name "format"
      // gives "menuBar.format.subMenu".
      if (optionsMap.get("name") != null)
      {
        currentLabel = optionsMap.get("name");
      }

      String subMenuPath = "menuBar." + currentLabel + ".subMenu";
      Node subMenuConfigNode = config.getNodeFor(subMenuPath, menuName);
      if (subMenuConfigNode != null)
      {
        // add the colors..
        List<LorvoriaAction> result = new ArrayList<LorvoriaAction>();
        NodeList colorConfigNodes = subMenuConfigNode.getChildNodes();
        // One StyleSheet is shared for parsing every colour string in this list.
        StyleSheet colorSheet = new StyleSheet();
        for (int i = 0; i < colorConfigNodes.getLength(); i++)
        {
          Node node = colorConfigNodes.item(i);
          // Only element children count, so text and comment nodes between the colour elements are
          // skipped.
          if (node.getNodeType() == Element.ELEMENT_NODE)
          {
            Element colorElement = (Element) node;
            
            String colorName = colorElement.getAttribute("name");

            result.add(createColorItem(colorSheet, colorName));
          }
        }
        // An empty subMenu does not end the search; the loop moves on to the next menuBar entry
        // and may fall through to the palette or the built-in colours.
        if (!result.isEmpty())
        {
          // add the More colors... item
          result.add(createMoreColorsItem());
          return result;
        }
      }
    }

    List<LorvoriaAction> returnList = new ArrayList<LorvoriaAction>();
    Node colorNode = config.getNodeFor("wysiwygEditor.colorPalette");
    // A single divider instance is reused for every separator in the list.
    LorvoriaAction divider = new LorvoriaAction();

    // No color palette configured, use the built-in groups
    if (colorNode == null)
    {
      // Disabled so that the separators in the built-in layout cannot be performed like colour
      // items.
      divider.setEnabled(false);
      addColorItems(returnList, themeColors);
      returnList.add(divider);
      addColorItems(returnList, shadeColors);
      returnList.add(divider);
      addColorItems(returnList, standardColors);
    }
    else // The color palette was found in the rte config  XML file
    {
      NodeList colorPalleteNodes = colorNode.getChildNodes();
      StyleSheet colorSheet = new StyleSheet();
      for (int i = 0; i < colorPalleteNodes.getLength(); i++)
      {
        Node node = colorPalleteNodes.item(i);
        // A "color" child produces an item only when it has a name attribute, a "divider" child
        // adds the shared divider, and any other child is ignored.
        if ("color".equals(node.getNodeName()))
        {
          Node colorNameNode = node.getAttributes().getNamedItem("name");
          if (colorNameNode != null)
          {
            returnList.add(createColorItem(colorSheet, colorNameNode.getNodeValue()));
          }
        }
        else
          if ("divider".equals(node.getNodeName()))
          {
            returnList.add(divider);
          }
      }

      if (!config.showMoreColors())
      {
        return returnList;
      }
    }

    // add the More colors... item
    returnList.add(createMoreColorsItem());
    return returnList;
  }

  /**
   * 
   * @return An LorvoriaAction with its name and an ActionListener that fires without a colour
   */
  protected LorvoriaAction createMoreColorsItem()
  {
    LorvoriaAction moreColorsItem = new LorvoriaAction(Languages.getString(299));
    // This item gets no "color" value, and its listener is attached with a null colour name.
    attachListener(null, moreColorsItem);
    return moreColorsItem;
  }

  private void addColorItems(List<LorvoriaAction> result, String[] colors)
  {
    StyleSheet colorSheet = new StyleSheet();
    for (String colorVal : colors)
    {
      result.add(createColorItem(colorSheet, colorVal));
    }
  }

  /**
   * The colour string becomes the item name and is parsed by StyleSheet.stringToColor into the
   * "color" value; parsing is skipped when colorSheet is null, though every caller here passes a
   * sheet.
   */
  protected LorvoriaAction createColorItem(StyleSheet colorSheet, String colorName)
  {
    LorvoriaAction colorMenuItem = new LorvoriaAction(colorName);
    if (colorSheet != null)
    {
      colorMenuItem.putValue("color", colorSheet.stringToColor(colorName));
    }

    attachListener(colorName, colorMenuItem);
    return colorMenuItem;
  }

  /**
   * The parameter receives every item, not only the more-colours one; the EventFactory callback
   * carries menuId and colorName, which is null for the more-colours item.
   */
  private void attachListener(String colorName, LorvoriaAction moreColorsItem)
  {
    if (listener != null)
    {
      moreColorsItem.addActionListener(ActionListeners.adapt(EventFactory.createCallback(listener, menuId,
          colorName)));
    }
  }

}
