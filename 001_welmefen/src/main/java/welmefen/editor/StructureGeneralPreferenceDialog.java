/*
 * Lets the user edit a structure editor window's ruler and non-MathML display preferences, on top
 * of the general style preference dialog. Each constructor stores the owning
 * StructureEditTopWindow and the configuration. It then calls addStructureUI, which adds only the
 * sections the configuration asks for and loads the window's current settings into the controls.
 * While the dialog is open, checkbox clicks change only the controls and a few fields;
 * okButtonClicked writes them back to the window, cancel reloads from the window, and defaults
 * resets the controls. The non-MathML choices are kept on the window as a bit mask: 0x2 processing
 * instructions, 0x4 comments, 0x8 tags, 0 for none.
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import welmefen.app.EEquation;
import welmefen.app.StructureConfigurationInfo;
import welmefen.schema.Box;
import welmefen.schema.TextNode;

/**
 * A dialog to ask about multiple preferences.
 */
public class StructureGeneralPreferenceDialog extends StyleGeneralPreferenceDialog
{
    /** Default configuration for this dialog. */
    private static final StructureConfigurationInfo DEFAULT_CONFIG = new StructureConfigurationInfo();

    /**
     * Passed to setHelpID when the structure controls are built.
     */
    private String                          helpID = "O459";
    private JCheckBox                       ruler_checkbox = new JCheckBox("Show ruler");
    private JLabel                          ruler_unit_label = new JLabel("Ruler units:", JLabel.LEFT);
    /**
     * Gets its four unit names in addStructureUI only when the ruler option is included; the
     * selected name is what okButtonClicked hands to setRulerUnit.
     */
    private JComboBox                       ruler_unit_choice = new JComboBox();
    /** Label. */
    private JLabel                          nonMMLLabel = new JLabel("Enable safe mode for non-MathML elements:");
    /** Panel that puts the non-MathML option stuff in order. */
    private JPanel                          panel = new JPanel(new GridBagLayout());
    /** Displays nothing. */
    private JCheckBox                       displayNoneCheckBox = new JCheckBox("Enable none", false);
    /** Displays instructions. */
    private JCheckBox                       displayPICheckBox = new JCheckBox("Processing instructions", false);
    /** Display comments. */
    private JCheckBox                       displayCommentCheckBox = new JCheckBox("Comments", false);
    /** Display tags. */
    private JCheckBox                       displayTagsCheckBox = new JCheckBox("Non-MathML tags", false);
    /** Display all non-MathML objects. */
    private JCheckBox                       displayAllCheckBox = new JCheckBox("Enable all", false);
    /** Warn the user when editor sees non-MML code. */
    private JCheckBox                       displayFMWarning = new JCheckBox("Display non-MathML element warning", true);
    /** A flag indicating whether the user wants to edit non-MML objects. */
    private boolean                         isNonMMLDisplayable = false;
    /** Types of non-MML objects to display. */
    private int                             nonMMLDisplayTypes = 0;
    /** A flag indicating whether the "Warn the user when editor sees non-MML code" is checked. */
    private boolean                         isDisplayFMWarning = true;
    /**
     * Every constructor casts its owner or applet parent to this type, so any other owner throws
     * ClassCastException; all settings are read from and written to it.
     */
    private StructureEditTopWindow          editorWindow;
    /**
     * Decides which sections addStructureUI builds; the one-argument constructors use the shared
     * static default instance.
     */
    private StructureConfigurationInfo      configInfo;

    public StructureGeneralPreferenceDialog(Frame owner)
    {
        this(owner, DEFAULT_CONFIG);
    }

    /** Creates a new general preference dialog. */
    public StructureGeneralPreferenceDialog(Frame owner, StructureConfigurationInfo info)
    {
        super(owner, info);

        editorWindow = (StructureEditTopWindow)owner;
        configInfo = info;

        addStructureUI();
    }

    public StructureGeneralPreferenceDialog(Frame owner, JApplet parent,
                                            StructureConfigurationInfo info)
    {
        super(owner, parent, info);

        // Here the applet, not the frame, is cast to the editor window.
        editorWindow = (StructureEditTopWindow)parent;
        configInfo = info;

        addStructureUI();
    }

    public StructureGeneralPreferenceDialog(Dialog owner)
    {
        this(owner, DEFAULT_CONFIG);
    }

    public StructureGeneralPreferenceDialog(Dialog owner, StructureConfigurationInfo info)
    {
        super(owner, info);

        editorWindow = (StructureEditTopWindow)owner;
        configInfo = info;

        addStructureUI();
    }

    private void addStructureUI()
    {
        setHelpID(helpID);

        // One constraints object is reused for every add below; GridBagLayout copies the
        // constraints on each add, so changing fields afterwards affects only later components.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        if (configInfo.includeRulerOption()) {
            /* Include the ruler unit controls. */
            // Ruler Unit
            gridBagConstraints.insets = new Insets(3, 6, 3, 6);
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.weightx = 1;

            // Indexes 2 and 3 insert the ruler checkbox and the unit row at those positions in
            // mainPanel's existing component order rather than at the end.
            mainPanel.add(ruler_checkbox, gridBagConstraints, 2);

            ruler_unit_choice.addItem("Inches");
            ruler_unit_choice.addItem("Centimeters");
            ruler_unit_choice.addItem("Points");
            ruler_unit_choice.addItem("Picas");
            JPanel pane245 = new JPanel();
            pane245.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            pane245.add(ruler_unit_label);
            pane245.add(ruler_unit_choice);
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            mainPanel.add(pane245, gridBagConstraints, 3);
            // The dialog itself listens for state changes on the ruler checkbox.
            ruler_checkbox.addItemListener(this);

            // Greys out the unit label and list when the window's ruler is off, matching the
            // checkbox.
            boolean show_ruler = editorWindow.getRulerEnabled();
            ruler_checkbox.setSelected(show_ruler);
            this.enableRuler(show_ruler);
        }

        if (configInfo.includeNonMMLOption()) {
            /* Add the options for non-MathML elements in the equation:
                     - Edit none;
                     - Edit processing instructions;
                     - Edit comments;
                     - Edit non-MathML tags;
                     - Edit all;
                     - Display the non-MathML element warning.
             */
            panel.setBorder(BorderFactory.createEtchedBorder());
            /* Initialize and register the event listener. */
            ActionListener nonMMLHandler = new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    handleCheckboxes(e);
                }
            };
            // All six non-MathML checkboxes share one listener that routes each click to
            // handleCheckboxes.
            displayAllCheckBox.addActionListener(nonMMLHandler);
            displayNoneCheckBox.addActionListener(nonMMLHandler);
            displayCommentCheckBox.addActionListener(nonMMLHandler);
            displayPICheckBox.addActionListener(nonMMLHandler);
            displayTagsCheckBox.addActionListener(nonMMLHandler);
            displayFMWarning.addActionListener(nonMMLHandler);

            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.ipadx = 10;
            gridBagConstraints.ipady = 3;
            // The bordered panel goes into mainPanel with whatever gridwidth is already set:
            // REMAINDER if the ruler section ran, otherwise the default of 1. ipadx and ipady also
            // carry over to the adds into panel below.
            mainPanel.add(panel, gridBagConstraints);

            gridBagConstraints.insets = new Insets(0, 6, 0, 0);
            gridBagConstraints.gridwidth = 1;
            panel.add(nonMMLLabel, gridBagConstraints);
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            // An empty panel with REMAINDER ends the label's row, so the checkbox grid starts on a
            // new one.
            panel.add(new JPanel(), gridBagConstraints);
            // Three columns: the first row holds None, All and an empty filler, the second row the
            // three individual kinds.
            JPanel checkboxPanel = new JPanel(new GridLayout(0, 3, 3, 3));
            checkboxPanel.add(displayNoneCheckBox);
            checkboxPanel.add(displayAllCheckBox);
            checkboxPanel.add(new JPanel());
            checkboxPanel.add(displayPICheckBox);
            checkboxPanel.add(displayCommentCheckBox);
            checkboxPanel.add(displayTagsCheckBox);
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.anchor = GridBagConstraints.WEST;       //each control occupies only the left part of the cell
            gridBagConstraints.insets = new Insets(0, 20, 6, 0);
            panel.add(checkboxPanel, gridBagConstraints);
            gridBagConstraints.insets = new Insets(3, 6, 3, 6);
            gridBagConstraints.anchor = GridBagConstraints.WEST;       //each control occupies only the left part of the cell
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            panel.add(displayFMWarning, gridBagConstraints);
            // Seeds the warning field from the window; setAllValues below loads it again.
            isDisplayFMWarning = editorWindow.getDisplayFMWarning();
            displayFMWarning.setSelected(isDisplayFMWarning);
        }
        pack();

        // Runs after both optional sections, so controls that were never added are still set from
        // the window's values.
        setAllValues(false);
    }


    /**
     * Keeps the None, All and individual checkboxes consistent after a click and updates
     * isNonMMLDisplayable or isDisplayFMWarning; the window itself is not touched until OK.
     */
    public void handleCheckboxes(ActionEvent e)
    {
        if (e.getSource() == ruler_checkbox) {
            if (ruler_checkbox.isSelected()) {
                this.enableRuler(true);
            }
            else {
                this.enableRuler(false);
            }
        }
        else if (e.getSource() == displayFMWarning) {
            isDisplayFMWarning = displayFMWarning.isSelected();
        }
        else if (e.getSource() == displayAllCheckBox) {
            if (displayAllCheckBox.isSelected()) {
                isNonMMLDisplayable = true;
                displayNoneCheckBox.setSelected(false);
                displayPICheckBox.setSelected(true);
                displayCommentCheckBox.setSelected(true);
                displayTagsCheckBox.setSelected(true);
            }
            // Re-checks All even when the click just cleared it, so clicking a checked All keeps
            // it checked. All is left only by picking None or by clearing a single kind.
            displayAllCheckBox.setSelected(true);
        }
        else if (e.getSource() == displayNoneCheckBox) {
            if (displayNoneCheckBox.isSelected()) {
                isNonMMLDisplayable = false;
                displayPICheckBox.setSelected(false);
                displayCommentCheckBox.setSelected(false);
                displayTagsCheckBox.setSelected(false);
                displayAllCheckBox.setSelected(false);
            }
            // The same holds for None: clicking it again cannot clear it, while checking any
            // single kind clears it.
            displayNoneCheckBox.setSelected(true);
        }
        else if (
            e.getSource() == displayCommentCheckBox
            ||
            e.getSource() == displayPICheckBox
            ||
            e.getSource() == displayTagsCheckBox
           ) {
            /*The user selects an option. If all other options are cleared,
                      set the "none" option, if all other options are set, set the "all" option.
                    */
            if (!displayPICheckBox.isSelected()
                    &&
                    !displayTagsCheckBox.isSelected()
                    &&
                    !displayCommentCheckBox.isSelected()
               ) {
                // Example: PI was the only kind checked and is now cleared, so all three are off
                // and None is checked.
                isNonMMLDisplayable = false;
                displayNoneCheckBox.setSelected(true);
            }
            else if (displayPICheckBox.isSelected()
                     &&
                     displayTagsCheckBox.isSelected()
                     &&
                     displayCommentCheckBox.isSelected()
                    ) {
                // The last missing kind was just checked, so All is checked too.
                isNonMMLDisplayable = true;
                displayAllCheckBox.setSelected(true);
            }
            else {
                // A mix, for example comments and tags but not PI, clears both None and All.
                isNonMMLDisplayable = true;
                displayNoneCheckBox.setSelected(false);
                displayAllCheckBox.setSelected(false);
            }
        }
    }

    /**
     * Only the unit label and list are toggled; the ruler checkbox itself stays enabled.
     */
    private void enableRuler(boolean enabled)
    {
        ruler_unit_label.setEnabled(enabled);
        ruler_unit_choice.setEnabled(enabled);
    }

    /**
     * Reloads the controls from the window before the superclass refresh, dropping any clicks that
     * were not confirmed.
     */
    public void updateValues()
    {
        setAllValues(false);
        super.updateValues();
    }

    /**
        Sets the controls either to the defaults or to the editor window's current settings.
    */
    private void setAllValues(boolean defaults)
    {
        // Defaults: ruler on, Inches, mask 0 so that only None is checked, warning on.
        if (defaults) {
            isDisplayFMWarning = true;
            nonMMLDisplayTypes = 0;
            setValues(true, "Inches",
                      0 == nonMMLDisplayTypes,
                      0x2 == (0x2 & nonMMLDisplayTypes),
                      0x4 == (0x4 & nonMMLDisplayTypes),
                      0x8 == (0x8 & nonMMLDisplayTypes),
                      0xe == (0xe & nonMMLDisplayTypes),
                      isDisplayFMWarning
                     );
        }
        else {
            isDisplayFMWarning = editorWindow.getDisplayFMWarning();
            nonMMLDisplayTypes = editorWindow.getNonMMLDisplayTypes();
            // Each checkbox is read from the window's mask. For example, mask 0x6 checks PI (0x2)
            // and comments (0x4) and leaves tags off; All stays off because 0xe & 0x6 is 0x6, not
            // 0xe. None is checked only for mask 0.
            setValues(editorWindow.getRulerEnabled(),
                      editorWindow.getRulerUnit(),
                      0 == nonMMLDisplayTypes,
                      0x2 == (0x2 & nonMMLDisplayTypes),
                      0x4 == (0x4 & nonMMLDisplayTypes),
                      0x8 == (0x8 & nonMMLDisplayTypes),
                      0xe == (0xe & nonMMLDisplayTypes),
                      isDisplayFMWarning
                     );
        }
    }

    /**
     * Writes every control at once and derives isNonMMLDisplayable from None alone, so any mask
     * other than 0 counts as displayable.
     */
    private void setValues(boolean ruler, String unit,
                           boolean none, boolean pi, boolean comments, boolean tags, boolean all,
                           boolean doDisplayFMWarning)
    {
        ruler_checkbox.setSelected(ruler);
        ruler_unit_choice.setSelectedItem(unit);
        displayNoneCheckBox.setSelected(none);
        displayPICheckBox.setSelected(pi);
        displayCommentCheckBox.setSelected(comments);
        displayTagsCheckBox.setSelected(tags);
        displayAllCheckBox.setSelected(all);
        displayFMWarning.setSelected(doDisplayFMWarning);
        isNonMMLDisplayable = !displayNoneCheckBox.isSelected();
    }

    /**
     * Commits the ruler, warning and non-MathML settings to the window, then lets the superclass
     * finish.
     */
    protected void okButtonClicked()
    {
        editorWindow.setRulerEnabled(ruler_checkbox.isSelected());
        editorWindow.setRulerUnit((String)ruler_unit_choice.getSelectedItem());
        editorWindow.setDisplayFMWarning(isDisplayFMWarning);
        editorWindow.setDisplayNonMML(isNonMMLDisplayable);
        // Rebuilds the mask from the checkboxes. None adds no bits, and All adds 0xe, the same
        // bits as the three kinds together; for example, PI and tags give 0x2 | 0x8 = 0xa.
        int displayMask = 0;
        if (displayNoneCheckBox.isSelected()) {
            displayMask |= 0x0;
        }
        if (displayPICheckBox.isSelected()) {
            displayMask |= 0x2;
        }
        if (displayCommentCheckBox.isSelected()) {
            displayMask |= 0x4;
        }
        if (displayTagsCheckBox.isSelected()) {
            displayMask |= 0x8;
        }
        if (displayAllCheckBox.isSelected()) {
            displayMask |= 0xe;
        }
        nonMMLDisplayTypes = displayMask;
        // The mask and the cursor correction are applied only when the mask differs from the
        // window's, and correctCursorOwner runs only after the new mask is stored.
        if (nonMMLDisplayTypes != editorWindow.getNonMMLDisplayTypes()) {
            editorWindow.setNonMMLDisplayTypes(nonMMLDisplayTypes);
            // move the cursor off a node that may no longer be displayable
            correctCursorOwner();
        }

        super.okButtonClicked();
    }

    protected void cancelButtonClicked()
    {
        // Discards the clicks made since opening by reloading from the window.
        setAllValues(false);
        super.cancelButtonClicked();
    }

    protected void defaultsButtonClicked()
    {
        // Resets the controls to the defaults in setAllValues before the superclass handling.
        setAllValues(true);
        super.defaultsButtonClicked();
    }

    /**
     * Moves the equation cursor off a text node that is no longer displayable. It prefers a
     * displayable neighbour at the same position, then siblings, then the parent.
     */
    private void correctCursorOwner()
    {
        Cursor eCursor = ((EEquation)editorWindow.getMathMLDocument()).getECursor();
        Box eCursorOwner = eCursor.getBox();
        // Nothing moves unless the cursor sits on a TextNode whose isDisplayable returns false.
        if ((eCursorOwner instanceof TextNode) && !((TextNode)eCursorOwner).isDisplayable()) {
            Box eParentBox = eCursorOwner.getParent();
            Box eCurSiblBox = (Box)eCursorOwner.getPreviousSibling(false);
            Box eNextSiblBox = (Box)eCursorOwner.getNextSibling(false);
            TextNode tNode = ((TextNode)eCursorOwner).getPrevPeer();
            // Walks backward past undisplayable peers to the nearest displayable one, or to null
            // if none remains; the next loop does the same forward.
            while (tNode != null && !tNode.isDisplayable()) {
                tNode = tNode.getPrevPeer();
            }
            TextNode tNode1 = ((TextNode)eCursorOwner).getNextPeer();
            while (tNode1 != null && !tNode1.isDisplayable()) {
                tNode1 = tNode1.getNextPeer();
            }
            // When the parent's type is 2, positions are compared with getPosInUData. A
            // displayable previous peer at the same position takes the cursor; otherwise the
            // cursor goes to the parent at the old node's position.
            if (eParentBox.type == 2) {
                if (tNode != null && tNode.getPosInUData() == ((TextNode)eCursorOwner).getPosInUData()) {
                    eCursor.setBox(tNode);
                }
                else {
                    eCursor.setBox(eParentBox, ((TextNode)eCursorOwner).getPosInUData());
                }
            }
            else {
                // Otherwise positions are child indices. The fallback order is: previous peer at
                // the same index, previous sibling, next displayable peer at offset 0, next
                // sibling at offset 0, and finally the parent.
                if (tNode != null && tNode.getPosInChildren() == ((TextNode)eCursorOwner).getPosInChildren()) {
                    eCursor.setBox(tNode);
                }
                else {
                    if (eCurSiblBox != null) {
                        eCursor.setBox(eCurSiblBox);
                    }
                    else {
                        if (tNode1 != null) {
                            eCursor.setBox(tNode1, 0);
                        }
                        else {
                            if (eNextSiblBox != null) {
                                eCursor.setBox(eNextSiblBox, 0);
                            }
                            else {
                                eCursor.setBox(eParentBox);
                            }
                        }
                    }
                }
            }
        }
    }

}
