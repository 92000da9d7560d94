/*
 * Static helpers shared by the table dialogs. One lays out a background-image row of checkbox,
 * address field and browse button in a GridBagLayout, one hands a custom colour choice to UIUtils,
 * and one adds the browse button only when the configuration allows local images. The private
 * constructor keeps the class from being instantiated.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.util.gui.UIUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TableDialogUtils {
    private TableDialogUtils() {
    }

    static void setupBackgroundImage(XMLConfig config, JPanel imagePanel, JCheckBox useImage, JTextField imageAddress, JButton selectImage) {
        imagePanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // The checkbox
        gbc.anchor = GridBagConstraints.LINE_START;
        imagePanel.add(useImage, gbc);

        // The text component
        gbc.gridx = 0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.weightx = 0.4;
        gbc.fill = GridBagConstraints.BOTH;
        // One constraints object is reused for all three components, so these 8-pixel insets also
        // apply to the browse button added below.
        gbc.insets.top = 8;
        gbc.insets.left = 8;
        imagePanel.add(imageAddress, gbc);

        // The select button
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        // Zero weight leaves all extra width to the address field, which has weight 0.4.
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;

        addLocalBrowseImageButtonIfAllowed(imagePanel, selectImage, config, gbc);
    }

    public static int specifyColorAction(JDialog parent, EditorCommandHandler _edCommand, JComboBox colorBox, int iOldColorIndex) {
        return UIUtils.getNewCustomColor(parent, _edCommand, colorBox, iOldColorIndex);
    }

    /**
     * Add the local browse button if is allowed by our config.
     */
    public static void addLocalBrowseImageButtonIfAllowed(JPanel imagePanel, JButton browseButton, XMLConfig config, GridBagConstraints igbc) {
        if (config.getItem("mediaSettings.images.allowLocalImages").equalsIgnoreCase("false")) {
            // When the setting is "false" in any letter case, an empty panel takes the button's
            // grid cell so the row keeps the same shape.
            imagePanel.add(new JPanel(), igbc);
        } else {
            imagePanel.add(browseButton, igbc);
        }
    }
}
