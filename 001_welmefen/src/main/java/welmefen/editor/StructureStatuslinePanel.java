/*
 * Extends the style status line with two clickable labels that show the ruler unit and the zoom
 * level. Right-clicking either label opens a popup of check-box menu items built during initUI.
 * Choosing an item passes the new unit or zoom index to the editor and unchecks the previously
 * tracked item. setUnitText and setZoomIndex work the other way, syncing the labels and check
 * marks from the editor's current values.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import welmefen.app.StructureEditorPanel;
import welmefen.constants.UIConstants;

/** A status bar panel for structure editor. */
public class StructureStatuslinePanel extends StyleStatuslinePanel implements ActionListener,
            MouseListener
{
    /**
     * Used only to set the ruler unit when the host window is not a StructureEditTopWindow; every
     * other call goes through the inherited editorPanel.
     */
    private StructureEditorPanel      eEditorPanel;

    private JLabel                          zoomLabel;
    private JLabel                          unitLabel;
    private JPopupMenu                      unitPopup;
    private JPopupMenu                      zoomPopup;
    private JCheckBoxMenuItem               selectedUnitMenu, inMenu, cmMenu, ptMenu, pcMenu;
    private JCheckBoxMenuItem               selectedZoomMenu;
    private String                          rulerUnit;
    /**
     * Zoom percentages from the editor panel, in the same order as the items of zoomPopup.
     */
    private int[]                           zoomTable;
    /**
     * Stays -1 until setZoomIndex is first called.
     */
    private int                             zoomIndex = -1;


    public StructureStatuslinePanel(StructureEditorPanel editorPanel)
    {
        super(editorPanel);

        eEditorPanel = editorPanel;
    }

    /**
     * Maps a full unit name to its abbreviation for the label and checks the matching menu item;
     * an unrecognised name leaves the previous unit and item in place.
     */
    public void setUnitText(String text)
    {
        JCheckBoxMenuItem lastSel = selectedUnitMenu;

        if (text.equals("Inches")) {
            rulerUnit = "in";
            selectedUnitMenu = inMenu;
        }
        else if (text.equals("Centimeters")) {
            rulerUnit = "cm";
            selectedUnitMenu = cmMenu;
        }
        else if (text.equals("Points")) {
            rulerUnit = "pt";
            selectedUnitMenu = ptMenu;
        }
        else if (text.equals("Picas")) {
            rulerUnit = "pc";
            selectedUnitMenu = pcMenu;
        }
        selectedUnitMenu.setState(true);

        // Unchecks the previous item so that only the new one shows a mark.
        if (lastSel != null && lastSel != selectedUnitMenu) {
            lastSel.setState(false);
        }

        unitLabel.setText("Unit: " + rulerUnit);
    }

    public void setZoomIndex(int index)
    {
        zoomIndex = index;

        JCheckBoxMenuItem lastSel = selectedZoomMenu;
        // Popup components were added in zoomTable order, so one index picks both the menu item
        // and the percentage. For example, if zoomTable[2] is 150, the label reads Zoom: 150%.
        selectedZoomMenu = (JCheckBoxMenuItem)zoomPopup.getComponent(zoomIndex);
        selectedZoomMenu.setState(true);

        if (lastSel != null && lastSel != selectedZoomMenu) {
            lastSel.setState(false);
        }

        zoomLabel.setText("Zoom: " + zoomTable[zoomIndex] + "%");
    }

    public int getZoomIndex()
    {
        return zoomIndex;
    }

    public void setUnitEnabled(boolean enabled)
    {
        unitLabel.setEnabled(enabled);
    }

    public void setZoomEnabled(boolean enabled)
    {
        zoomLabel.setEnabled(enabled);
    }

    /**
     * Has the same effect as setUnitEnabled.
     */
    public void setUnitLabelEnabled(boolean enabled)
    {
        unitLabel.setEnabled(enabled);
    }

    public JLabel getStatusLabel()
    {
        // cueLabel is inherited from the style status line.
        return cueLabel;
    }

    //
    // MouseListener Implementation
    //

    public void mouseClicked(MouseEvent e)
    {
        // Opens a popup on the platform popup trigger, or on a right-button click with no other
        // modifier, since the modifiers must equal BUTTON3_MASK exactly.
        if (e.isPopupTrigger() || e.getModifiers() == InputEvent.BUTTON3_MASK) {
            if (e.getSource() == unitLabel) {
                // The popup appears just below the label, one pixel in from its left edge.
                unitPopup.show(unitLabel, 1, unitLabel.getHeight());
            }
            else if (e.getSource() == zoomLabel) {
                zoomPopup.show(zoomLabel, 1, zoomLabel.getHeight());
            }
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }


    //
    // ActionListener implementation
    //

    public void actionPerformed(ActionEvent e)
    {
        // The cast relies on the sources being the popup items this panel registers itself on.
        JCheckBoxMenuItem cb = (JCheckBoxMenuItem)e.getSource();
        String cmdString = cb.getActionCommand();
        // Both command prefixes are four letters plus a colon, so skipping five characters leaves
        // the payload: unit:Centimeters gives Centimeters, and zoom:3 gives 3.
        String suffix = cmdString.substring(5);

        if (cmdString.startsWith("unit")) {
            // Choosing the item that is already checked changes nothing in the editor; Swing has
            // just toggled its mark off, so setState(true) below restores it.
            if (selectedUnitMenu != cb) {
                selectedUnitMenu.setState(false);
                // A StructureEditTopWindow host receives the unit itself; otherwise the editor
                // panel is set directly. Neither path changes unitLabel, which only setUnitText
                // does.
                if (editorPanel.getHostWindow() instanceof StructureEditTopWindow) {
                    ((StructureEditTopWindow)editorPanel.getHostWindow()).setRulerUnit(suffix);
                }
                else {
                    eEditorPanel.setRulerUnit(suffix);
                }
            }
            cb.setState(true);
            selectedUnitMenu = cb;
        }
        else if (cmdString.startsWith("zoom")) {
            if (selectedZoomMenu != cb) {
                selectedZoomMenu.setState(false);
                // The label text is not updated here; only setZoomIndex changes it.
                editorPanel.setZoomIndex(Integer.parseInt(suffix));
                editorPanel.repaintEquation();
            }
            cb.setState(true);
            selectedZoomMenu = cb;
        }
    }


    //
    // implementation
    //
    protected void initUI()
    {
        // Adds the unit label and then the zoom label after the superclass components, using the
        // inherited constraints.
        super.initUI();
        initUnitLabel(gbc);
        initZoomLabel(gbc);
    }

    private void initUnitLabel(GridBagConstraints gbc)
    {
        unitLabel = new BorderedLabel(this, "Unit: in", SwingConstants.CENTER);
        unitLabel.setFont(UIConstants.FRAME_FONT);
        unitLabel.setForeground(Color.black);
        unitLabel.addMouseListener(this);

        initUnitPopup();

        // EAST with no weight keeps the label at its preferred size, padded by 10 pixels in each
        // direction.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.ipadx = 10;
        gbc.ipady = 10;

        add(unitLabel, gbc);
    }

    private void initUnitPopup()
    {
        inMenu =  new JCheckBoxMenuItem("Inches");
        inMenu.setActionCommand("unit:Inches");
        inMenu.addActionListener(this);
        cmMenu = new JCheckBoxMenuItem("Centimeters");
        cmMenu.setActionCommand("unit:Centimeters");
        cmMenu.addActionListener(this);
        ptMenu = new JCheckBoxMenuItem("Points");
        ptMenu.setActionCommand("unit:Points");
        ptMenu.addActionListener(this);
        pcMenu = new JCheckBoxMenuItem("Picas");
        pcMenu.setActionCommand("unit:Picas");
        pcMenu.addActionListener(this);
        unitPopup = new JPopupMenu();
        unitPopup.add(inMenu);
        unitPopup.add(cmMenu);
        unitPopup.add(ptMenu);
        unitPopup.add(pcMenu);

        unitLabel.add(unitPopup);
    }

    private void initZoomLabel(GridBagConstraints gbc)
    {
        // Shows Zoom: 150% until setZoomIndex supplies the real value.
        zoomLabel = new BorderedLabel(this, "Zoom: 150%", SwingConstants.CENTER);
        zoomLabel.setFont(UIConstants.FRAME_FONT);
        zoomLabel.setForeground(Color.black);
        zoomLabel.addMouseListener(this);

        initZoomPopup();

        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.ipadx = 10;
        gbc.ipady = 10;

        add(zoomLabel, gbc);
    }

    private void initZoomPopup()
    {
        zoomPopup = new JPopupMenu();
        zoomTable = editorPanel.getZoomTable();

        // Adds one item per table entry; its action command carries the index, not the percentage.
        for (int i = 0; i < zoomTable.length; i++) {
            addZoomMenu(i);
        }

        zoomLabel.add(zoomPopup);
    }

    private void addZoomMenu(int index)
    {
        JCheckBoxMenuItem cb = new JCheckBoxMenuItem();

        cb.setText("Zoom: " + zoomTable[index] + "%");
        cb.setActionCommand("zoom:" + index);
        cb.addActionListener(this);
        zoomPopup.add(cb);
    }

    //
    // inner class implementation
    //
    private static class BorderedLabel extends JLabel
    {
        private final StructureStatuslinePanel statuslinePanel;

        public BorderedLabel(StructureStatuslinePanel statuslinePanel, String text, int alignment)
        {
            super(text, alignment);
            this.statuslinePanel = statuslinePanel;
        }
        
        /**
         * Draws a bevel over the label: lighter lines on the top, left and right edges, darker
         * lines one pixel inside the top and left, and a lighter line two pixels above the bottom.
         * It then restores the original color.
         */
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            Color bak = g.getColor();

            g.setColor(getBackground().brighter());
            g.drawLine(0, 0, getSize().width, 0);
            g.setColor(getBackground().darker());
            g.drawLine(0, 1, getSize().width, 1);
            g.setColor(getBackground().brighter());
            g.drawLine(1, getSize().height - 2, getSize().width - 1, getSize().height - 2);

            g.setColor(getBackground().brighter());
            g.drawLine(0, 1, 0, getSize().height - 2);
            g.setColor(getBackground().darker());
            g.drawLine(1, 1, 1, getSize().height - 2);
            g.setColor(getBackground().brighter());
            g.drawLine(getSize().width - 1, 1, getSize().width - 1, getSize().height - 1);

            g.setColor(bak);
        }
    
    }
}
