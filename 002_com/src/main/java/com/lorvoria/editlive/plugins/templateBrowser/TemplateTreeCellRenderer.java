/*
 * Draws each template-tree node as a new panel holding an icon, a 3-pixel gap and a name label.
 * Leaves get the template icon. Other nodes get folder icons: on Mac these are the default
 * renderer's open and closed icons, and elsewhere the bundled open and closed folder images. Every
 * node value is cast to ConfigItem. The node named "templates" shows a fixed "Templates" label,
 * and every other node shows its "name" setting.
 */
package com.lorvoria.editlive.plugins.templateBrowser;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.version.VersionManager;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This is a cell renderer for the template tree.
 */
public final class TemplateTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Loaded once per class, in the static block, from resources next to TemplateBrowser, and
     * shared by all renderer instances.
     */
    private static ImageIcon folderClosedIcon;
    private static ImageIcon folderOpenIcon;
    private static ImageIcon templateIcon;
    private final VersionManager versionManager;

    public TemplateTreeCellRenderer(VersionManager versionManager) {
        this.versionManager = versionManager;
    }

    static {
        folderClosedIcon = new ImageIcon(TemplateBrowser.class.getResource("folder_closed_16.png"));
        folderOpenIcon = new ImageIcon(TemplateBrowser.class.getResource("folder_open_16.png"));
        templateIcon = new ImageIcon(TemplateBrowser.class.getResource("template_16.png"));
    }

    @Override
    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // A new panel is built on every call rather than reused, so no styling carries over from
        // the previous row.
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        ComponentFactory.applyPlatformStyle(panel);

        if (leaf) {
            panel.add(ComponentFactory.createIconLabel(templateIcon));
        } else {
            // A closed folder is the default, so on non-Mac platforms only expanded nodes switch
            // to the open image.
            Icon toAdd = folderClosedIcon;
            if (versionManager.isMac()) {
                toAdd = (expanded)?getOpenIcon():getClosedIcon();
            } else {
                if (expanded) {
                    toAdd = folderOpenIcon;
                }
            }

            panel.add(ComponentFactory.createIconLabel(toAdd));
        }

        JLabel nodeName;
        // Any node value that is not a ConfigItem makes this cast throw ClassCastException.
        if ("templates".equals(((ConfigItem) value).getName())) {
            nodeName = ComponentFactory.createLabel("Templates");
        } else {
            nodeName = ComponentFactory.createLabel(((ConfigItem) value).getSetting("name"));
        }

        panel.add(Box.createHorizontalStrut(3));
        panel.add(nodeName);
        // Selected rows change both the label colour and the panel background. Unselected rows
        // change only the background, and the label keeps its default foreground.
        if (selected) {
            nodeName.setForeground(getTextSelectionColor());
            panel.setBackground(getBackgroundSelectionColor());
        } else {
            panel.setBackground(getBackgroundNonSelectionColor());
        }

        return panel;
    }

}
