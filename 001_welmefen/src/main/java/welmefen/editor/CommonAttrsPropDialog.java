/*
 * Shows and edits five explicit attributes of a Box, stored under the codes 66, 67, 64, 65 and 45,
 * each in its own text field. updateProperties(SelectionAttributes) saves the selection and picks
 * the target box: the selection's top box, or that box's parent when the whole of it is selected.
 * It then copies each attribute into its field, with an empty field when the attribute is absent.
 * apply() picks the box the same way and passes each trimmed field text to checkUpdate under the
 * matching code. Cancelling hides the dialog and refreshes the editor panel without applying
 * anything.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.schema.Box;

public class CommonAttrsPropDialog extends PropertiesDialog {

    /**
     * Holds the label and field grid; initUI places it above buttonPanel in the content pane.
     */
    private JPanel mainPanel = new JPanel();

    private JLabel  id_label = new JLabel("Id:");
    private JTextField  id_tf = new JTextField(10);
    private JLabel  xref_label = new JLabel("Xref:");
    private JTextField  xref_tf = new JTextField(10);
    private JLabel  class_label = new JLabel("Class:");
    private JTextField  class_tf = new JTextField(10);
    private JLabel  style_label = new JLabel("Style:");
    private JTextField  style_tf = new JTextField(10);
    private JLabel  other_label = new JLabel("Other:");
    private JTextField  other_tf = new JTextField(10);

    public CommonAttrsPropDialog(StyleEditorPanel Panel, Frame frame) {
        super(Panel, frame);
        initUI();
    }
    public CommonAttrsPropDialog(StyleEditorPanel Panel, Dialog dialog) {
        super(Panel, dialog);
        initUI();
    }
    private void initUI() {
        setTitle("Common Attributes");
        setBackground(editorPanel.myColor);
        setFont(UIConstants.DIALOG_FONT);


        mainPanel.setBackground(editorPanel.myColor);
        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // Row 0
        gbc.insets = new Insets(3,3,3,0);
        // Each row uses the same pattern: the label has no weight and a RELATIVE width, and the
        // field takes REMAINDER with weightx 1, so the field ends the row and takes all spare
        // width.
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(id_label, gbc);

        // A zero left inset on the field and a zero right inset on the label keep each pair tight
        // together.
        gbc.insets = new Insets(3,0,3,3);
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(id_tf, gbc);
        // Fields start empty until updateProperties fills them from a box.
        id_tf.setText("");

        // Row 1
        gbc.insets = new Insets(3,3,3,0);
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(xref_label, gbc);

        gbc.insets = new Insets(3,0,3,3);
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(xref_tf, gbc);
        xref_tf.setText("");

        // Row 2
        gbc.insets = new Insets(3,3,3,0);
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(class_label, gbc);

        gbc.insets = new Insets(3,0,3,3);
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(class_tf, gbc);
        class_tf.setText("");

        // Row 3
        gbc.insets = new Insets(3,3,3,0);
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(style_label, gbc);

        gbc.insets = new Insets(3,0,3,3);
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(style_tf, gbc);
        style_tf.setText("");

        // Row 4
        gbc.insets = new Insets(3,3,3,0);
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(other_label, gbc);

        gbc.insets = new Insets(3,0,3,3);
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(other_tf, gbc);
        other_tf.setText("");

        // button panel
        buttonPanel.setBackground(editorPanel.myColorDark);
        // The same gbc object is reused, so fill is still HORIZONTAL from the last field row; OK
        // and Cancel sit left at width 1, and Help ends the row anchored east.
        buttonPanel.setLayout(new GridBagLayout());
        gbc.insets = new Insets(3,0,6,3);
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        buttonPanel.add(okButton, gbc);
        gbc.insets = new Insets(3,3,6,3);
        buttonPanel.add(cancelButton, gbc);
        gbc.insets = new Insets(3,3,6,0);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.EAST;
        buttonPanel.add(helpButton, gbc);

        // main
        Container c = getContentPane();
        c.setLayout(new GridBagLayout());
        // gridwidth is still REMAINDER from the Help button, so mainPanel fills a whole row and
        // takes all extra space through its weight of 1.
        gbc.insets = new Insets(6,6,0,6);
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        c.add(mainPanel, gbc);


        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        // With REMAINDER still set, buttonPanel goes on its own row below mainPanel, with no
        // weight.
        c.add(buttonPanel, gbc);

        // Add Listeners
        id_tf.addKeyListener(this);
        // Registers this dialog as key and action listener on every field, so both typing and
        // Enter reach the dialog's handlers.
        xref_tf.addKeyListener(this);
        class_tf.addKeyListener(this);
        style_tf.addKeyListener(this);
        other_tf.addKeyListener(this);

        id_tf.addActionListener (this);
        xref_tf.addActionListener (this);
        class_tf.addActionListener(this);
        style_tf.addActionListener(this);
        other_tf.addActionListener (this);

        // the field that receives focus first
        firstFocusable = id_tf;

        // pack runs before setResizable(false), so the dialog stays fixed at the size its layout
        // prefers.
        pack();
        setResizable(false);
    }

    /**
     * Does nothing unless a selection with a top box has been stored through updateProperties.
     * Example: with the whole of box B selected, the attributes are written to B's parent, which
     * matches what updateProperties displayed.
     */
    protected void apply() {
        // calls to checkUpdate are coded explicitly
        //  for each common attribute.
        if ((sAttribs != null) && (sAttribs.top != null)) {
            Box box;
            box = sAttribs.top;
            if (sAttribs.isWholeSelected()) {
                box = box.getParent();
            }
            // Trimming means a field holding only spaces reaches checkUpdate as an empty string.
            // The codes must stay paired with the same fields that updateProperties reads.
            checkUpdate(box,(short)66, id_tf.getText().trim());
            checkUpdate(box,(short)67, xref_tf.getText().trim());
            checkUpdate(box,(short)64, class_tf.getText().trim());
            checkUpdate(box,(short)65, style_tf.getText().trim());
            checkUpdate(box,(short)45, other_tf.getText().trim());

        }
    }

    /**
     * Stores the selection for a later apply(). When top is null, the fields keep whatever values
     * they showed before.
     */
    public void updateProperties(SelectionAttributes sAttribs) {
        this.sAttribs = sAttribs;
        if (sAttribs.top != null) {
            if (sAttribs.isWholeSelected()) {
                updateProperties(sAttribs.top.getParent());
            } else {
                updateProperties(sAttribs.top);
            }
        }
    }
    /**
     * highlightAncestry is called before the fields are refilled. A null attribute becomes an
     * empty field, so a field never keeps the text of a box shown earlier.
     */
    public void updateProperties(Box box) {
        editorPanel.highlightAncestry();
        String s;
        s = box.getExplicitAttribute((short)66);
        if (s != null) {
            id_tf.setText(s);
        } else {
            id_tf.setText("");
        }
        s = box.getExplicitAttribute((short)67);
        if (s != null) {
            xref_tf.setText(s);
        } else {
            xref_tf.setText("");
        }
        s = box.getExplicitAttribute((short)64);
        if (s != null) {
            class_tf.setText(s);
        } else {
            class_tf.setText("");
        }
        s = box.getExplicitAttribute((short)65);
        if (s != null) {
            style_tf.setText(s);
        } else {
            style_tf.setText("");
        }
        s = box.getExplicitAttribute((short)45);
        if (s != null) {
            other_tf.setText(s);
        } else {
            other_tf.setText("");
        }
    }

    /**
     * Unlike apply, this path sends no field values to the box; the panel is then repainted, its
     * properties refreshed and focus handed back.
     */
    protected void cancelButtonClicked() {
        hide();
        editorPanel.repaintEquation();
        editorPanel.updateProperties();
        editorPanel.highlightAncestry();
        editorPanel.renewFocus();
    }

}
