/*
 * Wraps one DOM element, or none, as a configuration node: its attributes are settings and its
 * child elements are further items. Each lookup builds fresh ConfigItem wrappers around the same
 * live nodes, so setSetting and addChildItem on any wrapper change the shared document that every
 * other wrapper and reader sees. When no element is wrapped, the guarded lookups return null or an
 * empty list instead of touching the DOM.
 */
package com.lorvoria.editlive.java2.config;

import com.lorvoria.collections.cache.CaseInsensitiveMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigItem
{
    /**
     * May be null, which the guarded lookups check for. Equality and hashing depend only on this
     * element.
     */
    private final Element _configElement;

    public ConfigItem(final Element configElement)
    {
        _configElement = configElement;
    }

    public String getSetting(final String name)
    {
        if(_configElement == null) return null;
        // A present element answers through DOM getAttribute, which gives an empty string, not
        // null, for a missing attribute; null comes back only when no element is wrapped.
        return _configElement.getAttribute(name);
    }

    public List<ConfigItem> getChildItems(final String childName)
    {
        if(_configElement == null) return Collections.EMPTY_LIST;
        // getElementsByTagName matches descendants at any depth, in document order, not just
        // direct children; a grandchild named childName is included too.
        final NodeList children = _configElement.getElementsByTagName(childName);
        return wrapNodesInConfigItems(children);
    }

    private List<ConfigItem> wrapNodesInConfigItems(final NodeList children)
    {
        final int length = children.getLength();
        final List<ConfigItem> childConfigs = new ArrayList<ConfigItem>(length);
        for(int i = 0; i < length; i++)
        {
            // Non-element nodes such as text or comments come back as null here and are dropped,
            // so the list can be shorter than the node count.
            final ConfigItem configItem = wrapNodeInConfigItem(children.item(i));
            if(configItem != null) childConfigs.add(configItem);
        }
        return childConfigs;
    }

    private ConfigItem wrapNodeInConfigItem(final Node node)
    {
        ConfigItem configItem = null;
        if(node != null)
        {
            if(node.getNodeType() == Node.ELEMENT_NODE)
            {
                configItem = new ConfigItem((Element) node);
            }
        }
        return configItem;
    }

    public List<ConfigItem> getAllChildItems()
    {
        if(_configElement == null) return Collections.EMPTY_LIST;
        // Direct children only, unlike getChildItems; whitespace text between tags is filtered out
        // by the element check.
        return wrapNodesInConfigItems(_configElement.getChildNodes());
    }

    public ConfigItem getFirstChildItem(final String childName)
    {
        if(_configElement == null) return null;
        final NodeList elements = _configElement.getElementsByTagName(childName);
        // item(0) on an empty list gives null, which wrapNodeInConfigItem passes through as a null
        // result.
        final Node item = elements.item(0);
        return wrapNodeInConfigItem(item);
    }

    public Map<String, String> getSettings()
    {
        final Map<String, String> map = new CaseInsensitiveMap<String>();
        final NamedNodeMap attributes = _configElement.getAttributes();
        for(int i = 0; i < attributes.getLength(); i++)
        {
            final Node item = attributes.item(i);
            map.put(item.getNodeName(), item.getNodeValue());
        }
        return map;
    }

    public boolean getSettingAsBoolean(final String name, final boolean defaultValue)
    {
        final String stringValue = getSetting(name);
        // Because a present element yields "" for a missing attribute, the default is used only
        // when no element is wrapped; otherwise "" and any text other than "true" (case ignored)
        // give false.
        return stringValue == null ? defaultValue : Boolean.valueOf(stringValue).booleanValue();
    }

    public String getSettingFromFirstChildItem(final String childName, final String settingName)
    {
        final ConfigItem item = getFirstChildItem(childName);
        return item == null ? null : item.getSetting(settingName);
    }

    public ConfigItem getFirstChildItemWithSetting(final String childElementName, final String setting, final String expectedValue)
    {
        final List<ConfigItem> childItems = getChildItems(childElementName);
        for(final ConfigItem child : childItems)
            if(expectedValue.equalsIgnoreCase(child.getSetting(setting))) return child;
        return null;
    }

    public ConfigItem addChildItem(final String childName)
    {
        // The new element is created by the owning document and appended as the last child, so
        // later lookups on this item find it.
        final Element domChild = _configElement.getOwnerDocument().createElement(childName);
        _configElement.appendChild(domChild);
        return new ConfigItem(domChild);
    }

    public void setSetting(String settingName, String settingValue)
    {
        _configElement.setAttribute(settingName, settingValue);
    }

    public String getName()
    {
        return _configElement.getNodeName();
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof ConfigItem) && (_configElement.equals((((ConfigItem) obj)._configElement)));
    }

    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Mirrors equals by hashing only the wrapped element; a null element gives 31 (31 * 1 +
        // 0).
        result = prime * result + ((_configElement == null) ? 0 : _configElement.hashCode());
        return result;
    }
}
