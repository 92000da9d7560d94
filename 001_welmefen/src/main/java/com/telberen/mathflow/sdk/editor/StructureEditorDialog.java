package com.telberen.mathflow.sdk.editor;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.app.StructureConfigurationInfo;
import welmefen.app.StructureEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.FontMapper;
import welmefen.constants.PreferenceConstants;
import welmefen.constants.UIConstants;
import welmefen.editor.FunctionsRecognizedDialog;
import welmefen.editor.StructureEditTopWindow;
import welmefen.editor.StructureEditorJMenu;
import welmefen.editor.Template;
import welmefen.fonts.FontBroker;
import welmefen.fonts.StylesManager;
import welmefen.schema.Box;
import welmefen.schema.MO;
import welmefen.sourceeditor.SourceEditorMenu;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.ErrorHandlerInterface;
import welmefen.util.FixedSizeButton;
import welmefen.util.ForeignAttributes;
import welmefen.util.HelpInfo;
import welmefen.util.JAboutBox;
import welmefen.util.OptionsInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;

/**
 * StructureEditorDialog is a modal dialog that hosts a Structure Editor
 * panel in a Swing application.
 * <p>
 * Depending on the configuration, the dialog also provides OK and Cancel
 * buttons below the editor.
 */
public class StructureEditorDialog extends JDialog implements StructureEditTopWindow, AttributeConstants, CommandIDConstants, LicenseConstants {

    private Handler hl;

	/**
	 * The host instance of the application using this MathFlow instance.
	 */
    private Object host;

    private LicenseSource licenseSource;
    
	/**
	 * The StructureEditorPanel instance.
	 */
	StructureEditorPanel editorPanel;

    private StructureEditorJMenu mathflowMenu;
	private JMenuBar designMenubar;
	private SourceEditorMenu sourceMenubar;
    
    protected JAboutBox aboutBox;

    // default label of mathflow_standard toolbar group
    private String toolbarLabel = "#mathflow_standard";
    private String toolbarDirectory = PreferenceConstants.DEFAULT_TOOLBAR_DIRECTORY;
    private Hashtable customToolbars = new Hashtable(); 
    private String bgcolorString = "#ffffff";
    private String fgcolorString = "#000000";
    private Dimension initialSize = new Dimension(PreferenceConstants.DEFAULT_SIZE);
    private Point initialPosition = new Point(PreferenceConstants.DEFAULT_POSITION);

    private int spacebarBehavior = 0; 
    private boolean autoStretchy = false;
    private boolean autoItalics = true;
    private boolean autoFunctions = true;
    private boolean greekNormal = true;
    private boolean ddDoubleStruck = false;
    private boolean displayNonMML = false;
    private int nonMMLDisplayTypes = 0;
    private boolean showForeignMarkupWarning = true;
    
	private boolean rulerEnabled = true;
	private String rulerUnit = "Inches";
    
    private int zoomIndex = 2; //zoomPower 

    /**
     * This starts at NO_LICENSE so that show(), init() and the export methods treat the dialog as
     * unlicensed until checkLicense() succeeds and sets it to -1.
     */
    private int callbackInfo = NO_LICENSE;

	// callbackInfo codes:
	// codes 0 to 2 (CANCELED, COMPLETED, NO_LICENSE) are set when the
	// editor exits or when the license check fails. -1 means the license
	// is valid and the dialog has not been closed yet.

	/**
	 * Canceled code (value 0). Returned in getCallbackInfo() when
	 * a dialog is canceled or closed.
	 */
    public static final int CANCELED = 0;

	/**
	 * Completed code (value 1). Returned in getCallbackInfo() when
	 * a dialog is committed.
	 */
    public static final int COMPLETED = 1;

	/**
	 * No License code (value 2). Returned in getCallbackInfo() when
	 * no license is available.
	 */
    public static final int NO_LICENSE = 2;


    private String errorString = "";

    protected String lastSend;
    
    protected String sendInterval;
    
    protected Long userTime;


    /**
     * The preference file is PREF_FILEDIR, then the separator, then ".structurerc2". For a
     * USER_HOME of "/home/u" on a '/' system that gives "/home/u/.structurerc2".
     */
    private static final String PREF_FILEDIR = ApplicationInfo.USER_HOME;
    private static final String PREF_FILENAME = ".structurerc2";
    private static final OptionsInfo DEFAULT_OPTIONS = new OptionsInfo(PREF_FILEDIR+File.separatorChar + PREF_FILENAME);
    private static final StructureConfigurationInfo DEFAULT_CONFIG = new StructureConfigurationInfo();
    /**
     * Instances built through the shortcut constructors share these static defaults, so they read
     * and write the same preference file.
     */
    protected OptionsInfo optionsInfo = DEFAULT_OPTIONS;
    protected StructureConfigurationInfo configInfo = DEFAULT_CONFIG;

    protected boolean shouldCallNotify = true;
    protected boolean newPrefLoaded = false;

    private int currentView = 0;
    private boolean suppressFMWarning=false;
    

    /**
     * Standard Constructor <br>
     * 
     * Allows only other MathFlow classes to call this method
     * for internal licensing reasons.
     * 
     * 
     * @param f The frame to hide us behind
     */
    public StructureEditorDialog(JFrame f) throws LicenseException {
    	// Only the caller check below controls access to this constructor. The license is checked
    	// against a built-in key, and init() is never run, so the UI fields stay unset after it
    	// returns.
    	super(f,"",true);
    	
    	// we must do this here since we aren't called through
    	// another constructor.
		if(DSIProductInfo.getProduct() == -1) //default to full MathFlow product, if not set
		  DSIProductInfo.setVersionInfo(6,0);
    	
    	//this constructor is ONLY to be called by other MathFlow
    	//classes, NOT by people who are using SDK
    	
    	//check the call stack to make sure the caller is ok
    	Throwable t = new Throwable();
    	// elements[0] is this constructor and elements[1] is its direct caller. A subclass
    	// constructor or any wrapper is itself the caller and so fails the exact class-name match.
    	StackTraceElement[] elements = t.getStackTrace();
    	String[] validCallers = new String[] {"welmefen.epic.MathFlowJDialog"};
    	String className = elements[1].getClassName();
    	boolean found = false;
    	for(int i = 0 ; i < validCallers.length; i++) {
    		if(className.equals(validCallers[i])) {
    			found = true;
    			break;
    		}
    	}
    	
    	if(found) {
    		//this is an internal method call, no need for licensing
    		//in MathFlow context
    		try {
				// A failed check here ends the whole JVM, not just this dialog.
				this.checkLicense(new LicenseSource("MFSDK99-999999-ZFMZ2", 1));
			} catch (LicenseException e) {
				//this is an internal SDK problem that we should know about
				System.err.println("Internal MF SDK licensing error");
				System.exit(1);
			}
    		return;
    	} else {
    		// Any caller not in validCallers gets an exception, and no dialog is usable.
    		throw new LicenseException("Invalid caller");
    	}

    }

    /**
     * Main Constructor. <br>
     * 
     * <p>
     * To shorten the argument lists, a series of shortcut constructors
     * have also been provided which automatically select default
     * arguments for the omitted params.
     * Note that the first parent frame is the parent you want to hide
     * this Structure Editor Dialog behind.
     * </p>
     * 
     * @param f The frame to hide us behind
     * @param host Application callback
     * @param licenseInfo For finding the license file
     * @param licenseType Type of license (see LicenseInterface)
     * @param configInfo Configuration properties
     * @param optionsInfo Editor options
     */
    public StructureEditorDialog(JFrame f, Object host, String licenseInfo, int licenseType, StructureConfigurationInfo configInfo, OptionsInfo optionsInfo) throws LicenseException {
        super(f,"",true);

        this.host = host;
        this.configInfo = configInfo;
        this.optionsInfo = optionsInfo;

		// The product is set before checkLicense() and init(), so both see a product id other than
		// -1.
		if(DSIProductInfo.getProduct() == -1) //default to full MathFlow product, if not set
		  DSIProductInfo.setVersionInfo(6,0);

		// checkLicense() throws on any status but the licensed one. The constructor then fails
		// before init(), so no window is built.
		this.licenseSource = new LicenseSource(licenseInfo, licenseType);
        this.checkLicense(this.licenseSource);

        init();

    }

    /**
     * Shortcut Constructor that creates a generic editor, with no
     * application specific configuration and default options. <br><br>
     * 
     * @param f The frame to hide us behind
     * @param host Application callback
     * @param licenseInfo For finding the license file
     * @param licenseType Type of license (see LicenseInterface)
     */
    public StructureEditorDialog(JFrame f, Object host, String licenseInfo, int licenseType) throws LicenseException {
        // All shortcut constructors delegate to the six-argument form, so licensing and init()
        // happen in one place.
        this(f, host, licenseInfo, licenseType, DEFAULT_CONFIG, DEFAULT_OPTIONS);
    }

    /**
     * Shortcut Constructor that creates an editor with no
     * application specific configuration and default options. <br><br>
     * 
     * @param f The frame to hide us behind
     * @param host Application callback
     * @param licenseInfo For finding the license file
     * @param licenseType Type of license (see LicenseInterface)
     * @param options Options that represent toolbars, colors, etc.
     */
    public StructureEditorDialog(JFrame f, Object host, String licenseInfo, int licenseType, OptionsInfo options) throws LicenseException {
        this(f, host, licenseInfo, licenseType, DEFAULT_CONFIG, options);
    }

    /**
     * Shortcut Constructor that creates an editor with application specific
     * configuration and default options. <br><br>
     * 
     * @param f The frame to hide us behind
     * @param host Application callback
     * @param licenseInfo For finding the license file
     * @param licenseType Type of license (see LicenseInterface)
     * @param configInfo Configuration properties
     */
    public StructureEditorDialog(JFrame f, Object host, String licenseInfo, int licenseType, StructureConfigurationInfo configInfo) throws LicenseException {
        this(f, host, licenseInfo, licenseType, configInfo, DEFAULT_OPTIONS);
    }

    /**
     * Standard Constructor<br>
     * 
     * <p>
     * To shorten the argument lists, a series of shortcut constructors
     * have also been provided which automatically select default
     * arguments for the omitted params.
     * Note that the first parent DIALOG is the parent you want to hide
     * this Structure Editor Dialog behind.
     * </p>
     * 
     * @param f The dialog to hide us behind
     * @param host Application callback
     * @param licenseInfo For finding the license file
     * @param licenseType Type of license (see LicenseInterface)
     * @param configInfo Configuration properties
     * @param optionsInfo Editor options
     */
    public StructureEditorDialog(JDialog f, Object host, String licenseInfo, int licenseType, StructureConfigurationInfo configInfo, OptionsInfo optionsInfo) throws LicenseException {
        super(f,"",true); // modal=true

		if(DSIProductInfo.getProduct() == -1) //default to full MathFlow product, if not set
		  DSIProductInfo.setVersionInfo(6,0);

        this.host = host;
        this.configInfo = configInfo;
        this.optionsInfo = optionsInfo;

        this.licenseSource = new LicenseSource(licenseInfo, licenseType);
        this.checkLicense(this.licenseSource);

        init();

    }


    /**
     * Shortcut Constructor that creates a generic editor, with no
     * application specific configuration and default options. <br><br>
     * 
     * @param f The dialog to hide us behind
     * @param host Application callback
     * @param licenseInfo For finding the license file
     * @param licenseType Type of license (see LicenseInterface)
     */
    public StructureEditorDialog(JDialog f, Object host, String licenseInfo, int licenseType) throws LicenseException {
        this(f, host, licenseInfo, licenseType, DEFAULT_CONFIG, DEFAULT_OPTIONS);
    }

    /**
     * Shortcut Constructor that creates an editor with no
     * application specific configuration and default options. <br><br>
     * 
     * @param f The dialog to hide us behind
     * @param host Application callback
     * @param licenseInfo For finding the license file
     * @param licenseType Type of license (see LicenseInterface)
     * @param options Options that represent toolbars, colors, etc.
     */
    public StructureEditorDialog(JDialog f, Object host, String licenseInfo, int licenseType, OptionsInfo options) throws LicenseException {
        this(f, host, licenseInfo, licenseType, DEFAULT_CONFIG, options);
    }

    /**
     * Shortcut Constructor that creates an editor with application specific
     * configuration and default options. <br><br>
     * 
     * @param f The dialog to hide us behind
     * @param host Application callback
     * @param licenseInfo For finding the license file
     * @param licenseType Type of license (see LicenseInterface)
     * @param configInfo Configuration properties
     */
    public StructureEditorDialog(JDialog f, Object host, String licenseInfo, int licenseType, StructureConfigurationInfo configInfo) throws LicenseException {
        this(f, host, licenseInfo, licenseType, configInfo, DEFAULT_OPTIONS);
    }

    /**
     * Checks for a valid license.
     * 
     * @param licenseSource The license to look for 
     */
	private void checkLicense(LicenseSource licenseSource) throws LicenseException {
		// Status 3 is the only one that returns normally and sets callbackInfo to -1. Statuses 0
		// and 2 throw with their own code, and every other value throws with code 1 and the
		// "expired" message.
		int licenseStatus = licenseSource.getLicenseInstance().getLicenseStatus("StructureEditor");
		switch(licenseStatus) {
			case 3: // valid
				callbackInfo = -1;
				return;
			case 0:
				callbackInfo = NO_LICENSE;
				errorString = "The license for Structure Editor is invalid";
				throw new LicenseException(errorString, 0);
			case 2:
				callbackInfo = NO_LICENSE;
				errorString = "The license for Structure Editor could not be checked out";
				throw new LicenseException(errorString, 2);
			default: // expired
				callbackInfo = NO_LICENSE;
				errorString = "The license for Structure Editor has expired";
				throw new LicenseException(errorString, 1);
		}
	}

    
    /**
     * Called by the constructor to initialize the class.
     */
	protected void init(){
        // Constructors throw before reaching here when the license fails. This guard only matters
        // if init() is called again after a failed check.
        if(callbackInfo == NO_LICENSE) return;

	    // initialize some global fonts for java 1.2.x under windows
	    if(SystemInfo.JAVA_NUMERICAL_VERSION>=1.2 && (SystemInfo.OS_NAME.startsWith("windows"))){
	      // for windows menu only
	      UIConstants.initWindowsMenuFont();
	      UIConstants.initWindowsMenuColor();
	    }

	    // The Handler must exist before initUI(), because createEditorPanel() passes hl to the
	    // panel.
	    hl = new Handler();
        hl.setParameters(this, null);        

        // The font mapping file and font model are set before the panel is created in initUI().
        String mapping_file = ApplicationInfo.getPrefDir() + "FontMapping.opt";
        FontBroker.setFontMappingFile(mapping_file);
		FontBroker.setFontModel(2);
		
        // read export options
		readExportOptions();

        // readExportOptions() runs first, so the size, position, toolbars, zoom and view read from
        // preferences are in place when initUI() applies them.
        initUI();
	}


    /**
     * Called by init()
     */
    protected void initUI(){
		this.setTitle("MathFlow Editor");

		// initialize the font.
		this.setFont(UIConstants.EDITOR_FONT);
		
        // add the editorpanel to our container
        Container 	cont = this.getContentPane();
        cont.setLayout(new BorderLayout());

        // createEditorPanel() is called from the constructor chain. An override therefore runs
        // before any field initializers of a subclass have run.
        editorPanel = createEditorPanel();
        // use the panel's content pane so that the command buttons (if any) can be added
        editorPanel = (StructureEditorPanel)editorPanel.getContentPane(this);
        editorPanel.setHost(host);
        updateEditorPanel();
        cont.add(editorPanel, BorderLayout.CENTER);
        
        // show Cancel and OK buttons on the bottom.
        if ( configInfo.includeButtons() ) {
            JPanel 	buttonpane = createButtonPanel();
		    // The button strip takes the panel's scheme color so the two areas match.
		    buttonpane.setBackground(editorPanel.myColor);
		    cont.add(buttonpane, BorderLayout.SOUTH);
        }

        // use heavyweight popups
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);

        // set up menus for design mode... FILE <=> Cancel or OK,
        mathflowMenu = createDesignViewMenubar();
        mathflowMenu.initMenu(UIConstants.MENU_FONT);
        designMenubar = mathflowMenu.getJMenuBar();
        editorPanel.setEditorMenu(mathflowMenu);

        // set up menus for source mode
        sourceMenubar = createSourceViewMenubar();
        sourceMenubar.initMenu(UIConstants.MENU_FONT, UIConstants.MAIN_PANEL_BACKGROUND);
        
        // The view saved from the last session is restored: 0 is design view and 1 is source view.
        editorPanel.setCurrentView(currentView);

        if (DSIProductInfo.isACSFeaturesEnabled()) {
            // Ctrl+W in the source editor gets the same save prompt as the close box.
            editorPanel.getSourceEditorUtil().addCtrlKey(KeyEvent.VK_W, "CloseWindow", new CloseWindowAction(this));
        }

        // set up window
		this.setSize(initialSize);
		this.setLocation(initialPosition);

        this.addMouseListener(new MouseAdapter(){
            public void mouseEntered(MouseEvent e){
                //hide the toolbar 's submenus
                editorPanel.hideToolbarSubMenus();
            }
        });

        this.addFocusListener(new FocusAdapter(){
		    public void focusGained(FocusEvent e){
				editorPanel.renewFocus();
            }
        });

		this.addWindowListener(new EFWAdapter(this));

		this.addComponentListener(new EFCAdapter(this));
        
		//we want to close the editor in the code.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    }

    /**
     * Called by initUI() to create the editor panel.
     * Subclasses that have their own EditorPanel may override this
     * to return their own instance in place of the default.
     * @return instance of StructureEditorPanel
     */
	protected StructureEditorPanel createEditorPanel(){
		return new MyEditorPanel(this, hl, configInfo, optionsInfo);
	}

    /**
     * Called by initUI() to create the StructureEditorJMenu.
     * Subclasses may override this method to return their own
     * instance in place of the default.
     * 
     * @return StructureJEditorJMenu instance
     */
	protected StructureEditorJMenu createDesignViewMenubar(){
	    return new StructureEditorJMenu(this, editorPanel);
	}
	
	/**
     * Called by initUI() to create the StructureEditorSourceMenu.
     * Subclasses may override this method to return their own
     * instance in place of the default.
     * 
     * @return SourceEditorMenu instance
     */
	protected StructureEditorSourceMenu createSourceViewMenubar(){
		return new StructureEditorSourceMenu(editorPanel.getSourceEditorUtil(), this);
	}

    /**
     * Called by initUI() to apply the read options
     * to the StructureEditorPanel.
     */
	protected void updateEditorPanel() {
       // set up ruler
       if(!rulerEnabled) {
           editorPanel.setRulerEnabled(false);
       } else {
           editorPanel.setRulerUnit(rulerUnit);
       }
       // set up readin toolbars.
       Enumeration ts = customToolbars.keys();
       while(ts.hasMoreElements()) {
          String  name = (String)ts.nextElement();
          String  cfg = (String)customToolbars.get(name);
          editorPanel.addToolbarLabel(name, cfg);
       }                   
       // set up default toolbars from configuration.
       editorPanel.setDefaultToolbarLabel("#mathflow_standard");
       editorPanel.setDesignViewToolbarLabel(toolbarLabel);
       editorPanel.setZoomIndex(zoomIndex);
		editorPanel.setSpacebarBehavior(spacebarBehavior);
       editorPanel.setAutoStretchy(autoStretchy);
       editorPanel.setAutoItalics(autoItalics);
       editorPanel.setUpperGreekNormal(greekNormal);
       editorPanel.setAutoFunctions(autoFunctions);
       FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);
	    editorPanel.setDisplayNonMML(displayNonMML);
        editorPanel.setNonMMLDisplayTypes(nonMMLDisplayTypes);
	    editorPanel.setDisplayFMWarning(showForeignMarkupWarning);
    }



	 private JPanel createButtonPanel(){
        JPanel pan = new JPanel();

        JButton ok = new FixedSizeButton("OK");
        JButton cancel = new FixedSizeButton("Cancel");
        pan.add(ok);
        pan.add(cancel);
        ok.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e){
                okButtonActionPerformed();
			}
		});

        cancel.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e){
                cancelButtonActionPerformed();
			}
		});

        return pan;
    }

	
	// *************************************************************
	public void show(){
        // getCallbackInfo() then still reports NO_LICENSE to the caller.
        if(callbackInfo == NO_LICENSE){
			showErrorMessage(errorString);
			return; 	// in license fail case, no StructureEditor is displayed
		}
		
		// The foreign-markup warning may appear once per show, and only when opening in design
		// view. Source view suppresses it.
		if(editorPanel.getCurrentView()==0)
		  suppressFMWarning = false;
		else
          suppressFMWarning = true;
		
		// The dialog is modal, so this blocks until closeEditorWindow() disposes it. callbackInfo
		// is final by the time it returns.
		super.show();
    }

	protected void cancelButtonActionPerformed(){
		// Cancel does no validation. It only leaves any special mode in design view.
		if (editorPanel.getCurrentView() == 0) {
		    editorPanel.returnToNormalMode();
	    }
		callbackInfo = CANCELED;
        closeEditorWindow();
	}


    protected void okButtonActionPerformed(){
		// In source view, invalid MathML keeps the dialog open and leaves callbackInfo unchanged.
		if(editorPanel.getCurrentView()==1){
		    if(!editorPanel.updateDesignViewMathML()){    // in source view, then invalid MathML won't leave
	            return;
            }	
		}else{
		    editorPanel.returnToNormalMode();
		}
		// An empty equation reports CANCELED even when OK was pressed.
		if(editorPanel.isEquationEmpty()){
       	   callbackInfo = CANCELED;
		}else{
	       callbackInfo = COMPLETED;
		}

        closeEditorWindow();
    }

    protected void closeEditorWindow(){

        // Size and on-screen location must be read while the window is still showing.
        // getLocationOnScreen() throws IllegalComponentStateException once the component is not
        // showing, so this must come before dispose().
        initialSize = getSize();
        initialPosition = getLocationOnScreen();

		LicenseInterface licinst = licenseSource.getLicenseInstance();
		if(licinst != null){
			// Every close path (OK, Cancel, close box, Ctrl+W) comes through here, so the license
			// is checked in exactly once per close.
			licinst.checkInLicense("StructureEditor");
		}
        // Preferences are written from the panel's current state before the window is disposed.
        // Any error dialogs are parented to this still-live dialog.
        writeExportOptions();
		dispose();
    }

    /**
     * Closes the window after asking with a Yes/No/Cancel dialog box whether to save the equation.
     * This method is only turned on when DSIProductInfo.isACSFeaturesEnabled() is true.
     */
    private void exitWindowWithOptions() {
        // Yes commits and No cancels. Cancel or closing the prompt leaves the editor open.
        int res = JOptionPane.showConfirmDialog(this, "Do you want to save the equation?",
                "MathFlow Warning", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        if (res == JOptionPane.YES_OPTION)
            okButtonActionPerformed();
        else if (res == JOptionPane.NO_OPTION)
            cancelButtonActionPerformed();
    }

    /**
     * Allows access to the spacebar, autoStretchy, autoItalics, autoFunctions, upperGreekNormal, and differentialDDoubleStruck preferences.
     * @param currentSpacebarBehavior integer constant
     * @param currentAutoStretchy boolean
     * @param currentAutoItalics boolean
     * @param currentAutoFunctions boolean
     * @param currentGreekNormal boolean
     * @param currentDDDoubleStruck boolean
     */
	public void setEditingPreferences(int currentSpacebarBehavior, boolean currentAutoStretchy, boolean currentAutoItalics, boolean currentAutoFunctions, boolean currentGreekNormal, boolean currentDDDoubleStruck) {
		// The values are both stored and pushed to the panel. Changes take effect at once and are
		// saved by writeExportOptions() on close.
		this.spacebarBehavior = currentSpacebarBehavior;
		this.autoStretchy = currentAutoStretchy;
        this.autoItalics = currentAutoItalics;
        this.autoFunctions = currentAutoFunctions;
        this.greekNormal = currentGreekNormal;
        this.ddDoubleStruck = currentDDDoubleStruck;
        editorPanel.setSpacebarBehavior(spacebarBehavior);
        editorPanel.setAutoStretchy(autoStretchy);
        editorPanel.setAutoItalics(autoItalics);
        editorPanel.setAutoFunctions(autoFunctions);
        editorPanel.setUpperGreekNormal(greekNormal);
        // This setting goes through a static method, not through this dialog's panel.
        FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);
	}

    /**
     * @return The current behavior associated with the spacebar (an integer constant).
     */
	public int getSpacebarBehavior() {
		return spacebarBehavior;
	}

    /**
     * @return The current autoStretchy preference (a boolean).
     */
	public boolean getAutoStretchy() {
        return autoStretchy;
	}

    /**
     * @return The current autoItalics preference (a boolean).
     */
	public boolean getAutoItalics() {
        return autoItalics;
	}

    /**
     * @return The current autoFunctions preference (a boolean).
     */
	public boolean getAutoFunctions() {
        return autoFunctions;
	}

    /**
     * @return The current default pref for entering upper case Greek characters as upright.
     */
	public boolean getUpperGreekNormal() {
        return greekNormal;
	}

    /**
     * @return The current default pref for changing m, n, f, and F to double-struck variables at the end of a differential argument.
     */
	public boolean getDifferentialDDoubleStruck() {
        return ddDoubleStruck;
	}


	/**
     * Does nothing.
     * @param name Brief description of the toolbar.
     * @param configFile Path to the XML file to use.
     */
    public void setToolbarPreferences(String name, String configFile) {
    }


	/**
     * Always returns null.
     * @return null
    */
	public String getToolbarName() {
       return null;
    }

    /**
     * Always returns null.
     * @return null
    */
    public String getToolbarConfigFile() {
       return null;
    }

    /**
     * Lets the user choose a toolbar configuration file.
     * @return Path to the config file, or null if the dialog was not approved.
    */
    public String loadToolbarConfigFile() {
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File(toolbarDirectory));
        if( chooser.showOpenDialog(this)==JFileChooser.APPROVE_OPTION) {
          // The chosen directory is remembered so the next chooser opens there. It is also saved
          // as "toolbardir".
          toolbarDirectory = chooser.getCurrentDirectory().getAbsolutePath();
          return chooser.getSelectedFile().getAbsolutePath();
        }
        return null;
    }

    public Color getSchemeColor(){
      return editorPanel.myColor;
    }


    public Color getSchemeColorDark(){
      return editorPanel.myColorDark;
    }
    // *************************************** MathFlow callback support :  **************

	public void repaintEquation() { // repaint equation and relayout too
       editorPanel.forceRepaintEquation();
    }


	/** 
	 * Executes MathFlow functionality associated with the command ID.
	 * Available IDs are defined in CommandIDConstants.
	 */
    public void processCommandID(int id) {
		editorPanel.processCommandID(id);
    }
    
	/**
     * Adds a new toolbar pulldown menu entry.
     * 
     * @param menuName The name of the menu entry.
     * @param commandID The command ID associated with the entry.
     */
    public void addToolbarMenuEntry(String menuName, int commandID){
		mathflowMenu.addToolbarMenu(menuName, commandID);
    }


    /**
     * Removes the toolbar pulldown menu with the matching menuName. <br>
     * @param menuName The name of the menu entry.
     */
    public int removeToolbarMenuEntry(String menuName){
        return mathflowMenu.removeToolbarMenu(menuName);
    }
    

	// ************************************** end of callback support *************************

	/** 
	 * Allows the display of the ruler to be turned on and off 
	 * @return A boolean indicating the ruler status 
	 */
	public boolean getRulerEnabled() {
        return this.rulerEnabled;
    }

	/** 
	 * Allows the display of the ruler to be turned on and off 
	 * @param rulerEnabled A boolean indicating the ruler's status 
	 */
	public void setRulerEnabled(boolean rulerEnabled) {
        // The panel is only told when the value actually changes.
        if (this.rulerEnabled != rulerEnabled) {
            editorPanel.setRulerEnabled(rulerEnabled);
            this.rulerEnabled = rulerEnabled;
        }
    }

	/** 
	 * Determines which unit is used to display the ruler 
     * @return A String object representing the unit used for the ruler (default "Inches") 
	 */
	public String getRulerUnit() {
        return this.rulerUnit;
    }


	/** 
	 * Determines which unit is used to display the ruler 
     * @param rulerUnit A String object representing the unit used for the ruler 
	 */
	public void setRulerUnit(String rulerUnit) {
        // The comparison uses equals, so an equal unit string held in a different object does not
        // reach the panel.
        if (!(this.rulerUnit.equals(rulerUnit))) {
            editorPanel.setRulerUnit(rulerUnit);
            this.rulerUnit = rulerUnit;		
        }
    }


	/** 
	 * Determines whether tags not recognizable by MathFlow should be displayed as questionmarks.
     * @return A boolean indicating whether unrecognizable tags should be displayed as questionmarks 
	 */
    public boolean getDisplayNonMML() {
        return displayNonMML;
    }


	/** 
	 * Determines whether tags not recognizable by MathFlow should be displayed as questionmarks
     * @param display A boolean indicating whether a question mark should be displayed for non-MathML tags 
	 */
    public void setDisplayNonMML(boolean display) {

        if ( displayNonMML != display) {
            this.displayNonMML = display;
            editorPanel.setDisplayNonMML(displayNonMML);
        }
    }

    /**
     * Returns the display types for non MML tags.
     */
    public int getNonMMLDisplayTypes() {
        return this.nonMMLDisplayTypes;
    }

    /**
     * Sets the display types for non MML tags.
     * @param mode The display types. 
     */ 
    public void setNonMMLDisplayTypes (int mode) {
        if (nonMMLDisplayTypes != mode) {
            editorPanel.setNonMMLDisplayTypes(mode);
            nonMMLDisplayTypes = mode;
        }
    }

    /**
     * Returns whether a warning is displayed if foreign markup is present.
     */
    public boolean getDisplayFMWarning(){
      return showForeignMarkupWarning;
    }
    
    /**
     * Dynamically set the foreign markup warning display option at runtime.
     */
    public void setDisplayFMWarning(boolean show){
      if (showForeignMarkupWarning != show){
        showForeignMarkupWarning = show; 
        editorPanel.setDisplayFMWarning(show);
      }
    }


    /**
     * Gets a MathML Document (Equation instance). It won't make
     * any deep copies.  It directly gives out the internal data.
     */
    public Equation getMathMLDocument(){
		return editorPanel.getMathMLDocument();
    }

	// ****************** end of MathFlow callback support *********************



    protected void readExportOptions() {
    	
       // Without optionsInfo, every field keeps its initializer value. Styles, functions and
       // foreign attributes are still read below.
       if(optionsInfo!=null){
       
        optionsInfo.readOptions();
      
        // general options
        String bgcx = optionsInfo.getOption("bgcolor");
        if(bgcx != null){
            bgcolorString = bgcx;
        }

        String fgcx = optionsInfo.getOption("fgcolor");
        if(fgcx != null){
            fgcolorString = fgcx;
        }

       String x = optionsInfo.getOption("toolbarLabel");
       if(x != null){
            toolbarLabel = x;
            newPrefLoaded = true;
       }
       // An old stored label "#standard" is mapped to the current name.
       if(toolbarLabel.equals("#standard")) //support old pref file strings
         toolbarLabel = "#mathflow_standard";

       x = optionsInfo.getOption("toolbardir");
       if(x != null) toolbarDirectory = x;

       // numLabels gives the number of numbered pairs. For "2", label0/config0 and label1/config1
       // are read. A pair missing either part is skipped, and a non-numeric count throws
       // NumberFormatException.
       String numCustomer = optionsInfo.getOption("numLabels");
       int count = 0;
       if(numCustomer != null) {
         count = Integer.parseInt(numCustomer);
       }
       if(count > 0) {
          String name, tcf;
          for(int i = 0; i < count; i++){
            name = optionsInfo.getOption("label"+i);
            tcf = optionsInfo.getOption("config"+i);
            if(name != null && tcf != null) {
               customToolbars.put(name,tcf);
            }
          }
       }

       x = optionsInfo.getOption("currentView");
       if(x != null) currentView = Integer.parseInt(x);

       x = optionsInfo.getOption("spacebar");
       if(x != null) spacebarBehavior = Integer.parseInt(x);

       x = optionsInfo.getOption("rulerEnabled");
       // Only the exact string "true" gives true, so "TRUE" reads as false. The Boolean.valueOf()
       // options below accept any case.
       if (x != null) rulerEnabled = ((x.equals("true")) ? true : false);

       x = optionsInfo.getOption("rulerUnit");
       if (x != null) rulerUnit = x;		

	   x = optionsInfo.getOption("autostretchy");
	   if (x != null)
           autoStretchy = ((x.equals("true")) ? true : false);

       x = optionsInfo.getOption("autoitalics");
       if (x != null)
           autoItalics = ((x.equals("true")) ? true : false);

       x = optionsInfo.getOption("upperGreekNormal");
       if (x != null)
           greekNormal = ((x.equals("true")) ? true : false);

       x = optionsInfo.getOption("autofunctions");
       if (x != null)
           autoFunctions = ((x.equals("true")) ? true : false);

       x = optionsInfo.getOption("ddDoubleStruck");
       if (x != null)
           ddDoubleStruck = ((x.equals("true")) ? true : false);

       x = optionsInfo.getOption("displayNonMMLTags");
       if (x != null)
           displayNonMML = Boolean.valueOf(x).booleanValue();

       x = optionsInfo.getOption("nonMMLDisplayTypes");
       if (x != null)
           nonMMLDisplayTypes = Integer.parseInt(x);

	   x = optionsInfo.getOption("displayNonMMLWarning");
    	if (x != null)
       		showForeignMarkupWarning = Boolean.valueOf(x).booleanValue();


       x = optionsInfo.getOption("zoomIndex");
       if (x != null)
           zoomIndex = Integer.parseInt(x);


       // read helpURL and helpExe from property file
       x = optionsInfo.getOption("helpURL");
       if(x!=null) HelpInfo.setHelpURL(x);
       x = optionsInfo.getOption("helpExe");
       if(x!=null) HelpInfo.setHelpExecutable(x);



       x = optionsInfo.getOption("width");
       if(x != null){
		   int wx = Integer.parseInt(x);
           // Stored sizes are floored. A width of 200 becomes 350 and a height of 100 becomes 250.
           // Larger values are kept.
           wx = (wx < 350 ? 350 : wx);  // don't let it get less than 350 wide
           initialSize.width = wx;
       }
       x = optionsInfo.getOption("height");
       if(x != null){
		   int hx = Integer.parseInt(x);
           hx = (hx < 250 ? 250 : hx); // don't let it get less than 250 high
           initialSize.height = hx;
       }

	   x = optionsInfo.getOption("xpos");
	   if(x != null){
	     initialPosition.x = Integer.parseInt(x);
	   }

	   x = optionsInfo.getOption("ypos");
	   if(x != null){
	     initialPosition.y = Integer.parseInt(x);
	   }
       
       x = optionsInfo.getOption("lastSend");
       if(x != null) {
       	 lastSend = x;
       }
       
       x = optionsInfo.getOption("sendInterval");
       if(x != null) {
       	 sendInterval = x;
       }
       
       x = optionsInfo.getOption("userTime");
       if(x != null) {
       	 // userTime is in seconds. When it is absent, the current time is used, e.g. 12,345,678 ms
       	 // becomes 12,345 s.
       	 userTime = new Long(Long.parseLong(x));
       } else {
       	 userTime = new Long(Calendar.getInstance().getTimeInMillis() / 1000); //millis to seconds
       }
     }
     // These three reads run even when optionsInfo is null.
     StylesManager.readStyles();
     FunctionsRecognizedDialog.readFunctionsFromFile();
     ForeignAttributes.readAllowedAttributes();
    }

  protected void writeExportOptions() {
     int count = 0;
     if(optionsInfo!=null) {
       
     optionsInfo.setOption("bgcolor", bgcolorString);
     optionsInfo.setOption("fgcolor", fgcolorString);
      
     // The label is taken from the panel, not from toolbarLabel, so a toolbar chosen during the
     // session is what gets saved.
     optionsInfo.setOption("toolbarLabel", editorPanel.getDesignViewToolbarLabel());
     optionsInfo.setOption("toolbardir", toolbarDirectory);

     Vector labels = editorPanel.getToolbarLabels();
     if(labels.size() > 0){
       // Labels are written as numbered pairs, label0/config0 onwards, matching what
       // readExportOptions() reads back.
       optionsInfo.setOption("numLabels", ""+labels.size());
       for(int i = 0; i < labels.size(); i++){
          String label = (String)labels.elementAt(i);
          String cfg = editorPanel.getToolbarConfigFile(label);
          optionsInfo.setOption("label"+i,label);
    	     optionsInfo.setOption("config"+i,cfg);	
       }
    }
       
    // The view is saved from the panel, so the next dialog opens in the view last used.
    optionsInfo.setOption("currentView", ""+editorPanel.getCurrentView());
    optionsInfo.setOption("spacebar", ""+spacebarBehavior);
    optionsInfo.setOption("rulerEnabled", ""+rulerEnabled);
    optionsInfo.setOption("rulerUnit", rulerUnit);
    optionsInfo.setOption("autostretchy", ""+autoStretchy);
    optionsInfo.setOption("autoitalics", ""+autoItalics);
    optionsInfo.setOption("upperGreekNormal", ""+greekNormal);
    optionsInfo.setOption("autofunctions", ""+autoFunctions);
    optionsInfo.setOption("ddDoubleStruck", ""+ddDoubleStruck);
    optionsInfo.setOption("displayNonMMLTags", ""+displayNonMML);
    optionsInfo.setOption("nonMMLDisplayTypes", ""+nonMMLDisplayTypes);
    optionsInfo.setOption("displayNonMMLWarning", ""+showForeignMarkupWarning);
    optionsInfo.setOption("zoomIndex", ""+editorPanel.getZoomIndex());
    
    // save helpURL and helpExe in property file
    if (HelpInfo.getHelpURL()!=null) optionsInfo.setOption("helpURL", HelpInfo.getHelpURL());
    if (HelpInfo.getHelpExecutable()!=null) optionsInfo.setOption("helpExe", HelpInfo.getHelpExecutable());
    
    // These are the values captured in closeEditorWindow() or set through setInitialSize() /
    // setInitialPosition().
    optionsInfo.setOption("width", ""+initialSize.width);
    optionsInfo.setOption("height", ""+initialSize.height);
    optionsInfo.setOption("xpos", ""+initialPosition.x);
	 optionsInfo.setOption("ypos", ""+initialPosition.y);
	 // Missing values get defaults: lastSend becomes today as yyyy-MM-dd, sendInterval becomes
	 // "30", and userTime becomes now in seconds.
	 if(lastSend != null) {
	   optionsInfo.setOption("lastSend", lastSend);
	 } else {	  
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
       optionsInfo.setOption("lastSend", sdf.format(Calendar.getInstance().getTime()));
	 }
    if(sendInterval != null) {
      optionsInfo.setOption("sendInterval", sendInterval);
    } else {
      optionsInfo.setOption("sendInterval", "30");
	 }
    if(userTime != null) {
      optionsInfo.setOption("userTime", userTime.toString());
    } else {
      optionsInfo.setOption("userTime", new Long(Calendar.getInstance().getTimeInMillis()/1000).toString());
	 }
	 
	 // A failed write only shows an error. Closing still continues.
	 if(!optionsInfo.writeOptions())
	    showErrorMessage("Can't save preference file: "+optionsInfo.getFile());	
     }
	    
	 // Styles and functions are saved whether or not optionsInfo exists. Each failure shows its
	 // own error.
	 if(!StylesManager.writeStyles(this))
        showErrorMessage("Can't save styles file: "+StylesManager.getStylesFilePath());

	 if(!FunctionsRecognizedDialog.writeFunctions(this))
        showErrorMessage("Can't save functions file: "+FunctionsRecognizedDialog.getFunctionsFilePath());
  }


	//***********************************
	//*  MathFlow Callback Support      *
	//*  (application based Custom)     *
	//***********************************

    /**
     * Exports the current equation to an image.
     *
	 * @param w The width for the image object.
	 * @param h The height for the image object.
	 * @param fontFamily The font family used in MathFlow context.
	 * @param fontStyle The style to apply to the tokens in MathFlow context.
	 * @param imgFontFamily The font family used in the conversion to image.
	 * @param imgFontStyle The style to apply to the tokens in the conversion to image.
	 * @param fontsize The font size used in MathFlow context.
	 * @param dpi The resolution in dpi for the creation of the image object.
	 * @param bgColor The background color option.
	 * @param colOption The color option.
	 * @return the image, or null if no license is available
     */
    public Image getEquationImage(int w, int h,
                                  String fontFamily, String fontStyle,
								  String imgFontFamily, String imgFontStyle,
								  int fontsize,
								  int dpi,
								  int bgColor, int colOption) {
        // Without a license this returns null instead of calling the panel.
        if (callbackInfo == NO_LICENSE) return null;
        return editorPanel.getEquationImage(w, h,
                                            fontFamily, fontStyle,
											imgFontFamily, imgFontStyle,
											fontsize,
											dpi,
											bgColor, colOption);
    }

    /**
     *
     * @param width The width.
     * @param height The height.
     * @param autofit 1 to enable autofit.
     * @param resolutionIndependentFormat Passed on to the editor panel.
     * @param generation Passed on to the editor panel.
     * @return Returns a String consisting of formatted MathML, or "" if no license is available.
     *
     */
    public String getFormattedMathML(int width, int height, int autofit, String resolutionIndependentFormat, int generation) {
        if (callbackInfo == NO_LICENSE) return "";
        // Only autofit == 1 enables autofit. Any other value, including 2, disables it.
        return editorPanel.getFormattedMathML(width, height, autofit == 1 ? true : false, resolutionIndependentFormat, generation);
    }

    /** sets MathML in the current view */
    public void setMathML(String mathML) {
        if (callbackInfo == NO_LICENSE) return;
        boolean validMathML = false;

        // In design view the last argument is false on Windows and true elsewhere. The undo stack
        // is cleared so the loaded equation cannot be undone away.
        if(editorPanel.getCurrentView()==0){
          if(SystemInfo.OS_NAME.startsWith("windows"))
             validMathML = editorPanel.initDesignViewMathML(mathML, false);
          else
             validMathML = editorPanel.initDesignViewMathML(mathML, true);
          clearUndoStack();
        }else if(editorPanel.getCurrentView()==1){
          // Source view loads the text without touching the undo stack. For any view other than 0
          // or 1, nothing is loaded and the error below is shown.
          validMathML = editorPanel.initSourceViewMathML(mathML);
        }

    	if(!validMathML)
           showErrorMessage("The source is invalid MathML.");
    }
    
    public int getCallbackInfo() {
      return callbackInfo;
    }
    
    public int getPreferredWidthAt(int dpi) {
    	// The screen dpi is converted to the panel's internal dpi before the size is asked for.
    	// The same applies to height and ascent below.
    	return editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(dpi));
    }
    
    public int getPreferredHeightAt(int dpi) {
      return editorPanel.getPreferredHeight(BoxUtilities.screenToInternalDPI(dpi));
    }
    
    public int getPreferredAscentAt(int dpi) {
      return editorPanel.getPreferredAscent(BoxUtilities.screenToInternalDPI(dpi));
    }
    
    public String getBackgroundColor(){
	   return bgcolorString;
	 }
	 
	 public String getForegroundColor(){
	   return fgcolorString;
	 }


    /**
     * Get the initial size for this editor window.
     * This should only be used in conjunction with readExportOptions() and writeExportOptions().
     */
	public Dimension getInitialSize() {
        return initialSize;
	}

        
 	public void setInitialSize(Dimension newInitialSize) {
        this.initialSize = newInitialSize;
     }


    /**
     * Get the initial position for this editor window.
     * This should only be used in conjunction with readExportOptions() and writeExportOptions().
     */
	public Point getInitialPosition() {
		 return initialPosition;
	 }

 	public void setInitialPosition(Point newInitialPosition) {
        this.initialPosition = newInitialPosition;
     }

	protected void clearUndoStack() {
        if(editorPanel!=null) {
          editorPanel.eqClearUndoInfo();
          editorPanel.disableUndoMenu();
        }
    }
                        

    protected void showErrorMessage(String message) {
		JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    protected void showAboutBox(){
       // The about box is created once and reused for later calls.
       if(aboutBox==null) {
           aboutBox = new StructureEditorAboutBox(this);
       }

       //---- center it
       Rectangle bounds = this.getBounds();
       Rectangle abounds = aboutBox.getBounds();
       // The box is centered over this dialog. With the dialog at x=100, width 600, and the box
       // width 200: 100 + (600-200)/2 = 300. A box larger than the dialog is placed left of or
       // above it.
       aboutBox.setLocation(bounds.x + (bounds.width-abounds.width)/2, bounds.y + (bounds.height-abounds.height)/2);
       aboutBox.show();
    }

	protected void processWindowActivatedEvent() {
        // A tainted equation gets a full repaint and the flag is cleared. Focus is renewed either
        // way.
        if(editorPanel.isTainted()) {
          editorPanel.repaintAll();
          editorPanel.renewFocus();
          editorPanel.setTainted(false);
        } else {
          editorPanel.renewFocus();
        }

        // The warning is shown here only after the first open has run (shouldCallNotify false),
        // only on Windows, only in design view, and at most once per show.
        if(!shouldCallNotify && SystemInfo.OS_NAME.startsWith("windows") && !suppressFMWarning && editorPanel.getCurrentView()==0){
          suppressFMWarning = true;
          editorPanel.displayForeignMarkupWarning();
        }       
    }

	protected void processWindowOpenedEvent() {
        // These panel notifications happen only on the first open of this instance. Later shows
        // skip them.
        if(shouldCallNotify){
           editorPanel.notifyComponentShown();
           editorPanel.updateAll();
           shouldCallNotify = false;
        }

        String defaultStyle = configInfo.getDefaultStyle();
        // The default style is inserted only when it is a mathvariant label.
        if(defaultStyle!= null && StylesManager.isMathVariantLabel(defaultStyle)) {
           editorPanel.insertDefaultStyle(defaultStyle);
        }

        // Undo is cleared after the default style is inserted, so that insertion cannot be undone.
        clearUndoStack();

        // disable the paste menu item if there is nothing in the clipboard
       Clipboard clipboard = editorPanel.getSystemClipboard();
       // Paste is only disabled here when the clipboard is empty. Nothing here re-enables it.
       if ( clipboard == null ||
            clipboard.getContents(null) == null) {
            editorPanel.disablePasteMenu();
       }
       // For the first open this shows the warning, which processWindowActivatedEvent() skips
       // while shouldCallNotify is still true.
       if(!suppressFMWarning && editorPanel.getCurrentView()==0){
          suppressFMWarning = true;
          editorPanel.displayForeignMarkupWarning();
       }
	}

	protected void versionCheck(){
		VersionCheck.setDS_Product("MATHFLOWSDK");
		VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
		// This keeps the first three letters in upper case, e.g. "windows xp" gives "WIN". A name
		// shorter than three characters throws StringIndexOutOfBoundsException.
		VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0, 3));
		VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
		VersionCheck.setDS_UserTime(userTime.toString());
		VersionCheck.setLastSend(lastSend);
		VersionCheck.setSendInterval(sendInterval);
		String checkResult = VersionCheck.versionCheck(lastSend,sendInterval);
		// A null result keeps the previous lastSend. A new value is only saved on the next close
		// through writeExportOptions().
		if(checkResult != null) {
			//the check is successful and we got an updated last send date
			//hence we need to write it down
			lastSend = checkResult;
		}
	}

	protected void addCustomToolbar(String configFileName){
      // Every toolbar added here uses the fixed label "custom".
      editorPanel.addToolbarLabel("custom",configFileName);
  }

 	protected boolean isEquationTainted(){
        return editorPanel.isTainted();
    }


    protected void setErrorHandler(ErrorHandlerInterface errh) {
        editorPanel.setErrorHandler(errh);
    }

    
    /**
     * Disposes the non-modal dialogs and toolbar submenus and hides this window
     * when the product is MathFlow for Epic.
     */
    protected void disposeHiddenWindows(){
        if(DSIProductInfo.getProduct() == DSIProductInfo.MATHFLOW_EPIC){
           editorPanel.disposeNonModalDialogs();
           hide();
           editorPanel.disposeToolbarSubMenus();
        }
    }
    
    private static class EFWAdapter extends WindowAdapter{
  	  private final StructureEditorDialog dialog;
     private EFWAdapter(StructureEditorDialog dialog) {
         this.dialog = dialog;
     }
  	  /**
  	   * With isACSFeaturesEnabled() the user is asked. Otherwise the configuration decides between
  	   * OK and Cancel. The OK path can keep the window open when source MathML is invalid.
  	   */
  	  public void windowClosing(WindowEvent e){
          if (DSIProductInfo.isACSFeaturesEnabled()) {
              dialog.exitWindowWithOptions();
          } else if (dialog.configInfo.treatWindowClosingAsOK()) {
  		    dialog.okButtonActionPerformed();
          } else {
            dialog.cancelButtonActionPerformed();
          }
  	  }
  
  	  public void windowActivated(WindowEvent e){
  		  dialog.processWindowActivatedEvent();
  	  }
        
  	  public void windowOpened(WindowEvent e){
  		  dialog.processWindowOpenedEvent();
  	  }
  
    }
    
    private static class EFCAdapter extends ComponentAdapter{
    	private final StructureEditorDialog dialog;
      private EFCAdapter(StructureEditorDialog dialog) {
          this.dialog = dialog;
      }
    	public void componentResized(ComponentEvent e){
    	  // Repaints and submenu hiding are skipped while the panel is not visible.
    	  if(dialog.editorPanel.isVisible()){
    		dialog.editorPanel.repaintAll();
    	  }
    	}
    	
    	public void componentMoved(ComponentEvent e){
           if(dialog.editorPanel.isVisible()){
		     dialog.editorPanel.hideToolbarSubMenus();
		   }
        }
    }

    /**
     * Allows to provide a 'close window' action for ACS
     */
    private static class CloseWindowAction extends AbstractAction {

        private final StructureEditorDialog dialog;

        public CloseWindowAction(StructureEditorDialog dialog) {
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent e) {
            dialog.exitWindowWithOptions();
        }
    }


    private static class MyEditorPanel extends StructureEditorPanel {
        private final StructureEditorDialog dialog;

        MyEditorPanel(StructureEditorDialog dialog, Handler hl, StructureConfigurationInfo configInfo, OptionsInfo optionsInfo) {
            super(hl, configInfo, optionsInfo);
            this.dialog = dialog;
        }

        /**
         * Quitting from inside the editor commits like OK, so an empty equation still reports
         * CANCELED.
         */
        public void eqQuit() {
            dialog.okButtonActionPerformed();
        }

        protected void designToSourceView(){
            super.designToSourceView();
            // Entering source view swaps in the source menubar.
            dialog.setJMenuBar(dialog.sourceMenubar);
        }

        protected void sourceToDesignView(){
            super.sourceToDesignView();
            // Undo is always cleared on return to design view. The design menubar is restored only
            // for valid MathML, so with invalid source the source menus stay.
            dialog.clearUndoStack();
            if (isValidMathML) {
                dialog.setJMenuBar(dialog.designMenubar);
            }
        }

        protected void showAboutBox(){
            dialog.showAboutBox();
        }

        /**
         * With isACSFeaturesEnabled(), ids 223 and 225 are handled here with the style label in
         * appControl. Repainting happens only when an equation exists. All other ids, and all ids
         * otherwise, go to the panel's own handling.
         */
        public void processCommandID(int id, String appControl) {
            if (DSIProductInfo.isACSFeaturesEnabled()) {
                switch (id) {
                    case 223:
                        applyStyleToTokenElements(appControl);
                        if (eq != null) {
                            forceRepaintEquation();
                            updateAll();
                            repaint();
                        }
                        break;
                    case 225:
                        updateStyleToTokenElements(appControl);
                        if (eq != null) {
                            forceRepaintEquation();
                            updateAll();
                            repaint();
                        }
                        break;
                    default:
                        super.processCommandID(id, appControl);
                        break;
                }
            } else {
                super.processCommandID(id, appControl);
            }
        }

        /**
         * Apply a style to all selected TEXT/OP elements
         *
         * @param style The style label.
         *
         * @return true, if we successfully applied the style
         *         else false
         */
        private boolean applyStyleToTokenElements(String style) {
            boolean r = false;
            Enumeration        enu;

            // Nothing changes without a selection or for "inherited". Undo info is stored before
            // the first box is changed.
            if (eq.haveSelection == true && !style.equals("inherited")) {
                eq.storeUndoInfo(); //allow changed font to be undoable
                enu = sAttribs.getText();
                while (enu.hasMoreElements() ) {
                    Box box = (Box)enu.nextElement();
                    BoxUtilities.resetUdata(box);
                    if (StylesManager.isMathVariantLabel(style)) {
                        // For a mathvariant label, text boxes lose attributes 3 and 64 and get 83
                        // set to the converted label. For a font label, they lose 83 and 3 and get
                        // 64 set to the label itself.
                        box.removeAttributeByKey((short) 3);
                        box.removeAttributeByKey((short) 64);
                        checkUpdate(box, (short) 83, StylesManager.convertLabelToAttr(style));
                    } else if (StylesManager.isFontLabel(style)) {
                        //zap mathvariant
                        box.removeAttributeByKey((short) 83);
                        box.removeAttributeByKey((short) 3);
                        checkUpdate(box, (short) 64, style);
                    } else {
                        // A label that is neither kind returns false at the first box, after undo
                        // info has already been stored.
                        return r;
                    }
                }
                enu = sAttribs.getOp();
                while (enu.hasMoreElements() ) {
                    // Operators are left unchanged by mathvariant labels. Only font labels change
                    // them.
                    Box box = (Box)enu.nextElement();
                    // mathvariant styles are not applied to operators
                    if (StylesManager.isMathVariantLabel(style)) {
                    } else if (StylesManager.isFontLabel(style)) {
                        //zap mathvariant
                        box.removeAttributeByKey((short) 83);
                        box.removeAttributeByKey((short) 3);
                        checkUpdate(box, (short) 64, style);
                    } else {
                        return r;
                    }
                }
                // Only this method requests focus afterwards. updateStyleToTokenElements does not.
                eq.requestFocus();
                r = true;
            }
            return r;
        }


        private boolean updateStyleToTokenElements(String style) {
            boolean r = false;
            Enumeration        enu;

            if (eq.haveSelection == true && !style.equals("inherited")) {
                eq.storeUndoInfo(); //allow changed font to be undoable
                enu = sAttribs.getText();
                while (enu.hasMoreElements() ) {
                    Box box = (Box)enu.nextElement();
                    BoxUtilities.resetUdata(box);
                    if (StylesManager.isMathVariantLabel(style)) {
                        // Italic and bold toggle against the box's current mathvariant. For
                        // example, "bold-italic" plus italic gives "bold", "" or "italic" plus
                        // italic gives "normal", and "italic" plus bold gives "bold italic". A
                        // current value not listed keeps label equal to style.
                        String varAttributes = box.getAttributeAsString((short) 83);
                        String label = style;
                        // toggle italic or bold against the current mathvariant
                        if (style.equals("italic")) {
                            if (varAttributes.equals("italic") || varAttributes.equals("")) {
                                label = "normal";
                            } else if (varAttributes.equals("bold-italic")) {
                                label = "bold";
                            } else if (varAttributes.equals("sans-serif-italic")) {
                                label = "sans serif";
                            } else if (varAttributes.equals("sans-serif-bold-italic")) {
                                label = "sans serif bold";
                            } else if (varAttributes.equals("bold")) {
                                label = "bold italic";
                            } else if (varAttributes.equals("sans-serif")) {
                                label = "sans serif italic";
                            } else if (varAttributes.equals("bold-sans-serif")) {
                                label = "sans serif bold italic";
                            }
                        } else if (style.equals("bold")) {
                            if (varAttributes.equals("bold")) {
                                label = "normal";
                            } else if (varAttributes.equals("bold-italic")) {
                                label = "italic";
                            } else if (varAttributes.equals("bold-sans-serif")) {
                                label = "sans serif";
                            } else if (varAttributes.equals("sans-serif-bold-italic")) {
                                label = "sans serif italic";
                            } else if (varAttributes.equals("italic") || varAttributes.equals("")) {
                                label = "bold italic";
                            } else if (varAttributes.equals("sans-serif")) {
                                label = "sans serif bold";
                            } else if (varAttributes.equals("sans-serif-italic")) {
                                label = "sans serif bold italic";
                            }
                        }
                        box.removeAttributeByKey((short) 3);
                        box.removeAttributeByKey((short) 64);
                        // The chosen label uses spaces and is converted with convertLabelToAttr()
                        // before being stored.
                        checkUpdate(box, (short) 83, StylesManager.convertLabelToAttr(label));
                    } else if (StylesManager.isFontLabel(style)) {
                        //zap mathvariant
                        box.removeAttributeByKey((short) 83);
                        box.removeAttributeByKey((short) 3);
                        checkUpdate(box, (short) 64, style);
                    } else {
                        return r;
                    }
                }
                enu = sAttribs.getOp();
                while (enu.hasMoreElements() ) {
                    Box box = (Box)enu.nextElement();
                    // mathvariant styles are not applied to operators
                    if (StylesManager.isMathVariantLabel(style)) {
                    } else if (StylesManager.isFontLabel(style)) {
                        //zap mathvariant
                        box.removeAttributeByKey((short) 83);
                        box.removeAttributeByKey((short) 3);
                        checkUpdate(box, (short) 64, style);
                    } else {
                        return r;
                    }
                }
                r = true;
            }
            return r;
        }

        /**
         * Without isACSFeaturesEnabled() no shortcut is intercepted. Keys not listed below always
         * fall through to the panel's own handling.
         */
        protected boolean processControlShortcut(int keyCode, boolean shift) {
            if (!DSIProductInfo.isACSFeaturesEnabled()) {
                return super.processControlShortcut(keyCode, shift);
            }
            switch (keyCode) {
                case KeyEvent.VK_MINUS:
                    if (shift) {
                        // Shift inserts the new MO without replacing a following one. The plain
                        // key replaces it.
                        insertEndashSymbol(false);
                    } else {
                        insertEndashSymbol(true);
                    }
                    return true;
                case KeyEvent.VK_I:
                    if (shift) {
                        insertBoxFromToolbar(Template.makeDefiniteIntegral(eq.getECursor().getParent(), eq), true);
                    } else {
                        processCommandID(225, "italic");
                    }
                    return true;
                case KeyEvent.VK_B:
                    if (shift) {
                        insertBoxFromToolbar(Template.makeMSub(eq.getECursor().getParent(), eq), true);
                    } else {
                        processCommandID(225, "bold");
                    }
                    return true;
                case KeyEvent.VK_SLASH:
                    if (shift) {
                        insertBoxFromToolbar(Template.makeMFrac(eq.getECursor().getParent(), eq), true);
                    } else {
                        // The toggle is stored in the dialog's field, so it is saved on close, and
                        // then pushed to the panel.
                        dialog.autoItalics = !dialog.autoItalics;
                        setAutoItalics(dialog.autoItalics);
                        if (dialog.autoItalics) {
                            setPromptString("make single-character variables italic by default", 5000);
                        } else {
                            setPromptString("make single-character variables roman by default", 5000);
                        }
                    }
                    return true;
                case KeyEvent.VK_W:
                    dialog.exitWindowWithOptions();
                    return true;
                case KeyEvent.VK_M:
                    if (shift) {
                        processCommandID(222);
                    } else {
                        processCommandID(224);
                    }
                    return true;
            }
            return super.processControlShortcut(keyCode, shift);
        }

        /**
         * The Ctrl+- key for inserting an MO holding "&#0x2212;" at the cursor.
         * With flag true, a following MO is replaced by the new one. When
         * there is some selection, this key only beeps and shows a prompt.
         *
         * @param flag A boolean, whether or not we consume the next element
         *
         */
        private void insertEndashSymbol(boolean flag) {
            // With a selection the key is refused before undo info is stored, so no empty undo
            // step is left.
            if (eq.haveSelection == true) {
                Toolkit.getDefaultToolkit().beep();
                setPromptString("There is something selected, this shortcut is prohibitted.", 5000);
                return;
            }
            eq.storeUndoInfo();
            Box cBox = (eq.getECursor().getBox()); //get current box, this may be 'Text'
            Box parent = cBox.getParent();
            Box nBox = null;
            int i = 0;

            // At the start of the current box, the new MO goes at that box's index. Otherwise it
            // goes right after it: for a box at index 2, i is 3 and nBox is child 3. The null
            // check below covers the case of no next box.
            if (eq.getECursor().isAtBegin()) {
                nBox = cBox;
                i = cBox.getBoxID();
            } else {
                nBox = parent.getChild(cBox.getBoxID()+1); //get next box
                i = cBox.getBoxID()+1;
            }
            // insert new  box
            MO box = new MO(parent);
            box.addData("&#0x2212;");
            // Removing first lets the new MO take the removed box's index. With flag set, a type-2
            // box at i is replaced instead of pushed along.
            if (flag && nBox != null && nBox.type == 2) { //if there is an MO, delete it
                parent.removeChildAt(nBox.getBoxID());
            }
            parent.insertChildAt(box , i);
            // The cursor moves onto the inserted MO, and the view is repainted and refocused.
            eq.getECursor().setBox(box);
            repaintAll();
            renewFocus();
        }
    }
}
