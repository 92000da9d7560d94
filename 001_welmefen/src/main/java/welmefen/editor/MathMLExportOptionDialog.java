/*
 * Shows the MathML export preferences of an EditMathMLExporter owner window and writes them back
 * when the user confirms. The owner supplies both the colours and the option values: initUI builds
 * the controls and fills them through setValues from the owner's getters, and okButtonClicked
 * reads them back and passes all seven options to setMathMLOptions in one call. Cancel and closing
 * the window reload the owner's values before hiding, so edits not confirmed with OK are
 * discarded. Markup type travels as codes whose order differs from the combo box order, while
 * encoding codes equal the combo indexes.
 */
package welmefen.editor;

import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/**
 * The dialog to manage the preference options for the MathML export,
 * such as the markup type, character encoding, etc.
 *
 */

public class MathMLExportOptionDialog extends JDialog implements ActionListener {

    // The main panels..
    private JPanel mainPanel = new JPanel();
    private JLabel type_label = new JLabel("Markup type: ");
    /**
     * Items are added in initUI in the order content, presentation, normalized presentation;
     * setValues and okButtonClicked translate between these indexes and the type codes.
     */
    private JComboBox type_choice = new JComboBox();
    private JLabel encoding_label = new JLabel("Character encoding: ");
    private JComboBox encoding_choice = new JComboBox();
    private Checkbox stripWS_box = new Checkbox("Strip extra whitespace");
    private Checkbox declaration_box = new Checkbox("Include namespace declaration");
    Checkbox prefix_box = new Checkbox("Use namespace prefix");
    private JPanel prefixPanel = new JPanel();
    private JLabel prefix_label = new JLabel("prefix:");
    private TextField prefix_field = new TextField(10);
    private Checkbox setdefault_box = new Checkbox("Set as default clipboard format");

    // The button panels..
    private JPanel buttonPanel = new JPanel();
    private JButton okButton = new FixedSizeButton("OK");
    private JButton cancelButton = new FixedSizeButton("Cancel");
    private JButton defaultsButton = new FixedSizeButton("Restore Defaults");
    private JButton helpButton = new FixedSizeButton("Help");

    // The rest..
    private EditMathMLExporter editorWindow = null;
    /**
     * Component given keyboard focus each time the window is activated, through renewFocus.
     */
    private JComponent firstFocusable = type_choice;

    /**
     * Creates MathMLExportOptionDialog with the owner Frame.
     */
    public MathMLExportOptionDialog (Frame parentFrame) {

        super (parentFrame, "MathML Export Preferences");
        // The owner must be an EditMathMLExporter, or this cast throws ClassCastException;
        // editorWindow has to be set before initUI, which reads colours and option values from it.
        editorWindow = (EditMathMLExporter) parentFrame;
        initUI();

        return;
    }

    /**
     * Creates MathMLExportOptionDialog with the owner Dialog.
     */
    public MathMLExportOptionDialog (Dialog parentDialog) {

        super (parentDialog, "MathML Export Preferences");
        // Same requirement as the Frame constructor: the owning dialog must be an
        // EditMathMLExporter.
        editorWindow = (EditMathMLExporter) parentDialog;
        initUI();

        return;
    }


    private void initUI() {

        setBackground(editorWindow.getSchemeColor());
        setFont(UIConstants.DIALOG_FONT);

        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // One constraints object is reused for every component, so each field set here stays in
        // effect until reassigned below.
        c.insets = new Insets(2,2,2,2);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        // RELATIVE on the label and REMAINDER on its control put each label and control pair on
        // one row.
        c.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(type_label, c);
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        type_choice.addItem("Content markup");
        type_choice.addItem("Presentation markup");
        type_choice.addItem("Normalized presentation markup");
        mainPanel.add(type_choice, c);

        // Later rows get zero weights, so any extra space in mainPanel goes to the first row.
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(encoding_label, c);
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        encoding_choice.addItem("Entity names");
        encoding_choice.addItem("Numerical references");
        encoding_choice.addItem("UTF-8");
        mainPanel.add(encoding_choice, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(stripWS_box, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(declaration_box, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(prefix_box, c);
        // Greys the prefix label and field in or out whenever the user toggles this checkbox.
        prefix_box.addItemListener(new ItemListener() {
                public void itemStateChanged (ItemEvent e) {
                    enablePrefix(prefix_box.getState());
                }
            });

        // The prefix panel ends the row begun by prefix_box, so the text field sits beside its
        // checkbox.
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        prefixPanel.setLayout(new FlowLayout(FlowLayout.LEFT,1,0));
        prefixPanel.add(prefix_label);
        prefixPanel.add(prefix_field);
        mainPanel.add(prefixPanel, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(setdefault_box, c);


        buttonPanel.setBackground(editorWindow.getSchemeColorDark());
        buttonPanel.setLayout(new GridBagLayout());
        // The first three buttons take one cell each; Help then ends the row and, with weight 1,
        // takes the spare width, anchored to the east.
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;
        buttonPanel.add(okButton, c);
        buttonPanel.add(cancelButton, c);
        buttonPanel.add(defaultsButton, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        buttonPanel.add(helpButton, c);
        // Enter on a focused button runs the same handler as a click.
        okButton.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.VK_ENTER)
                        okButtonClicked();
                }
            });
        cancelButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER)
                    cancelButtonClicked();
            }
        });
        defaultsButton.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER)
                        defaultsButtonClicked();
                }
            });
        helpButton.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER)
                        helpButtonClicked();
                }
            });
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        defaultsButton.addActionListener(this);
        helpButton.addActionListener(this);


        Container contentPane = getContentPane();

        contentPane.setLayout(new GridBagLayout());
        // fill is set here for the first time, so it affects only the content pane; gridwidth is
        // still REMAINDER, so mainPanel and buttonPanel stack vertically.
        c.insets = new Insets(5,3,5,3);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(mainPanel, c);

        c.insets = new Insets(0,0,0,0);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        contentPane.add(buttonPanel, c);

        // pack sizes the dialog to its contents before resizing is locked.
        pack();
        setResizable(false);

        addWindowListener( new WindowAdapter() {
                public void windowClosing(WindowEvent event) {
                    // Closing the window counts as Cancel, so the controls are reset from the
                    // owner's values.
                    cancelButtonClicked();
                }
                public void windowActivated(WindowEvent event) {
                    renewFocus();
                }
        });
        // Leaves hiding to cancelButtonClicked instead of the JDialog default of hiding on close.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Fills the controls with the owner's current settings, the getters being called with
        // false.
        setValues (editorWindow.getMarkupType(false),
                   editorWindow.getCharEncoding(false),
                   editorWindow.getStripWhitespace(false),
                   editorWindow.getUseNSDeclaration(false),
                   editorWindow.getUseNSPrefix(false),
                   editorWindow.getNamespacePrefix(false),
                   editorWindow.getSetClipboardFormat(false));
        return;
    }

    /**
     * Processing the button events.
     */
    public void actionPerformed (ActionEvent event) {

        // Dispatches on the source; the Enter key listeners call the same four handlers directly.
        if (event.getSource() == okButton) {
            okButtonClicked();
        } else if (event.getSource() == cancelButton) {
            cancelButtonClicked();
        } else if (event.getSource() == helpButton) {
            helpButtonClicked();
        } else if (event.getSource() == defaultsButton) {
            defaultsButtonClicked();
        }

        return;
    }

    /**
     * Called both from the checkbox listener and from setValues, keeping the prefix field usable
     * only while prefix_box is checked.
     */
    void enablePrefix(boolean state) {

        prefix_label.setEnabled(state);
        prefix_field.setEnabled(state);
    }

    // type: 1 = presentation, 2 = content, 3 = normalized presentation;
    // encoding: 0 = entity names, 1 = numerical references, 2 = UTF-8
    private void setValues(int type, int encoding,
                           boolean stripWS, boolean declr,
                           boolean usePrefix, String prefix,
                           boolean clipboard) {
        // Code 1 selects index 1, code 2 index 0 and code 3 index 2; any other code leaves the
        // current selection unchanged.
        switch (type) {
        case 1:
            type_choice.setSelectedIndex(1);
            break;
        case 2:
            type_choice.setSelectedIndex(0);
            break;
        case 3:
            type_choice.setSelectedIndex(2);
            break;
        }
        // Encoding codes map one to one onto indexes 0 to 2; other values leave the selection
        // unchanged.
        switch (encoding) {
        case 0:
            encoding_choice.setSelectedIndex(0);
            break;
        case 1:
            encoding_choice.setSelectedIndex(1);
            break;
        case 2:
            encoding_choice.setSelectedIndex(2);
        }
        stripWS_box.setState(stripWS);
        declaration_box.setState(declr);
        prefix_box.setState(usePrefix);
        prefix_field.setText(prefix);
        // In AWT, setState does not fire item events, so the prefix field's enabled state has to
        // be synced here by hand.
        enablePrefix(usePrefix);
        setdefault_box.setState(clipboard);
    }

    void okButtonClicked() {

        int type = 0;
        int encoding = 0;

        // Inverse of the mapping in setValues: index 0 gives type 2, index 1 gives 1, index 2
        // gives 3; an index matching none of them, such as -1, leaves type at 0.
        switch (type_choice.getSelectedIndex()) {
        case 1:
            type = 1;
            break;
        case 0:
            type = 2;
            break;
        case 2:
            type = 3;
            break;
        }
        switch (encoding_choice.getSelectedIndex()) {
        case 0:
            encoding = 0;
            break;
        case 1:
            encoding = 1;
            break;
        case 2:
            encoding = 2;
            break;
        }
        boolean stripWS = stripWS_box.getState();
        boolean declr = declaration_box.getState();
        boolean usePrefix = prefix_box.getState();
        // The prefix text is read as typed, even when prefix_box is unchecked.
        String prefix = prefix_field.getText();
        boolean clipboard = setdefault_box.getState();
        editorWindow.setMathMLOptions(type, encoding, stripWS,
                                      declr, usePrefix, prefix,
                                      clipboard);
        // hide keeps the dialog and its controls, so the same instance can be shown again.
        hide();
        return;
    }

    void cancelButtonClicked() {
        // Reloads the owner's current values so the next showing starts from them rather than from
        // the cancelled edits.
        setValues (editorWindow.getMarkupType(false),
                   editorWindow.getCharEncoding(false),
                   editorWindow.getStripWhitespace(false),
                   editorWindow.getUseNSDeclaration(false),
                   editorWindow.getUseNSPrefix(false),
                   editorWindow.getNamespacePrefix(false),
                   editorWindow.getSetClipboardFormat(false));
        hide();
        return;
    }

    void defaultsButtonClicked() {
        // Fills the controls from the getters called with true; nothing reaches the owner and the
        // dialog stays open until OK or Cancel.
        setValues (editorWindow.getMarkupType(true),
                   editorWindow.getCharEncoding(true),
                   editorWindow.getStripWhitespace(true),
                   editorWindow.getUseNSDeclaration(true),
                   editorWindow.getUseNSPrefix(true),
                   editorWindow.getNamespacePrefix(true),
                   editorWindow.getSetClipboardFormat(true));
    }

    void helpButtonClicked() {

        String topic_url = "MathMLExportOption";
        // Opens help on this dialog's topic key, passing the dialog itself as the first argument.
        HelpInfo.launchHelp(this,
                            "",
                            topic_url);
        return;
    }

    void renewFocus() {
        // requestFocusInWindow moves focus to the markup type box only if this window already
        // holds focus, which is the case on activation.
        firstFocusable.requestFocusInWindow();
        return;
    }

}
