/*
 * Draws each template tree row as a new panel holding an icon, a 3-pixel gap and a text label.
 * Leaves get the template icon and other nodes get an open or closed folder icon. The renderer's
 * own inherited label is never returned; only its selection colours are used, plus its folder
 * icons on Mac.
 */
package com.lorvoria.editlive.plugins.templateBrowser;

import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.uitoolkit.JComponentFactory;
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

public class TemplateTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Loaded once, from resources stored beside TemplateBrowser's class.
     */
    static final ImageIcon CLOSED_FOLDER_ICON = new ImageIcon(TemplateBrowser.class.getResource("folder_closed_16.png"));
    static final ImageIcon OPEN_FOLDER_ICON = new ImageIcon(TemplateBrowser.class.getResource("folder_open_16.png"));
    static final ImageIcon TEMPLATE_ICON = new ImageIcon(TemplateBrowser.class.getResource("template_16.png"));
    private final VersionManager versionManager;

    public TemplateTreeCellRenderer(VersionManager versionManager) {
        this.versionManager = versionManager;
    }


    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        JComponentFactory.setComponentOrientation(panel);
        if (leaf) {
            panel.add(new JLabel(TEMPLATE_ICON));
        } else {
            panel.add(new JLabel(getFolderIcon(expanded)));
        }
        JLabel label = null;
        // Only the item named exactly "templates" gets the fixed "Templates" text; every other
        // node shows its "name" setting.
        if (((ConfigItem) value).getName().equals("templates")) {
            label = new JLabel("Templates");
        } else {
            label = new JLabel(((ConfigItem) value).getSetting("name"));
        }
        panel.add(Box.createHorizontalStrut(3));
        panel.add(label);

        // Unselected rows set only the panel background and leave the label's default foreground.
        if (selected) {
            label.setForeground(getTextSelectionColor());
            panel.setBackground(getBackgroundSelectionColor());
        } else {
            panel.setBackground(getBackgroundNonSelectionColor());
        }
        return panel;
    }

    private Icon getFolderIcon(boolean expanded) {
        Icon result;
        // On Mac the open and closed icons held by the DefaultTreeCellRenderer superclass are
        // used; on other platforms the bundled folder icons are used.
        if (versionManager.isMac()) {
            if(expanded) {
                result = getOpenIcon();
            } else {
                result = getClosedIcon();
            }
        } else {
            if(expanded) {
                result =  OPEN_FOLDER_ICON;
            } else {
                result =  CLOSED_FOLDER_ICON;
            }
        }
        return result;
    }


}
