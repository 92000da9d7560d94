/*
 * Shows a modeless dialog of image export preferences: image type, base name, and whether screen
 * magnification is kept. The parent window, cast to EditImageExporter, supplies the current values
 * through its getters called with false and the default values with true, and it receives
 * confirmed values through setImageOptions. The widgets are filled from the exporter at
 * construction and again on Cancel or window close, so edits not confirmed with OK are dropped
 * before the next showing. Restore Defaults only refills the widgets, and nothing reaches the
 * exporter until OK.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

public class ImageOptionDialog extends JDialog implements ActionListener {
    private JPanel		choicesPanel	= new JPanel();
    private JLabel		image_type_label= new JLabel("Type of image:      ");
    private JComboBox	image_type_choice= new JComboBox();
    private JLabel		image_base_label= new JLabel("Image base name:    ");
    private JTextField	image_base_field= new JTextField(20);
    private JCheckBox	preserve_screen_checkbox= new JCheckBox("  Preserve screen magnification");
    private JPanel		buttonPanel		= new JPanel();
    private JButton		okButton		= new FixedSizeButton("OK");
    private JButton		cancelButton	= new FixedSizeButton("Cancel");
    private JButton		defaultsButton	= new FixedSizeButton("Restore Defaults");
    private JButton		helpButton		= new FixedSizeButton("Help");
    /**
     * The constructors cast the parent to this type, so a parent window that does not implement
     * EditImageExporter throws ClassCastException.
     */
    private EditImageExporter editorWindow;
    /**
     * Receives focus each time the dialog window is activated; see renewFocus.
     */
    private JComponent firstFocusable = image_type_choice;

    public ImageOptionDialog(Frame parent) {
        super(parent, "Image Export Preferences");
        editorWindow = (EditImageExporter)parent;
        initUI();
    }
    public ImageOptionDialog(Dialog parent) {
        super(parent, "Image Export Preferences");
        editorWindow = (EditImageExporter)parent;
        initUI();
    }

    private void initUI()
    {
        setBackground(editorWindow.getSchemeColor());
        this.setFont(UIConstants.DIALOG_FONT);
        choicesPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        // RELATIVE makes each label the next-to-last cell of its row, and the REMAINDER component
        // after it ends the row, which gives a label column and a value column.
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(image_type_label, gbc);
        image_type_choice.addItem("PNG");
        image_type_choice.addItem("JPEG");
        image_type_choice.addItem("GIF");
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(image_type_choice, gbc);
        // Weights drop to zero after the first row, so only the image type row takes any extra
        // space.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(image_base_label, gbc);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(image_base_field, gbc);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // The checkbox takes a whole row to itself.
        choicesPanel.add(preserve_screen_checkbox, gbc);
        buttonPanel.setBackground(editorWindow.getSchemeColorDark());
        buttonPanel.setLayout(new GridBagLayout());
        // The same constraints object carries over from the choices panel, including insets of 3
        // on all sides; only weights, width and anchor are reset for the button row.
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        buttonPanel.add(okButton, gbc);
        buttonPanel.add(cancelButton, gbc);
        buttonPanel.add(defaultsButton, gbc);
        // Help ends the row, and its weight with the EAST anchor pushes it to the right, away from
        // the other three buttons.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        buttonPanel.add(helpButton, gbc);
        //key listeners for keyboard accessibility
        okButton.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent ke){
                        if(ke.getKeyCode() == KeyEvent.VK_ENTER){
                                okButtonClicked();
                        }
                }
        });
        cancelButton.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent ke){
                        if(ke.getKeyCode() == KeyEvent.VK_ENTER){
                                cancelButtonClicked();
                        }
                }
        });
        defaultsButton.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent ke){
                        if(ke.getKeyCode() == KeyEvent.VK_ENTER){
                                defaultsButtonClicked();
                        }
                }
        });
        helpButton.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent ke){
                        if(ke.getKeyCode() == KeyEvent.VK_ENTER){
                                helpButtonClicked();
                        }
                }
        });
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        defaultsButton.addActionListener(this);
        helpButton.addActionListener(this);
        Container cP = getContentPane();
        cP.setLayout(new GridBagLayout());
        // gridwidth is still REMAINDER from the Help button, so each panel added below fills its
        // own row, with the buttons under the choices.
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        cP.add(choicesPanel, gbc);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        cP.add(buttonPanel, gbc);
        pack();
        setResizable(false);
        // Closing from the window frame goes through Cancel, so unconfirmed edits are reverted;
        // DO_NOTHING_ON_CLOSE below stops the default hide and leaves hiding to
        // cancelButtonClicked.
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e){
                        cancelButtonClicked();
                }
                public void windowActivated(WindowEvent e){
                     renewFocus();
                  }
        });
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // false asks the exporter for its current values rather than its defaults.
        setValues(editorWindow.getImageType(false),
                editorWindow.getImageBase(false),
                editorWindow.getScreenPreserved(false));
    }
    public void actionPerformed(ActionEvent ae)
    {
        Object src = ae.getSource();
        if(src == okButton)
            okButtonClicked();
        else if(src == cancelButton)
            cancelButtonClicked();
        else if(src == helpButton)
            helpButtonClicked();
        else if(src == defaultsButton)
            defaultsButtonClicked();
    }
    private void setValues(String imageType, String imageBase, boolean screenPreserved)
    {
        // The combo box is not editable, so a type other than PNG, JPEG or GIF is ignored and the
        // previous selection stays.
        image_type_choice.setSelectedItem(imageType);
        image_base_field.setText(imageBase);
        preserve_screen_checkbox.setSelected(screenPreserved);
    }

    void okButtonClicked()
    {
        String imageType = (String)image_type_choice.getSelectedItem();
        String imageBase = image_base_field.getText();
        boolean screenPreserved = preserve_screen_checkbox.isSelected();
        // This is the only place where the dialog changes the exporter's options.
        editorWindow.setImageOptions(imageType, imageBase, screenPreserved);
        hide();
    }

    void cancelButtonClicked()
    {
        // Reloads the stored values, so the next showing displays them rather than the abandoned
        // edits.
        setValues(editorWindow.getImageType(false),
                editorWindow.getImageBase(false),
                editorWindow.getScreenPreserved(false));
        hide();
    }

    void defaultsButtonClicked()
    {
        // true asks for the defaults; only the widgets change here, and the exporter is untouched
        // until OK.
        setValues(editorWindow.getImageType(true),
                editorWindow.getImageBase(true),
                editorWindow.getScreenPreserved(true));
    }

    void helpButtonClicked()
    {
        HelpInfo.launchHelp(this, "", "ImageOption");
    }

    /**
     * Runs on every window activation, so focus returns to the image type combo each time the
     * dialog comes forward.
     */
    void renewFocus() {
       firstFocusable.requestFocusInWindow();
    }
}
