/*
 * Serves as an abstract base for table property dialogs, holding the background image controls,
 * the colour picker and an OkCancelDialogHelper. Subclasses get their OK/Cancel button panel,
 * validators and save listeners from the helper, and lay out the colour picker and image panel
 * themselves. The browse button opens a server image dialog whose save fills the image address.
 * The constructor runs init before any subclass field initializer, so init only touches fields
 * declared here.
 */
package com.lorvoria.editlive.java2.editor.table;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.LorvoriaHTMLDocument;
import com.lorvoria.editlive.java2.editor.color.ColorPickerComponent;
import com.lorvoria.editlive.java2.editor.image.insertserverimage.InsertServerImageAction;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.editlive.util.gui.AccessibilityUtils;
import com.lorvoria.uitoolkit.JComponentFactory;
import com.lorvoria.uitoolkit.TristateCheckbox;
import com.lorvoria.uitoolkit.dialog.DialogValidator;
import com.lorvoria.uitoolkit.dialog.OkCancelDialogHelper;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public abstract class TablePropertiesDialogBase extends JDialog {

    final TristateCheckbox useImage = JComponentFactory.createTristateCheckBox("useImage", Languages.getString(1228));
    final JTextField imageAddress = (JTextField) JComponentFactory.setName(JComponentFactory.createTextField(), "imageAddress");
    protected final JButton selectImage = new JButton();

    protected final EditorCommandHandler _edCommand;
    protected LorvoriaHTMLDocument _htmlDoc;

    protected final JLabel lblGeneral = new JLabel();
    final JSeparator divGeneral = new JSeparator();
    protected final JPanel imagePanel = new JPanel();

    protected ColorPickerComponent _colorPicker;

    /**
     * Every button panel, validator and save listener goes through this helper, and isOk reports
     * its result after the dialog closes.
     */
    private final OkCancelDialogHelper helper;

    public TablePropertiesDialogBase(Frame parent, EditorCommandHandler edCommand){
        super(parent);
        helper = new OkCancelDialogHelper(this);
        _edCommand = edCommand;
        // Runs before any subclass field exists, so overriding behaviour must not depend on
        // subclass components during init.
        init();
    }

    private void init() {
        setResizable(false);
        AccessibilityUtils.setAccessibleName(imageAddress, Languages.getString(1228));
        // Subclasses place the picker with layoutColorPicker and reach its value through
        // setSelectedColor and getSelectedColor.
        _colorPicker = new ColorPickerComponent(this, _edCommand, true);
        useImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                useImage_actionPerformed();
            }
        });
        useImage.setNextFocusableComponent(imageAddress);
        imageAddress.setNextFocusableComponent(selectImage);
        // The address starts disabled, and is also read-only on platforms other than Mac, until
        // the checkbox or browse dialog unlocks it.
        imageAddress.setEnabled(false);
        if (!VersionUtils.IS_MAC) {
            imageAddress.setEditable(false);
        }
        selectImage.setText(Languages.getString(28));
        selectImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bgImage_actionPerformed();
            }
        });
    }

    public JPanel createButtonPanel() {
        return helper.createButtonPanel();
    }

    public boolean isOk() {
        return helper.isOk();
    }

    public void addDialogSaveListener(ActionListener actionListener) {
        helper.addDialogSaveListener(actionListener);
    }

    public void addDialogValidator(DialogValidator dialogValidator) {
        helper.addDialogValidator(dialogValidator);
    }

    protected void bgImage_actionPerformed() {
        String sBase = "";
        // The document's base URL is passed to the image dialog as an external-form string, or an
        // empty string when the document has no base.
        if(_htmlDoc.getBase() != null){
            sBase = _htmlDoc.getBase().toExternalForm();
        }
        final InsertServerImageAction serverImageAction = new InsertServerImageAction(
                JOptionPane.getFrameForComponent(this), _edCommand, sBase, Languages.getString(1229));
        serverImageAction.addDialogSaveListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String imgStr = serverImageAction.getImageURL();
                // An empty image URL from the dialog is ignored, leaving the previous address and
                // checkbox state as they were.
                if (!imgStr.equals("")) {
                    useImage.setSelected(true);
                    imageAddress.setEnabled(true);
                    imageAddress.setEditable(true);
                    imageAddress.setText(imgStr);
                }
            }
        });
        serverImageAction.setVisible(true);
    }

    protected void useImage_actionPerformed() {
        // tristate states: 2 = enabled, 1 = disabled while checked
        if (useImage.isSelected() && useImage.getState() == 2) {
            imageAddress.setEnabled(true);
            imageAddress.setEditable(true);
        } else {
            if (useImage.getState() == 1) {
                imageAddress.setText("");
            }
            imageAddress.setEnabled(false);
            if (!VersionUtils.IS_MAC) {
                imageAddress.setEditable(false);
            }
        }
    }

    protected void layoutColorPicker(final Container contentPane) {
        _colorPicker.layout(contentPane);
    }

    public void setSelectedColor(String backgroundColor) {
        _colorPicker.setSelectedColor(backgroundColor);
    }

    public String getSelectedColor() {
        return _colorPicker.getSelectedColor();
    }
}
