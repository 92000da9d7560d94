/*
 * Modal dialog for viewing, creating, updating and removing custom toolbars, each a name paired
 * with a configuration file path. Picking a name in the combo box loads its stored file from
 * editorPanel. Apply checks that both values are non-blank and that the file exists, then
 * registers the pair with editorPanel and rebuilds the matching menu entry on editorWindow. Remove
 * unregisters the pair and, if that toolbar was active, switches to the default one. The enabled
 * state of the fields and the Apply and Remove buttons is switched as one group by
 * setMainPanelEnabled, and resetValues returns the dialog to the disabled placeholder state after
 * setup, close and removal.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.StructureEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/** This dialog enables the user to add, remove and edit user-defined toolbars
*/
public class ManageToolbarDialog extends JDialog implements ActionListener, ItemListener {
	/**
	 * Placeholder shown as the first combo entry; itemStateChanged disables the edit panel
	 * whenever it is selected.
	 */
	private static final String SELECT = "Select toolbar";

	/**
	 * Owner whose menu lists the custom toolbars; Apply and Remove keep its entries in step with
	 * editorPanel's label list.
	 */
	private StructureEditTopWindow editorWindow;
	private StructureEditorPanel editorPanel;

	private JPanel mainPanel;
	private JLabel toolbarLabel = new JLabel("Custom toolbar:");
	private JComboBox toolbarChoice = new JComboBox();
	private JLabel nameLabel = new JLabel("Name:");
	private JTextField nameField = new JTextField(37);
	private JLabel fileLabel = new JLabel("File:");
	private JTextField fileField = new JTextField(37);
	private JButton browseButton = new FixedSizeButton("Browse...");
	private JButton newButton = new FixedSizeButton("New");
	/**
	 * Re-enabled by typing in either field or by browsing to a file, so a changed value can be
	 * saved; setMainPanelEnabled also toggles it.
	 */
	JButton applyButton = new FixedSizeButton("Apply");
	private JButton removeButton = new FixedSizeButton("Remove");
	private JButton closeButton = new FixedSizeButton("Close");
	private JButton helpButton = new FixedSizeButton("Help");


	/** Initialize a new dialog
	*
	* @param editorPanel StructureEditorPanel
	* @param frame Frame
	*/
	public ManageToolbarDialog(StructureEditorPanel editorPanel, Frame frame) {
		super(frame, "Manage Custom Toolbar", true);
		// The owning frame must be a StructureEditTopWindow, otherwise the cast throws
		// ClassCastException before any UI is built.
		editorWindow = (StructureEditTopWindow)frame;
		this.editorPanel = editorPanel;
		initUI();
	}

	/** Initialize a new dialog
	*
	* @param editorPanel StructureEditorPanel
	* @param dialog Dialog
	*/
	public ManageToolbarDialog(StructureEditorPanel editorPanel, Dialog dialog) {
		super(dialog, "Manage Custom Toolbar", true);
		editorWindow = (StructureEditTopWindow)dialog;
		this.editorPanel = editorPanel;
		initUI();
	}

	/** Initialize a new dialog
	*
	* @param editorPanel StructureEditorPanel
	* @param frame Frame
	* @param applet JApplet
	*/
	public ManageToolbarDialog(StructureEditorPanel editorPanel, Frame frame, JApplet applet) {
		super(frame, "Manage Custom Toolbar", true);
		// Here the frame only owns the dialog, while menu and file-browse calls go to the applet,
		// which must itself be a StructureEditTopWindow.
		editorWindow = (StructureEditTopWindow)applet;
		this.editorPanel = editorPanel;
		initUI();
	}


	/**
	*	Initializes UI
	*/	private void initUI() {
		setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
		setFont(UIConstants.DIALOG_FONT);
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(3,13,3,3);
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.RELATIVE;
		cp.add(toolbarLabel, c);
		// The placeholder is added first, so it sits at index 0, ahead of the labels in the order
		// editorPanel returns them.
		toolbarChoice.addItem(SELECT);
		Vector labels = editorPanel.getToolbarLabels();
		if (labels.size() > 0) {
			for (int i=0; i < labels.size(); i++)
				toolbarChoice.addItem((String)labels.elementAt(i));
		}
		toolbarChoice.setSelectedItem(SELECT);
		c.insets = new Insets(3,3,3,13);
		c.gridwidth = GridBagConstraints.REMAINDER;
		cp.add(toolbarChoice, c);

		// The one constraint object c is reused for every add, so each step sets the insets,
		// gridx, gridwidth and anchor it needs before adding.
		mainPanel = new BorderedPanel();
		mainPanel.setLayout(new GridBagLayout());
		c.insets = new Insets(10,6,3,0);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridwidth = 1;
		mainPanel.add(nameLabel, c);
		c.insets = new Insets(10,0,3,6);
		c.gridx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(nameField, c);
		c.insets = new Insets(3,6,10,0);
		c.gridx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		mainPanel.add(fileLabel, c);
		c.insets = new Insets(3,0,10,3);
		c.gridx = 1;
		c.gridwidth = GridBagConstraints.RELATIVE;
		mainPanel.add(fileField, c);
		c.insets = new Insets(3,3,10,6);
		c.gridx = 2;
		c.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(browseButton, c);
		c.insets = new Insets(10,13,6,13);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		// HORIZONTAL fill stretches the bordered panel to the dialog width; fill goes back to NONE
		// below so the buttons keep their own size.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		cp.add(mainPanel, c);

		JPanel controlButtonPanel = new JPanel();
		controlButtonPanel.setLayout(new GridBagLayout());
		c.insets = new Insets(3,0,3,3);
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		controlButtonPanel.add(newButton, c);
		c.insets = new Insets(3,3,3,3);
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		controlButtonPanel.add(applyButton, c);
		c.gridx = 2;
		c.anchor = GridBagConstraints.EAST;
		controlButtonPanel.add(removeButton, c);

		c.gridx = 3;
		c.gridwidth = GridBagConstraints.RELATIVE;
		controlButtonPanel.add(closeButton, c);
		c.insets = new Insets(3,3,3,0);
		c.gridx = 4;
		c.gridwidth = GridBagConstraints.REMAINDER;
		controlButtonPanel.add(helpButton, c);
		c.insets = new Insets(0,13,2,13);
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		cp.add(controlButtonPanel, c);
		// pack runs once all components are added, so the fixed, non-resizable size is the
		// layout's preferred size.
		pack();
		setResizable(false);
		helpButton.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Pressing Enter while Help has focus opens help, the same as clicking it.
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					helpButtonClicked();
				}
			}
		});
		// Any typed key, even one that leaves the text unchanged, enables Apply; the real checks
		// happen in applyButtonClicked.
		nameField.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent event) {
				applyButton.setEnabled(true);
			}
		});
		fileField.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent event) {
				applyButton.setEnabled(true);
			}
		});
		newButton.addActionListener(this);
		applyButton.addActionListener(this);
		removeButton.addActionListener(this);
		helpButton.addActionListener(this);
		closeButton.addActionListener(this);
		browseButton.addActionListener(this);
		toolbarChoice.addItemListener(this);
		// Closing from the window frame goes through closeButtonClicked so the fields are reset,
		// the same as pressing Close.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				closeButtonClicked();
			}
		});
		// Stops the default close action from hiding the dialog without that reset.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		resetValues();
	}

	/**
	* ActionListener implementation
	*
	* @param event ActionEvent
	*/
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == newButton) {
			newButtonClicked();
		}
		else if (event.getSource() == applyButton) {
			applyButtonClicked();
		}
		else if (event.getSource() == removeButton) {
			removeButtonClicked();
		}
		else if (event.getSource() == closeButton) {
			closeButtonClicked();
		}
		else if (event.getSource() == helpButton) {
			helpButtonClicked();
		}
		else if (event.getSource() == browseButton) {
			// A null result leaves the file field and Apply as they were.
			String file = editorWindow.loadToolbarConfigFile();
			if (file != null) {
				fileField.setText(file);
				applyButton.setEnabled(true);
			}
		}
	}

	/**
	*	Handles item selection events
	*
	* @param event ItemEvent
	*/
	public void itemStateChanged(ItemEvent event) {
		// Picking a real toolbar fills both fields and disables the name field, so Apply then
		// changes that toolbar's file instead of renaming it.
		String label = (String)toolbarChoice.getSelectedItem();
		if (label.equals(SELECT))
			setMainPanelEnabled(false);
		else {
			nameField.setText(label);
			fileField.setText(editorPanel.getToolbarConfigFile(label));
			setMainPanelEnabled(true);
			nameField.setEnabled(false);
			if (fileField.getText().length() != 0 && nameField.getText().length() != 0)
				applyButton.setEnabled(true);
		}
	}

	//==========================================================================
	// Private methods
	//==========================================================================

	private void newButtonClicked() {
		// If this changes the selection, itemStateChanged fires and disables the panel; the calls
		// after it enable the fields again, then turn Apply and Remove off until something is
		// typed.
		toolbarChoice.setSelectedItem(SELECT);
		nameField.setText("");
		nameField.setEnabled(true);
		fileField.setText("");
		setMainPanelEnabled(true);
		applyButton.setEnabled(false);
		removeButton.setEnabled(false);
	}

	private void applyButtonClicked() {
		// Trimmed values are written back so the fields show what gets stored; for example "
		// Algebra " is saved and shown as "Algebra".
		String label = nameField.getText().trim();
		nameField.setText(label);
		String file = fileField.getText().trim();
		fileField.setText(file);
		String error = null;
		// A blank name or file is reported first; only when both are present is the file checked
		// on disk, with a relative path resolved against the working directory.
		if (label.length() != 0 && file.length() != 0) {
			File configFile = new File(file);
			if (!configFile.exists())
				error = "The file does not exist";
		}
		else
			error = "The name or file is missing.";

		if (error != null)
			JOptionPane.showMessageDialog(this, error, "Error", JOptionPane.ERROR_MESSAGE);
		else {
			editorPanel.addToolbarLabel(label, file);
			// The old menu entry for this label is removed, and the index this returns is passed
			// back in to add the entry again.
			int i = editorWindow.removeToolbarMenuEntry(label);

			editorWindow.addToolbarMenuEntry(label, i);
			// Re-applying an existing toolbar must not add a second combo entry with the same
			// label.
			if (!isInChoice(label, toolbarChoice))
				toolbarChoice.addItem(label);
			toolbarChoice.setSelectedItem(label);
			// If the updated toolbar is the active one, it is set again and the menu refreshed so
			// the new file takes effect at once.
			if (label.equals(editorPanel.getCurrentToolbarLabel())) {
				editorPanel.setCurrentToolbarLabel(label, true);
				editorPanel.updateMenu();
			}
			removeButton.setEnabled(true);
		}
	}

	private void removeButtonClicked() {
		String label = (String)toolbarChoice.getSelectedItem();
		boolean warn = false;
		// Only removing the active toolbar asks for confirmation; answering No returns before
		// anything changes.
		if (label.equals(editorPanel.getCurrentToolbarLabel())) {
			if (editorPanel.showWarningDialog("This custom toolbar is currently in use. "
				+ "Do you want to continue?") == JOptionPane.NO_OPTION)
			{
				return;
			}
			warn = true;
		}
		// The label leaves the model, the menu and the combo first; the switch to the default
		// toolbar comes last, once the removed label is no longer listed.
		editorPanel.removeToolbarLabel(label);
		editorWindow.removeToolbarMenuEntry(label);
		toolbarChoice.removeItem(label);
		resetValues();
		if (warn) {
			editorPanel.setCurrentToolbarLabel(editorPanel.getDefaultToolbarLabel(), true);
			editorPanel.updateMenu();
		}
	}


	void closeButtonClicked() {
		resetValues();
		hide();
	}

	void helpButtonClicked() {
		HelpInfo.launchHelp(this, "O476", "CustomizeToolbar");
	}

	/**
	 * Puts the dialog back in its idle state, with the placeholder selected, both fields empty and
	 * the edit panel disabled.
	 */
	private void resetValues() {
		toolbarChoice.setSelectedItem(SELECT);
		nameField.setText("");
		fileField.setText("");
		setMainPanelEnabled(false);
	}

	/**
	 * Apply and Remove share this flag with the fields, so a disabled panel never offers actions
	 * on an empty selection.
	 */
	private void setMainPanelEnabled(boolean b) {
		nameLabel.setEnabled(b);
		nameField.setEnabled(b);
		fileLabel.setEnabled(b);
		fileField.setEnabled(b);
		applyButton.setEnabled(b);
		removeButton.setEnabled(b);
		browseButton.setEnabled(b);
	}

	/**
	 * Linear scan using exact, case-sensitive equals on each item cast to String; for example
	 * "algebra" does not match "Algebra".
	 */
	private boolean isInChoice(String label, JComboBox choice) {
		for (int i=0, n = choice.getItemCount(); i < n; i++) {
			String s = (String)choice.getItemAt(i);
			if (s.equals(label)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws a light and dark etched line along the top and left edges and a light line along the
	 * bottom and right edges, then lets JPanel paint.
	 */
	private class BorderedPanel extends JPanel {
		protected void paintComponent(Graphics g) {
			// The drawing uses a copy of the graphics context, so its colour changes do not carry
			// over to the super call; the copy is disposed once the lines are drawn.
			Graphics2D g2d = (Graphics2D)g.create();
			g2d.setColor(getBackground().brighter());
			g2d.drawLine(0, 0, getSize().width, 0);
			g2d.setColor(getBackground().darker());
			g2d.drawLine(0, 1, getSize().width, 1);

			g2d.setColor(getBackground().brighter());
			g2d.drawLine(1, getSize().height-2, getSize().width-1, getSize().height-2);

			g2d.setColor(getBackground().brighter());
			g2d.drawLine(0,1,0,getSize().height-2);
			g2d.setColor(getBackground().darker());
			g2d.drawLine(1,1,1,getSize().height-2);
			g2d.setColor(getBackground().brighter());
			g2d.drawLine(getSize().width-1,1,getSize().width-1, getSize().height-1);
			g2d.dispose();
			super.paintComponent(g);
		}
	}
}
