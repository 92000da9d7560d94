/*
 * Read-only Swing tree model over configuration items. The "templates" item is the root, each
 * item's child items are its children, and items named "template" in any letter case are leaves.
 * Listener registration is ignored, so no change events are ever sent.
 */
package com.lorvoria.editlive.plugins.templateBrowser;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.config.ConfigItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TemplateModel implements TreeModel {

    private static final Log log = LogFactory.getLog(TemplateModel.class);

    private final ConfigItem _templates;

    public TemplateModel(ConfigItem templates) {
        _templates = templates;
    }

    public Object getChild(Object parent, int index) {
        return ((ConfigItem) parent).getAllChildItems().get(index);
    }

    public int getChildCount(Object parent) {
        // Leaves report no children even when their config item has child items, so those items
        // are never shown.
        if(isLeaf(parent)) { return 0; }
        else { return ((ConfigItem) parent).getAllChildItems().size(); }
    }

    public int getIndexOfChild(Object parent, Object child) {
        List children = ((ConfigItem) parent).getAllChildItems();
        for(int i=0; i < children.size(); i++) {
          // Matches by equals and returns -1 when the child is absent, as the TreeModel contract
          // expects.
          if( children.get(i).equals(child)) { return i; }
        }
        return -1;
    }

    public Object getRoot() {
        return _templates;
    }

    public boolean isLeaf(Object node) {
        return ((ConfigItem) node).getName().equalsIgnoreCase("template");
    }

    public String getTemplateFor(Object lastPathComponent) {
        if (!isLeaf(lastPathComponent)) {
            return null;
        }
        ConfigItem selected  = (ConfigItem) lastPathComponent;
        // The value is URL-decoded as UTF-8, so "%3Cp%3EHi%3C%2Fp%3E" becomes "<p>Hi</p>" and "+"
        // becomes a space. If that encoding is reported unsupported, the raw value is returned.
        String value = selected.getSetting("value");
        if (value != null) {
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                log.error("Unable to decode template in config.", e);
            }
        }
        return value;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
        throw new UnsupportedOperationException("TemplateModel is immutable.");
    }

    public void removeTreeModelListener(TreeModelListener l) {
    }

    public void addTreeModelListener(TreeModelListener l) {
    }
}
