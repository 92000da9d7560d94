/*
 * Edits the notation of an MEnclose element through fourteen check boxes grouped as borders,
 * strike-throughs and other enclosures, and serves both inserting a new enclosure and updating an
 * existing one. One of the updateProperties overloads loads the target and sets the dialog's mode.
 * The boxes are seeded from the element's notation bit mask. Each check-box change re-enables or
 * disables OK and Apply, depending on whether anything is still checked. apply() joins the checked
 * names into a space-separated string and writes it through checkUpdate. In insert mode, Cancel
 * calls equation.undo() instead of keeping the result.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.schema.MEnclose;
import welmefen.util.FixedSizeButton;

public class MEncloseAttributeDialog extends PropertiesDialog {

    /**
     * Each of the fourteen boxes appears in the same order in initializeState, getStateAsString,
     * haveSelection and makeSelection, so adding an option means touching all four plus the
     * layout.
     */
    private JCheckBox longdiv = new JCheckBox("Long Division");
    private JCheckBox actuarial = new JCheckBox("Actuarial");
    private JCheckBox radical = new JCheckBox("Radical");
    private JCheckBox box = new JCheckBox("Box");
    private JCheckBox roundedbox = new JCheckBox("Rounded Box");
    private JCheckBox circle = new JCheckBox("Circle");
    private JCheckBox left = new JCheckBox("Left");
    private JCheckBox right = new JCheckBox("Right");
    private JCheckBox top = new JCheckBox("Top");
    private JCheckBox bottom = new JCheckBox("Bottom");
    private JCheckBox updiagonalstrike = new JCheckBox("Up Diagonal Strike");
    private JCheckBox downdiagonalstrike = new JCheckBox("Down Diagonal Strike");
    private JCheckBox verticalstrike = new JCheckBox("Vertical Strike");
    private JCheckBox horizontalstrike = new JCheckBox("Horizontal Strike");
    JButton selectAll = new FixedSizeButton("Select All");
    JButton selectNone = new FixedSizeButton("Select None");
    private MEnclose mEnclose;
    /**
     * True after updateProperties(MEnclose) runs alone (insert flow), false once the
     * SelectionAttributes overload finishes (update flow); it decides whether undo info is stored
     * before applying and whether Cancel undoes.
     */
    private boolean doingInsert;

    public MEncloseAttributeDialog(StyleEditorPanel panel, Frame parentFrame) {
        super(panel, parentFrame);
        initUI();
    }

    public MEncloseAttributeDialog(StyleEditorPanel panel, Dialog parentDialog) {
        super(panel, parentDialog);
        initUI();
    }

    private void initUI() {
        setModal(true);
        setTitle("Border and Strikethrough Properties");
        setBackground(editorPanel.myColor);
        setFont(UIConstants.DIALOG_FONT);

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.gridx = 0;
        gbc.gridy = 0;
        Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
        // The 3x2 grid holds seven boxes, so GridLayout adds rows as needed; the last box sits
        // alone in its row.
        JPanel areaPanel = new JPanel(new GridLayout(3, 2));
        areaPanel.setBorder(BorderFactory.createTitledBorder(border, "Border"));
        areaPanel.add(box);
        areaPanel.add(roundedbox);
        areaPanel.add(circle);
        areaPanel.add(left);
        areaPanel.add(right);
        areaPanel.add(top);
        areaPanel.add(bottom);
        JPanel strikeoutPanel = new JPanel(new GridLayout(2, 2));
        strikeoutPanel.setBorder(BorderFactory.createTitledBorder(border, "Strike Through"));
        strikeoutPanel.add(updiagonalstrike);
        strikeoutPanel.add(downdiagonalstrike);
        strikeoutPanel.add(verticalstrike);
        strikeoutPanel.add(horizontalstrike);
        JPanel misPanel = new JPanel(new GridLayout(2, 2));
        misPanel.setBorder(BorderFactory.createTitledBorder(border, "Other"));
        misPanel.add(longdiv);
        misPanel.add(radical);
        misPanel.add(actuarial);

        gbc.fill = GridBagConstraints.BOTH;
        // RELATIVE gridy stacks the three group panels one under another in column 0, in the order
        // they are added.
        gbc.gridy = GridBagConstraints.RELATIVE;
        contentPane.add(areaPanel, gbc);
        contentPane.add(strikeoutPanel, gbc);
        contentPane.add(misPanel, gbc);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(applyButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);
        // Row 3 is the first free row after the three stacked panels, which occupy rows 0 to 2.
        gbc.gridy = 3;
        gbc.gridx = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        contentPane.add(buttonPanel, gbc);

        longdiv.addItemListener(this);
        actuarial.addItemListener(this);
        radical.addItemListener(this);
        box.addItemListener(this);
        roundedbox.addItemListener(this);
        circle.addItemListener(this);
        left.addItemListener(this);
        right.addItemListener(this);
        top.addItemListener(this);
        bottom.addItemListener(this);
        updiagonalstrike.addItemListener(this);
        downdiagonalstrike.addItemListener(this);
        verticalstrike.addItemListener(this);
        horizontalstrike.addItemListener(this);
        setResizable(false);
        firstFocusable = cancelButton;
        pack();
    }

    /**
     * Any check-box toggle lands here, including programmatic setSelected calls from
     * initializeState and makeSelection. OK and Apply stay enabled only while at least one option
     * is checked, so an empty notation cannot be submitted from the buttons.
     */
    public void itemStateChanged(ItemEvent ie) {
        if (haveSelection()) {
            applyButton.setEnabled(true);
            okButton.setEnabled(true);
            editorPanel.highlightAncestry();
        } else {
            applyButton.setEnabled(false);
            okButton.setEnabled(false);
        }
    }

    /**
     * Bit n of the notation maps to the n-th option in declaration order, from longdiv (1) to
     * horizontalstrike (0x2000). For example, notation 0x28 checks box (8) and circle (0x20) and
     * clears everything else.
     */
    private void initializeState() {
        int notation = mEnclose.getNotation();
        longdiv.setSelected((notation & 1) == 1);
        actuarial.setSelected((notation & 2) == 2);
        radical.setSelected((notation & 4) == 4);
        box.setSelected((notation & 8) == 8);
        roundedbox.setSelected((notation & 0x10) == 0x10);
        circle.setSelected((notation & 0x20) == 0x20);
        left.setSelected((notation & 0x40) == 0x40);
        right.setSelected((notation & 0x80) == 0x80);
        top.setSelected((notation & 0x100) == 0x100);
        bottom.setSelected((notation & 0x200) == 0x200);
        updiagonalstrike.setSelected((notation & 0x400) == 0x400);
        downdiagonalstrike.setSelected((notation & 0x800) == 0x800);
        verticalstrike.setSelected((notation & 0x1000) == 0x1000);
        horizontalstrike.setSelected((notation & 0x2000) == 0x2000);
    }

    /**
     * The names come out in the fixed order of the checks below, not the order the user clicked
     * them. With box and circle checked the result is "box circle"; trim drops the trailing space,
     * and the result is "" when nothing is checked.
     */
    private String getStateAsString() {
        String s = "";
        if (longdiv.isSelected()) {
            s += "longdiv ";
        }
        if (actuarial.isSelected()) {
            s += "actuarial ";
        }
        if (radical.isSelected()) {
            s += "radical ";
        }
        if (box.isSelected()) {
            s += "box ";
        }
        if (roundedbox.isSelected()) {
            s += "roundedbox ";
        }
        if (circle.isSelected()) {
            s += "circle ";
        }
        if (left.isSelected()) {
            s += "left ";
        }
        if (right.isSelected()) {
            s += "right ";
        }
        if (top.isSelected()) {
            s += "top ";
        }
        if (bottom.isSelected()) {
            s += "bottom ";
        }
        if (updiagonalstrike.isSelected()) {
            s += "updiagonalstrike ";
        }
        if (downdiagonalstrike.isSelected()) {
            s += "downdiagonalstrike ";
        }
        if (verticalstrike.isSelected()) {
            s += "verticalstrike ";
        }
        if (horizontalstrike.isSelected()) {
            s += "horizontalstrike ";
        }
        return s.trim();
    }

    private boolean haveSelection() {
        return longdiv.isSelected()
                || actuarial.isSelected()
                || radical.isSelected()
                || box.isSelected()
                || roundedbox.isSelected()
                || circle.isSelected()
                || left.isSelected()
                || right.isSelected()
                || top.isSelected()
                || bottom.isSelected()
                || updiagonalstrike.isSelected()
                || downdiagonalstrike.isSelected()
                || verticalstrike.isSelected()
                || horizontalstrike.isSelected();
    }

    /**
     * Setting a box to its current state fires no item event, so itemStateChanged runs only for
     * boxes that actually change. Clearing all of them ends with OK and Apply disabled.
     */
    void makeSelection(boolean selected) {
        longdiv.setSelected(selected);
        actuarial.setSelected(selected);
        radical.setSelected(selected);
        box.setSelected(selected);
        roundedbox.setSelected(selected);
        circle.setSelected(selected);
        left.setSelected(selected);
        right.setSelected(selected);
        top.setSelected(selected);
        bottom.setSelected(selected);
        updiagonalstrike.setSelected(selected);
        downdiagonalstrike.setSelected(selected);
        verticalstrike.setSelected(selected);
        horizontalstrike.setSelected(selected);
    }

    /**
     * Update entry point: it runs the MEnclose overload only when the selection's top box is an
     * MEnclose. It must reset the title, button text and doingInsert afterwards, because that
     * nested call switches the dialog to insert mode.
     */
    public void updateProperties(SelectionAttributes attribs) {
        sAttribs = attribs;
        if (sAttribs.top instanceof MEnclose) {
            mEnclose = (MEnclose) attribs.top;
            updateProperties(mEnclose);
        }
        // Switching from doing insert to doing update
        setTitle("Border and Strikethrough Properties");
        applyButton.setText("Apply");
        doingInsert = false;
    }

    /**
     * Calling this overload alone leaves the dialog in insert mode with a Preview button.
     */
    public void updateProperties(MEnclose menc) {
        mEnclose = menc;
        if (sAttribs != null && sAttribs.top == mEnclose) {
            editorPanel.highlightAncestry();
        }
        initializeState();
        // This must come after initializeState. Seeding the boxes fires itemStateChanged, which
        // enables Apply whenever a bit is set, yet nothing has changed relative to the model yet.
        applyButton.setEnabled(false);
        // Switching from doing update to doing insert
        setTitle("Insert Border and Strikethrough");
        applyButton.setText("Preview");
        doingInsert = true;
    }

    protected void okButtonClicked() {
        boolean valid = validateProperties();
        if (!valid) {
            JOptionPane.showMessageDialog(this, "You must select at least one option.");
        } else {
            // Apply is enabled only while there are unapplied changes, because apply() disables it
            // on success. So OK after a successful Apply or Preview closes without writing twice.
            if (applyButton.isEnabled()) {
                // In insert mode no undo step is stored, because Cancel relies on the previous
                // undo step to remove the insertion.
                if (!doingInsert) {
                    equation.storeUndoInfo();
                }
                apply();
            }
            hide();
            editorPanel.clearSelection();
            editorPanel.repaintEquation();
            editorPanel.highlightAncestor(null);
            editorPanel.renewFocus();
        }
    }

    protected void applyButtonClicked() {
        if (!doingInsert) {
            equation.storeUndoInfo();
        }
        apply();
        // valid holds whatever apply() last set; apply leaves it untouched when it returns early
        // for lack of a target.
        if (valid) {
            okButton.requestFocusInWindow();
        } else {
            JOptionPane.showMessageDialog(this, "You must select at least one option.");
        }
    }

    protected void cancelButtonClicked() {
        if (doingInsert) {
            equation.undo();
            editorPanel.repaintEquation();
        }
        hide();
        editorPanel.updateProperties();
        editorPanel.highlightAncestry();
        editorPanel.renewFocus();
    }

    protected void apply() {
        // The early return happens only when there is neither a loaded MEnclose nor a selection
        // top box.
        if (mEnclose == null) {
            if (sAttribs == null || sAttribs.top == null) {
                return;
            }
        }
        valid = validateProperties();
        if (valid) {
            String str = getStateAsString();
            // 76 is the notation attribute
            checkUpdate(mEnclose, (short) 76, str);
            editorPanel.clearSelection();
            editorPanel.repaintEquation();
            applyButton.setEnabled(false);
        }
    }

    protected boolean validateProperties() {
        return haveSelection();
    }
}
