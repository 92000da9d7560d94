/*
 * Lets the user pick which font family names appear in the "tlbFace" combo held in one of two
 * toolbar button lists. A frame constructs the dialog once, which stores itself in the static
 * dialog field. The static showDialog then copies the combo's names and the system's installed
 * families into two sorted string lists, one per pane. The arrow and "Other Font..." buttons move
 * or add names between those lists and redraw both panes. OK writes the selected list back into
 * the combo, while Cancel only hides the dialog.
 */
package com.lorvoria.configtool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

public class FaceDialog extends JDialog
{
    /**
     * Set by the constructor, so a FaceDialog must be constructed before showDialog is called; the
     * static methods always act on the most recently constructed instance.
     */
    static FaceDialog dialog;
    static tbarBtnList commandList;
    static tbarBtnList formatList;
    /**
     * Right-pane names, which OK writes back; hasNotList holds the installed families not
     * selected. Both are rebuilt by setupFields and edited by the arrow and "Other Font..."
     * buttons.
     */
    static LinkedList hasList = new LinkedList();
    static LinkedList hasNotList = new LinkedList();
    JPanel jPanel1 = new JPanel();
    JButton okBtn = new JButton();
    JButton cancelBtn = new JButton();
    JSeparator jSeparator1 = new JSeparator();
    static String [] envfonts;
    JScrollPane jScrollPane1 = new JScrollPane();
    JScrollPane jScrollPane2 = new JScrollPane();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JButton addBtn = new JButton();
    JButton rightBtn = new JButton();
    JButton leftBtn = new JButton();
    /**
     * Static, so every instance shares the same two panes; hasNotText is the left "Available" pane
     * and hasText the right "Selected" pane.
     */
    static JList hasNotText = new JList();
    static JList hasText = new JList();
    /**
     * Parent frame for the custom-font input prompt and its error message.
     */
    Frame fr;
    public FaceDialog(Frame frame, String title, String labelText)
    {
        super(frame, title, true);
	fr = frame;
        dialog = this;
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        this.setSize(372, 392);
	this.setResizable(false);
        // A null layout means every component is placed by its setBounds rectangle, and the fixed,
        // non-resizable size keeps those coordinates valid.
        jPanel1.setLayout(null);
	// Apple VMs get OK on the right of Cancel
	if (System.getProperty("java.vm.vendor").toLowerCase().startsWith("apple"))
	{
	    // Both buttons sit at y 318; only their x positions, 166 and 258, are swapped between the
	    // two branches.
	    okBtn.setBounds(new Rectangle(258, 318, 80, 27));
	    cancelBtn.setBounds(new Rectangle(166, 318, 80, 27));
	}
	else
	{
	    okBtn.setBounds(new Rectangle(166, 318, 80, 27));
	    cancelBtn.setBounds(new Rectangle(258, 318, 80, 27));
	}
	okBtn.setText("OK");
        okBtn.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e) {
                okBtn_actionPerformed(e);
            }
        });

        cancelBtn.setText("Cancel");
        cancelBtn.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e) {
                cancelBtn_actionPerformed(e);
            }
        });
        jSeparator1.setBounds(new Rectangle(9, 306, 350, 12));
        jScrollPane1.setBounds(new Rectangle(22, 50, 120, 200));
        jScrollPane2.setBounds(new Rectangle(218, 50, 120, 200));
        jLabel1.setText("Selected Fonts");
        jLabel1.setBounds(new Rectangle(218, 16, 91, 22));
        jLabel2.setText("Available Fonts");
        jLabel2.setBounds(new Rectangle(22, 16, 101, 22));
        addBtn.setText("Other Font...");
        addBtn.setBounds(new Rectangle(21, 262, 125, 27));
	addBtn.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e) {
                addBtn_actionPerformed(e);
            }
        });
        rightBtn.setText(">");
	rightBtn.setBounds(new Rectangle(156, 115, 50, 27));
        rightBtn.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e) {
                rightBtn_actionPerformed(e);
            }
        });
        leftBtn.setText("<");
        leftBtn.setBounds(new Rectangle(156, 154, 50, 27));
        leftBtn.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent e) {
                leftBtn_actionPerformed(e);
            }
        });
        this.getContentPane().add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jScrollPane2, null);
        jScrollPane2.getViewport().add(hasText, null);
        jPanel1.add(jScrollPane1, null);
        jScrollPane1.getViewport().add(hasNotText, null);
        jPanel1.add(rightBtn, null);
        jPanel1.add(leftBtn, null);
        jPanel1.add(jLabel2, null);
        jPanel1.add(jLabel1, null);
        jPanel1.add(okBtn, null);
        jPanel1.add(cancelBtn, null);
        jPanel1.add(jSeparator1, null);
        jPanel1.add(addBtn, null);
    }

    /**
     * Rebuilds both panes from the combo before showing the modal dialog, so edits left by a
     * cancelled session are discarded. setVisible blocks until OK or Cancel hides the dialog, and
     * the method then returns null in every case.
     */
    public static String showDialog(Component comp, tbarBtnList cList, tbarBtnList fList)
    {
        commandList = null;
        formatList = null;
	commandList = cList;
        formatList = fList;
        setupFields();
        dialog.setLocationRelativeTo(comp);
        dialog.setVisible(true);
        return null;
    }

    /**
     * Loads the panes from new lists without showing the dialog.
     */
    public static void setupFields(tbarBtnList cList, tbarBtnList fList)
    {
        commandList = cList;
        formatList = fList;
        setupFields();
    }
    
    /**
     * Reads "tlbFace" from commandList, else from formatList, so one of the two must hold that
     * item. Example: installed Arial, Courier and Times with combo items Times and Custom give
     * hasList [Custom, Times] and hasNotList [Arial, Courier].
     */
    private static void setupFields()
    {
        GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
	envfonts = gEnv.getAvailableFontFamilyNames(); 
	ComboBoxItem temp = commandList.getComboItem("tlbFace");
	hasList.clear();
	hasNotList.clear();
	if (temp == null)
	    temp = formatList.getComboItem("tlbFace"); 
	ComboItem item;
	Object [] items = temp.getItems();
	// Each combo entry is cast to ComboItem, and only its text is kept.
	for (int i = 0; i < items.length; i++)
	{
	    item = (ComboItem)items[i];
	    hasList.add(item.getText());
	}
	for (int i = 0; i < envfonts.length; i++)
	    if (!hasList.contains(envfonts[i]))
		hasNotList.add(envfonts[i]);
	// String natural order is case-sensitive, so "Zapf" sorts before "arial".
	Collections.sort(hasList);
	Collections.sort(hasNotList);
	hasText.setListData(hasList.toArray());
	hasNotText.setListData(hasNotList.toArray());
    }

    /**
     * Writes into commandList when its getList() contains "tlbFace", otherwise into formatList.
     * The combo is cleared and refilled from the sorted hasList, passing each name as both
     * arguments to add; hasNotList is not stored.
     */
    private static void updateFaceData()
    {
	tbarBtnList btns = null;
	LinkedList l = commandList.getList();
	if (l.contains("tlbFace"))
		btns = commandList;
	else 
		btns = formatList;
	ComboBoxItem items = btns.getComboItem("tlbFace");
	items.clearList();
		
	Collections.sort(hasList);
	Collections.sort(hasNotList);
	Object [] temp =  hasList.toArray();
	for (int j = 0; j < temp.length; j++)
	    items.add(temp[j].toString(), 
		      temp[j].toString());
    }

    /**
     * Empties both panes; the combo keeps its items unless OK is pressed afterwards.
     */
    public static void resetFace()
    {
	hasList.clear();
	hasNotList.clear();	
	refresh();
    }

    void okBtn_actionPerformed(ActionEvent e)
    {
        updateFaceData();
        dialog.setVisible(false);
    }

    void cancelBtn_actionPerformed(ActionEvent e)
    {
        dialog.setVisible(false);
    }

    /**
     * Moves each selected left-pane name to the right by removing its first equal string from
     * hasNotList.
     */
    void rightBtn_actionPerformed(ActionEvent e)
    {
	Object [] values = hasNotText.getSelectedValues();
	if (values != null)
	    for (int i = 0; i < values.length; i++)
	    {
		hasNotList.remove(values[i].toString());
		hasList.add(values[i].toString());
	    }
	refresh();
    }

    /**
     * Mirror of the right arrow: selected right-pane names go back to hasNotList.
     */
    void leftBtn_actionPerformed(ActionEvent e)
    {
	Object [] values = hasText.getSelectedValues();
	if (values != null)
	    for (int i = 0; i < values.length; i++)
	    {
		hasNotList.add(values[i].toString());
		hasList.remove(values[i].toString());
	    }
	refresh();
    }

    private static void refresh()
    {
	// removeAll drops child components only; the shown items are replaced by the setListData calls
	// with sorted array snapshots.
	hasText.removeAll();
	hasNotText.removeAll();	
	Collections.sort(hasList);
	Collections.sort(hasNotList);
	hasText.setListData(hasList.toArray());
	hasNotText.setListData(hasNotList.toArray());
    }

    /**
     * Handles three cases for the typed name: a new name goes straight to hasList, an available
     * name is moved over, and a name already selected triggers an error box. An empty entry is not
     * null, so it is added as an empty name.
     */
    void addBtn_actionPerformed(ActionEvent e)
    {
	String inputValue = JOptionPane.showInputDialog(fr,
							"Enter Custom Font Name :",
							"Custom Font",
							JOptionPane.QUESTION_MESSAGE);       
	// dialog was cancelled
	if (inputValue == null)
	    return;
        if (!hasList.contains(inputValue) &&
	    !hasNotList.contains(inputValue))
	    hasList.add(inputValue);
	else
	    if (hasNotList.contains(inputValue))
	    {
		hasNotList.remove(inputValue);
		hasList.add(inputValue);
	    }
	    else
		if (hasList.contains(inputValue))
		    JOptionPane.showMessageDialog(fr, "Font is already in Has List",
						  "Custom Font Add Error",
						  JOptionPane.ERROR_MESSAGE);       
        refresh();
    }
}
