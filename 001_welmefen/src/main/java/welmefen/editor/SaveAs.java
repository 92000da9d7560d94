/*
 * Shows the current export settings for one format and runs that export when the user confirms.
 * The format (applet, MathML or image) is fixed from the title prefix at construction, and
 * `isCopy` decides whether Save copies or saves. Both the options panel and the button handlers
 * cast the owning `EditTopWindow` to the matching exporter type (`EditAppletExporter`,
 * `EditMathMLExporter` or `EditImageExporter`) and read settings or call the export method on it.
 * A `ClassCastException` from those casts is reported in an error dialog rather than thrown.
 * `refresh` rebuilds the options panel so that it shows settings changed after the dialog opened.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import welmefen.constants.UIConstants;
import welmefen.util.FixedSizeButton;

//dialog to save or copy the equation as an applet, MathML or an image
public class SaveAs extends JDialog implements ActionListener {
	

	/**
	 * Every settings read and export call goes through this owner, cast at use time to the
	 * exporter type for `file_type`.
	 */
	private EditTopWindow editorWindow; //the top level window associated with this dialog
	private JPanel options; //panel containing the labels for the options

	//the buttons that get pressed
	private JButton save, cancel, edit;

	/**
	 * One of APPLET, MATHML or IMAGE, set once in `initUI`; it selects the settings shown, the
	 * export method called and the command ID sent by Edit.
	 */
	private int file_type; //the current type of the file to be saved

	/**
	 * When true, the main button copies instead of saving; for images it also changes which
	 * settings are listed and which command ID Edit sends.
	 */
	private boolean isCopy;
	
	//file types
	private static final int APPLET = 0;
	private static final int MATHML = 1;
	private static final int IMAGE = 2;


//applet mode
	private JLabel app_pt_size_label;			//default ptsize
	private JLabel codebase_url_label;			// codebase url
	private JLabel backcolor_label;	// background color
	private JLabel forecolor_label;	// foreground color

//MathML mode
	private JLabel markup_type_label;       //markup type
	private JLabel char_encoding_label;     //character encoding
	private JLabel strip_whitespace_label;  //strip whitespace
	private JLabel use_declaration_label;   //use namespace declaration
	private JLabel use_prefix_label;        //use namespace prefix
	private JLabel namespace_label;         //namespace

//image mode
	private JLabel image_type_label; 
	private JLabel image_base_label; 
	private JLabel image_width_label;
	private JLabel image_height_label;
	private JLabel image_url_label;
	private JLabel image_name_label;
	private JLabel preserve_scr_label; 

	/**
	 * The owner frame must be an `EditTopWindow`; any other frame makes this cast throw, and the
	 * constructor does not catch it.
	 */
	public SaveAs(Frame frame, String title, boolean isCopy) {
		super(frame);
		editorWindow = (EditTopWindow)frame;
		this.isCopy = isCopy;
		initUI(title);
	}

	/**
	 * As with the frame constructor, the owner dialog must itself be an `EditTopWindow`, or
	 * construction fails with a `ClassCastException`.
	 */
	public SaveAs(Dialog dialog, String title, boolean isCopy) {
		super(dialog);
		editorWindow = (EditTopWindow)dialog;
		this.isCopy = isCopy;
		initUI(title);
	}

	private void initUI(String title) {
		setBackground(editorWindow.getSchemeColor());
		setFont(UIConstants.DIALOG_FONT);
		
		if (isCopy) {
			setTitle("Copy As " + title);
		} else {
			setTitle("Save As " + title);
		}

		// The match is on the title prefix only, so a title such as "MathML" gives MATHML. Any
		// title that does not start with "Applet" or "MathML" falls through to IMAGE.
		if(title.startsWith("Applet"))
			file_type = APPLET;
		else if (title.startsWith("MathML"))
			file_type = MATHML;
		else 
			file_type = IMAGE;
			
		JPanel buttons = new JPanel();
		buttons.setBackground(editorWindow.getSchemeColorDark());
		buttons.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		//add the save, cancel and setup related buttons to the panel also
		if (isCopy) {
			// Only the label changes with `isCopy`; `saveButtonClicked` decides between copying
			// and saving.
			save = new FixedSizeButton("Copy"); 
		} else {
			save = new FixedSizeButton("Save..."); 
		}
		// Enter on a focused button runs the same action as a click, because these key listeners
		// call the handlers directly.
		save.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent key) {
				if(key.getKeyCode() == KeyEvent.VK_ENTER) {
					saveButtonClicked();
				}
			}
		});
		cancel = new FixedSizeButton("Cancel");
		cancel.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent key) {
				if(key.getKeyCode() == KeyEvent.VK_ENTER) {
					dispose();
				}
			}
		});
		edit = new FixedSizeButton("Edit Export Preferences...");
		edit.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent key) {
				if(key.getKeyCode() == KeyEvent.VK_ENTER) {
					editButtonClicked();
				}
			}
		});

		// The same constraints object is reused for all three buttons, so they get equal 3-pixel
		// insets and are laid out left to right in one row.
		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;

		buttons.add(save, gbc);
		buttons.add(cancel, gbc);
		buttons.add(edit, gbc);

		//make the panel show the appropriate options for the type of export
		options = makeOptions(file_type);

     		//add the options and buttons panel to the dialog
		Container content = getContentPane();

		content.add(options, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);

		// `pack` sizes the dialog to the options and buttons panels built above, and
		// `setResizable(false)` then fixes that size.
		pack();

		setResizable(false);

		save.addActionListener(this);
		cancel.addActionListener(this);
		edit.addActionListener(this);

		// Closing the window frees the dialog, the same as Cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * A failed cast to an exporter type during Save or Edit ends here. An error dialog is shown
	 * and this dialog stays open.
	 */
	public void actionPerformed(ActionEvent e) {
		try{
			//dispose of the dialog box
			if(e.getSource() == cancel) {
				dispose();
			}
			else if(e.getSource() == save) {
				saveButtonClicked();
			}
			else if(e.getSource() == edit) {
				editButtonClicked();
			}
		}catch(ClassCastException E){
			System.err.println("Operation not supported: " + E.toString());
			JOptionPane.showMessageDialog(this,
				"The operation requested is not supported.",
				"Error",
				JOptionPane.ERROR_MESSAGE);
		}
	}

    /**
     * Clears the option panel, and repaints it with the export preference
     * values in the appropriate editor
     */
    public void refresh() {

        // `pack` is not called here, so the dialog keeps its current size. The new options panel
        // must fit the space the old one used.
        Container content = getContentPane();

        //retrieve the options panel from the dialogs content pane
        content.remove(options);

        //make the panel show the appropriate options for the type of export
        options = makeOptions(file_type);

        //add the options panel to the content pane
        content.add(options, BorderLayout.CENTER);

        //validate and repaint the panel
        validate();
        repaint();
    }

	private JPanel makeOptions(int file_type) {

		// The `GridLayout` uses one column and as many rows as there are labels, with 3 pixels
		// between rows, so each setting is shown on its own line.
		JPanel p = new JPanel();

		//set a border on the panel
		p.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));

		//create the panel
		p.setLayout(new GridLayout(0, 1, 0, 3));

		//get the current settings from the editor and display them

		try {

			// Each case casts the owner to the exporter for that format and builds one label per
			// setting. The getters are all passed `false`.
			switch(file_type)
			{
				case APPLET:
					EditAppletExporter tAppletEditor = 	(EditAppletExporter) editorWindow;
					app_pt_size_label = new JLabel("Default point size:           " +tAppletEditor.getAppletPtSize(false));
					codebase_url_label = new JLabel("Codebase URL:                 " +tAppletEditor.getCodebaseURL(false));
					backcolor_label = new JLabel("Background color:             " +tAppletEditor.getBackgroundColor(false));
					forecolor_label = new JLabel("Foreground color:             " +tAppletEditor.getForegroundColor(false));

					p.add(app_pt_size_label);
					p.add(codebase_url_label);
					p.add(backcolor_label);
					p.add(forecolor_label);

				break;

				case MATHML:
					// Markup type codes 1 to 3 and encoding codes 0 to 2 are turned into readable
					// text by the two switches below.
					EditMathMLExporter tMathMLEditor = 	(EditMathMLExporter) editorWindow;

					//markup type
					switch(tMathMLEditor.getMarkupType(false)) {
						case 1:
							markup_type_label = new JLabel("Markup type: presentation");
							break;
						case 2:
							markup_type_label = new JLabel("Markup type: content");
							break;
						case 3:
							markup_type_label = new JLabel("Markup type: normalized presentation");
							break;
						default:
							break;
					}
					p.add(markup_type_label);

					//character encoding
					switch(tMathMLEditor.getCharEncoding(false)) {
						case 0:     //entity names
							char_encoding_label = new JLabel("Character encoding:  entity names");
							break;
						case 1:     //numerical references
							char_encoding_label = new JLabel("Character encoding:  numerical references");
							break;
						case 2:     //UTF8
							char_encoding_label = new JLabel("Character encoding:  UTF8");
							break;
						default:
							break;
					}
					p.add(char_encoding_label);

					if(tMathMLEditor.getStripWhitespace(false)){
						strip_whitespace_label = new JLabel("Strip extra whitespace:  true");
					}
					else{
						strip_whitespace_label = new JLabel("Strip extra whitespace:  false");
					}
					p.add(strip_whitespace_label);

					if(tMathMLEditor.getUseNSDeclaration(false)) {
						use_declaration_label = new JLabel("Include namespace declaration:  true");
					}
					else{
						use_declaration_label = new JLabel("Include namespace declaration:  false");
					}
					p.add(use_declaration_label);

					// The namespace prefix row is added only when prefixes are used, so the MathML
					// panel has five or six rows.
					if(tMathMLEditor.getUseNSPrefix(false)) {
						use_prefix_label = new JLabel("Use namespace prefix:  true");
						namespace_label = new JLabel("Namespace prefix:  " +tMathMLEditor.getNamespacePrefix(false));
						p.add(use_prefix_label);
						p.add(namespace_label);
					}
					else{
						use_prefix_label = new JLabel("Use namespace prefix:  false");
						p.add(use_prefix_label);
					}

				break;

				case IMAGE:
					EditImageExporter tImageEditor = (EditImageExporter) editorWindow;

					// Copying lists width, height, URL and name. Saving lists type, base name and
					// screen magnification.
					if (isCopy) {
						image_width_label = new JLabel("Image width:    " + tImageEditor.getImageWidth(false));
						image_height_label = new JLabel("Image height:    " + tImageEditor.getImageHeight(false));
						image_url_label = new JLabel("Image URL:    " + tImageEditor.getImageURL(false));
						image_name_label = new JLabel("Image name:    " + tImageEditor.getImageName());
						
						p.add(image_width_label);
						p.add(image_height_label);
						p.add(image_url_label);
						p.add(image_name_label);
					} else  {
						image_type_label = new JLabel("Type of image:        " +tImageEditor.getImageType(false));
						image_base_label = new JLabel("Image base name:      " +tImageEditor.getImageBase(false));
						preserve_scr_label = new JLabel("Preserve screen magnification:        " +tImageEditor.getScreenPreserved(false));

						p.add(image_type_label);
						p.add(image_base_label);
						p.add(preserve_scr_label);
					}
				break;
			}
		}catch(ClassCastException e){
			// After a failed cast the panel is still returned, holding whatever labels were added
			// before the cast failed, and the dialog is built around it.
			System.err.println("Operation not supported: " + e.toString());
			JOptionPane.showMessageDialog(this,
				"The operation requested is not supported.",
				"Error",
				JOptionPane.ERROR_MESSAGE);
		}
		return p;
	}

	/**
	 * The export call runs before `dispose`. If its cast throws, the dialog is not disposed and
	 * the exception reaches the caller.
	 */
	void saveButtonClicked() {
		if (isCopy) {
			switch(file_type) {
			    	case APPLET:
					((EditAppletExporter) editorWindow).eqCopyAsApplet();
				break;
			    	case MATHML:
					((EditMathMLExporter) editorWindow).eqCopyAsMathML();
				break;
			    	case IMAGE:
					((EditImageExporter)editorWindow).eqCopyAsImage();
				break;
			}
		}
		else {
			switch(file_type) {
			    	case APPLET:
					((EditAppletExporter) editorWindow).eqSaveAsApplet();
				break;
			    	case MATHML:
					((EditMathMLExporter) editorWindow).eqSaveAsMathML();
				break;
			    	case IMAGE:
					((EditImageExporter)editorWindow).eqSaveAsImage();
				break;
			}
		}
		dispose();
	}

	/**
	 * Only the command ID passed to `processCommandID` varies by format. Image has two IDs, chosen
	 * by `isCopy`. This dialog stays open, and `refresh` can later show the changed settings.
	 */
	void editButtonClicked() {
		//open the matching export preferences dialog
		switch(file_type) {
			case APPLET:
				editorWindow.processCommandID(141);
			break;
			case MATHML:
				editorWindow.processCommandID(144);
			break;
			case IMAGE:
				if (isCopy) {
					editorWindow.processCommandID(159);
				} else {
					editorWindow.processCommandID(143);
				}
			break;
		}
	}
}
