/*
 * Builds an equation-editor window around a licensed editor panel and manages its lifecycle and
 * saved preferences. The constructor checks the license first (throwing LicenseException on any
 * status but valid), then init sets up fonts and a Handler, loads options from the options file
 * into fields, and initUI builds the panel, optional OK/Cancel buttons, menu and listeners,
 * pushing the loaded fields into the panel. show() resets undo and paste state each time it is
 * called, and notifies the panel on the first call only. Every close path (OK, Cancel, close box,
 * eqQuit) sets callbackInfo, checks the license back in, writes the options file and disposes the
 * frame. The external image and MathML methods return null, an empty string or nothing while
 * callbackInfo is NO_LICENSE.
 */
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
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import welmefen.app.Handler;
import welmefen.app.StyleConfigurationInfo;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.FontMapper;
import welmefen.constants.PreferenceConstants;
import welmefen.constants.UIConstants;
import welmefen.editor.EditTopWindow;
import welmefen.editor.FunctionsRecognizedDialog;
import welmefen.editor.StyleEditorJMenu;
import welmefen.fonts.FontBroker;
import welmefen.fonts.StylesManager;
import welmefen.symfonts.GIFData;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;
import welmefen.util.OptionsInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;

/**
   StyleEditorFrame implements an equation editor that can be configured
   to different toolbar styles and menu configurations.  The style 
   editor is an extension of the traditional equation editor.

   @see StyleConfigurationInfo
*/
public class StyleEditorFrame extends JFrame implements EditTopWindow,
	AttributeConstants, CommandIDConstants, LicenseConstants
{
  /**
   * Created in init and bound to this frame by setParameters, then handed to the editor panel
   * built by createEditorPanel.
   */
  private Handler         		hl;
  /**
   * Passed unchanged to editorPanel.setHost in initUI.
   */
  private Object             	host;
  /**
   * Kept after construction so closeEditorWindow checks in the license through the same source
   * that checked it out.
   */
  private LicenseSource         licenseSource;

  /**
   * Holds whatever getContentPane(this) returns on the panel built by createEditorPanel; every
   * delegating method dereferences it, so they only work after init has run.
   */
  StyleEditorPanel      editorPanel;
  private StyleEditorJMenu      	styleMenu;
  private StyleEditorAboutBox     aboutBox;

  /* Various fields configurable through var file */
  private String			toolbarName = "#standard";
  /**
   * Empty until the options file's "toolbarfile" key or an accepted setToolbarPreferences call
   * supplies a path.
   */
  private String			toolbarConfigFile = "";
  /**
   * Starting directory for the chooser in loadToolbarConfigFile; updated to the last approved
   * directory and saved as "toolbardir".
   */
  private String			toolbarDirectory = PreferenceConstants.DEFAULT_TOOLBAR_DIRECTORY;
									
  /* default values if cannot find variable file */
  private final String     	 	default_backcolor_str = "#ffffff";
  private final String      	default_forecolor_str = "#000000";
  /**
   * Used when the options file has no width or height; saved sizes are raised to at least 350 by
   * 250 when read.
   */
  private final Dimension        default_size = new Dimension( 700, 400 );
  private final Point		default_position = new Point (10,10);

  /* true values for fields configured via the var file */
  private String   		  	bgcolorString = default_backcolor_str;
  private String   		  	fgcolorString = default_forecolor_str;
  /**
   * Replaced by EFCAdapter on every resize, so writeExportOptions saves the last window size
   * rather than the starting one.
   */
  private Dimension 			initialSize = default_size;
  /**
   * Replaced by EFCAdapter on every move, so the last window position is what gets saved.
   */
  private Point				initialPosition = default_position;

  /**
   * Integer code passed straight to editorPanel.setSpacebarBehavior and saved as "spacebar"; its
   * meaning is defined by the panel.
   */
  private int				spacebarBehavior = 0;
  private boolean			autoStretchy = false;
  private boolean			autoItalics = true;
  private boolean			autoFunctions = true;
  private boolean			greekNormal = true;
  private boolean			ddDoubleStruck = false;
  /**
   * Read from the options file and applied once at startup; on save, the panel's current zoom
   * index is written instead of this field.
   */
  private int				zoomIndex = 2;
  
  /* Other fields */
  private int              	callbackInfo = NO_LICENSE;
  /**
   * Values reported through callbackInfo: it starts as NO_LICENSE, becomes -1 once checkLicense
   * accepts the license, and becomes CANCELED or COMPLETED when the window closes.
   */
  public static final int  	CANCELED = 0;
  public static final int  	COMPLETED = 1;
  public static final int  	NO_LICENSE = 2;
  /**
   * Message from the failed license check, shown by show() when callbackInfo is still NO_LICENSE.
   */
  private String		errorString = "";
  private OptionsInfo		optionsInfo;
  private StyleConfigurationInfo styleConfigurationInfo;
  /**
   * The default options file is .stylerc1 in the user's home directory, shared by every frame
   * built without its own OptionsInfo.
   */
  private static final String   PREF_FILEDIR = ApplicationInfo.USER_HOME;
  private static final String   PREF_FILENAME = ".stylerc1";
  
  // to help with versionCheck
  private String		lastSend; 
  /**
   * lastSend, sendInterval and userTime are read from and written back to the options file; when
   * absent at write time they default to the current date as yyyy-MM-dd, "30", and the current
   * time in seconds.
   */
  private String		sendInterval;
  private Long			userTime;
  
  /**
   * Static, so all frames built through the shorter constructors read and write the same options
   * file.
   */
  private static final OptionsInfo  DEFAULT_OPTIONS 
    = new OptionsInfo(PREF_FILEDIR + File.separatorChar + PREF_FILENAME);
  private static final StyleConfigurationInfo
    DEFAULT_CONFIG = new StyleConfigurationInfo();
  /**
   * Makes the panel notification, full update and focus renewal in show() happen on the first show
   * only.
   */
  private boolean                shouldCallNotify = true;

  /**
   * Count passed with imageData to GIFData.setInts; loadImageFromData builds the window icon from
   * the two.
   */
  private int numBytes = 1525;
  private int imageData[] = {
	-943077704, -1176395648, -1602193536, -2139062144, -2147292288, 217612293, -291894533,
	-1526071936, 99848705, -206758901, -1710162511, 285454347, 9177082, -1408631128,
	66831907, 383330591, -1206384453, 369668109, 45353218, -1190459935, 690153004,
	651503131, -1190066520, 167622927, 79827722, -937946431, 235403315, 787099175,
	-786163777, 403356949, 179179012, -904589860, 589156640, 432214285, -836363774,
	909242161, 768418069, -1038479183, 235321102, 63443466, -483974451, 504873513,
	454311997, 171784685, 757718567, 549525518, -1156379939, 521795886, 717494288,
	-1205266148, 1161950512, 753544232, -904063817, 268807434, 47783191, -433840132,
	841856791, 237324358, -113954361, 437435666, 166011678, -299293433, 926158908,
	951388676, -1239346887, 1414725947, 938881839, -231789386, 218539529, 15279650,
	-232184320, 841884743, 1126778692, -1105719366, 554836547, 1077367120, 272973762,
	353358358, 267463978, 306002238, 1380986186, 1210992197, 843729169, 1060903233,
	1040529973, -231658062, 168143113, 19022143, 1297635641, 1330497049, 304760131,
	1230329547, 403699249, 770189860, -517792487, 1010455898, 1529825349, -147904087,
	335750720, 1078089045, -214749469, 707120411, 380504836, -954855412, 892554838,
	1497519186, 843597769, 470843401, -175306246, -1190328555, 909465438, 1598576472,
	-450156847, 488025613, 15346469, -1054927717, 251896337, 95490314, 53752119,
	1229571350, 210701569, -148364199, 1583302229, 1455429386, 188298997, 841855772,
	210768640, -2146566975, 571753297, 1367345146, 53357582, 993561363, -22343161,
	-1123219650, 1313710096, 130423571, 1448828406, 875536406, 68696633, 1381521935,
	1077707796, 5002325, -786097871, 1111692352, 1005597740, -1508243321, 201111571,
	212471302, -1105916670, 707202608, 787361575, -903669888, 318406666, -79736753,
	1028344978, 234811428, 569912105, -937422022, 1212786190, 78910475, -433577283,
	487532353, 1052448525, -2146964835, 268718678, 1461665338, -954264658, 285573375,
	-324726268, 709050808, 403547417, 118503476, 558121490, 1111426365, 941375293,
	-1425079936, 233817122, 330174985, -1340864096, 251850280, 521748029, 356334580,
	740811297, 429589495, -753002243, 757710106, 296096002, -1240200064, -2139062144,
	-2139062144, -2139062144, -2139062144, -2139062144, -2139062144, -2139062144,
	-2136901244, -2122284928, -2136178560, -2139053952, -1602191224, 2139128708,
	-1066385278, 110408698, 1946706469, 566481808, -211426735, -866506513, 195854680,
	-1476345726, -2003321304, 543261577, 313518290, -1504512950, 1428756297, 483214214,
	-837077491, -1685346296, 8471562, -1699409720, -2129459570, -1614875532, 685394676,
	-1927810988, 1348557880, -1073609584, -1762886456, -1297757043, -1778543379,
	1242661779, 652197070, -1730567378, -986044005, -1478193087, 1652986016, -735696719,
	1659326882, -738164309, 1002622277, 950933344, 1184715042, -1374639415, 1445765442,
	-927884577, 858917154, 651063750, -1834749820, 971056010, 465239962, -244175668,
	-619908534, -1125124927, -704029258, -1268598766, 613510690, -310167911, 278779656,
	-1868650816, -1535019992, 1394399216, 734599118, -60616543, -700180360, -1991650390,
	-665834537, 2134871749, 201703658, -1090949230, -566465365, -681816943, 75420588,
	-623050695, -1476467448, 465637840, 830907445, 613551358, 2079946310, -1680815982,
	-1980891032, -1563652529, -1540841311, 219738113, -1405732686, 1286622164,
	-392045329, -455030900, -1750847093, -1320435485, 1292372541, 805930400, 809618353,
	-557546589, -595211134, -905066216, 37792955, -836419196, -1026547190, -1399884574,
	-871253783, -1601927404, 79857035, -2010348955, -963802911, -945837560, 40218075,
	-2102377326, -1519619903, -1683911511, 465142436, -1608323957, -1397635437,
	-144907967, -1462092247, 8662160, -676885287, 273794700, 353423901, -1318370141,
	367496164, -2134666780, 2080376728, 1028253260, -1190770477, 266833212, 1619104216,
	2087764894, -1361259958, 707098866, 1286671480, 1229114760, -852454451, -1140193862,
	-1433151080, -507208187, 407177945, -411209013, -1340947229, -994348188, -2129164645,
	1075889041, -840380026, -1661298670, -911811988, 818124505, -1327298402, -99585212,
	-1760184309, -1820222700, -524120901, -1204746855, -244518584, -1591778293,
	1262418796, -242372868, 73535159, -743329663, -2022740256, 1150540828, -1593337592,
	-1058240864, 4719052, -1695989679, 1303705660, -1013985658, -1262435961, -1488437181,
	-1849166767, 1167895651, 1622322224, 882914124, 1580764367, -444560144, 8623608,
	165790, -729791152, -997237430, 1372052449, -2053010626, -2125487461, -2054913861,
	-2139062144, -2139062144, -2139062144 };

  static {
    // Runs once when the class loads, before any frame exists, so the Windows look and feel
    // applies to every component; a failure is printed and the default look and feel stays.
    try{
      if( SystemInfo.OS_NAME.startsWith( "windows" ) ) {
        UIManager.setLookAndFeel( "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" );
      }
    }
    catch (Exception e) {
      System.out.println( "Could not set System L&F: " + e );
    }
  }

  /**
   * Uses the shared default style configuration and the shared default options file.
   */
  public StyleEditorFrame( Object host, String licenseString, int licenseAPI) 
  throws LicenseException
  {
    this(host, licenseString, licenseAPI, DEFAULT_CONFIG, DEFAULT_OPTIONS);
  }

  /**
   * Uses the caller's style configuration with the shared default options file.
   */
  public StyleEditorFrame( Object host, String licenseString, int licenseAPI,
			StyleConfigurationInfo styleConfigurationInfo) 
  throws LicenseException
  {
    this(host, licenseString, licenseAPI, styleConfigurationInfo, DEFAULT_OPTIONS);
  }

  /**
   * Uses the caller's options file with the shared default style configuration.
   */
  public StyleEditorFrame( Object host, String licenseString, int licenseAPI, 
			OptionsInfo optionsInfo ) 
  throws LicenseException
  {
    this(host, licenseString, licenseAPI, DEFAULT_CONFIG, optionsInfo);
  }

  /**
   * The license is checked before init, so a rejected license throws out of the constructor before
   * any UI is built.
   */
  public StyleEditorFrame( Object host, String licenseString, int licenseAPI,
                 StyleConfigurationInfo styleConfigurationInfo, 
			OptionsInfo optionsInfo ) 
  throws LicenseException
  {
    super();
	
	// in case DSIProductInfo has not been initialized
	if (DSIProductInfo.getProduct() == -1)
	{
		// Sets product version info only when getProduct reports -1, so a value already set by the
		// embedding code is kept.
		DSIProductInfo.setVersionInfo(6, 0); 
	}

    this.host = host;
	this.styleConfigurationInfo = styleConfigurationInfo;
    this.optionsInfo = optionsInfo;

    // Built from the caller's license string and API level and stored for the check-in done when
    // the window closes.
    licenseSource = new LicenseSource( licenseString, licenseAPI );

	checkLicense( licenseSource );
	
	init();
  }
    
  /**
   * Maps the status from getLicenseStatus("StyleEditor"): 3 sets callbackInfo to -1 and returns; 0
   * throws with code 0, 2 throws with code 2, and any other status is treated as expired and
   * throws with code 1, each leaving callbackInfo at NO_LICENSE with errorString set.
   */
  private void checkLicense( LicenseSource licenseSource )
  throws LicenseException {
    LicenseInterface licenseChecker;
    int licenseStatus;
    
    licenseChecker = licenseSource.getLicenseInstance();

    licenseStatus = licenseChecker.getLicenseStatus("StyleEditor");

    switch ( licenseStatus ) {
      case 0: // invalid
        callbackInfo = NO_LICENSE;
        errorString = "The license for Style Editor is invalid"; 
        throw new LicenseException(errorString, 0);
      case 3: // valid
        callbackInfo = -1;
        break;
      case 2: // license could not be checked out
        callbackInfo = NO_LICENSE;
        errorString = "The license for Style Editor could not be checked out"; 
        throw new LicenseException(errorString, 2);
      default: // expired
        callbackInfo = NO_LICENSE;
        errorString = "The license for Style Editor has expired"; 
        throw new LicenseException(errorString, 1);
    } 
  }

  /**
   * readExportOptions must run before initUI, because initUI applies the loaded toolbar, zoom,
   * editing flags, size and position; font mapping is also configured before any panel is built.
   */
  private void init()
  {
	/* if problem occurred (via the license string became invalid), return */
    if (callbackInfo == NO_LICENSE)
    {
      return;
    }

    // windows specific (for jdk >= 1.2)
    if( SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2 &&
        SystemInfo.OS_NAME.startsWith( "windows" ) ) {
      // On Windows with Java 1.2 or later, the menu font and colour are set before initUI creates
      // the menus.
      UIConstants.initWindowsMenuFont();
      UIConstants.initWindowsMenuColor();
    }
    
    FontBroker.setFontMappingFile(ApplicationInfo.getPrefDir() + "FontMapping.opt");
    FontBroker.setFontModel(2);
    
	hl = new Handler();
	hl.setParameters(this, null);

	// Also reads the recognized-functions file, even when optionsInfo is null.
	readExportOptions();

	initUI();
  }

  private void initUI()
  {
    setTitle( "MathFlow SDK" ); 

	// The icon comes from the embedded imageData rather than from a file.
	setIconImage( loadImageFromData() );
	setFont( UIConstants.EDITOR_FONT );
	
	Container contentPane = getContentPane();
	contentPane.setLayout( new BorderLayout() );

	editorPanel = createEditorPanel();
	
    // The panel's content pane replaces the panel itself and is cast to StyleEditorPanel, so a
    // createEditorPanel override must return a panel whose content pane is also a
    // StyleEditorPanel, or this line throws ClassCastException.
    editorPanel = (StyleEditorPanel) editorPanel.getContentPane( this );

    editorPanel.setHost( host );

	// Pushes the values loaded from the options file into the panel before it is added to the
	// frame.
	updateEditorPanel(); 

    contentPane.add( editorPanel, "Center" );
	
	// Without buttons, the window can only be closed through the close box or the panel's eqQuit.
	if (styleConfigurationInfo.includeButtons())
	{
      JPanel buttonPanel = createButtonPanel();
      // Matches the button strip to the panel's scheme colour.
      buttonPanel.setBackground(editorPanel.myColor);
      contentPane.add( buttonPanel, "South" );
    }

    // use heavyweight popup menus
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
	
	/* create menubar and its menus */
	styleMenu = createEditorMenu();
	// The menu is created after editorPanel is final, since createEditorMenu passes it to
	// StyleEditorJMenu.
	styleMenu.initMenu(UIConstants.MENU_FONT);
	editorPanel.setEditorMenu( styleMenu );

    // Size and position come from the options file or the defaults.
    setSize( initialSize );
    setLocation( initialPosition );

	addMouseListener(new MouseAdapter() {
	/* When the mouse enters the frame, close any open toolbar submenus */
		public void mouseEntered( MouseEvent e ) 
		{
			editorPanel.hideToolbarSubMenus();
		}
	});
	
	// Focus given to the frame is forwarded to the panel.
	addFocusListener(new FocusAdapter() {
		public void focusGained( FocusEvent e )
		{
			editorPanel.renewFocus();
		}
	});

    addWindowListener( new EFWAdapter( this ) );

	addComponentListener( new EFCAdapter( this ) );

	// The close box does nothing by itself; EFWAdapter.windowClosing routes it through OK or
	// Cancel so callbackInfo, license check-in and option saving happen before dispose.
	setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
  }
  
  /**
   * The default panel routes eqQuit to the OK handler and the About box to this frame; a panel
   * returned by an override does not get that routing from here.
   */
  protected StyleEditorPanel createEditorPanel()
  {
	return new MyEditorPanel(this, hl, styleConfigurationInfo, optionsInfo);
  }
  
  /**
   * Called from initUI only after editorPanel is set, because the menu is built against it.
   */
  protected StyleEditorJMenu createEditorMenu()
  {
	return new StyleEditorJMenu( this, editorPanel );
  }

  /**
   * The double-struck differential flag goes to FontMapper through a static call rather than to
   * the panel.
   */
  private void updateEditorPanel()
  {
    editorPanel.setToolbarNameAndConfig(toolbarName, toolbarConfigFile);
	editorPanel.setZoomIndex(zoomIndex);
	editorPanel.setSpacebarBehavior(spacebarBehavior);
	editorPanel.setAutoStretchy(autoStretchy);
	editorPanel.setAutoItalics(autoItalics);
	editorPanel.setAutoFunctions(autoFunctions);
	editorPanel.setUpperGreekNormal(greekNormal);
	FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);
  }

  /**
   * The buttons call the same handlers that eqQuit and the close box use.
   */
  private JPanel createButtonPanel()
  {
    JPanel buttonPanel = new JPanel();
    JButton okButton = new FixedSizeButton( "OK" );
    JButton cancelButton = new FixedSizeButton( "Cancel" );
    	
    buttonPanel.add( okButton );
    buttonPanel.add( cancelButton );

    // register listeners for buttons
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent evt ) {
        okButtonActionPerformed();
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed( ActionEvent evt ) {
        cancelButtonActionPerformed();
      }
    });

	return buttonPanel;
  }
  
  /* 
	Shows the style editor window, or an error message if there is
	no valid license.
  */
  public void show()
  {
	// Without a license, only the error dialog is shown and the frame stays hidden.
	if (callbackInfo == NO_LICENSE)
	{
	  JOptionPane.showMessageDialog( this, errorString,
				   "Error", JOptionPane.ERROR_MESSAGE );
	  return;
	}
	
    super.show();
	
    /* bring window on top */ 
    toFront();
    
	// The panel notification, full update and focus renewal run on the first show only;
	// shouldCallNotify blocks repeats on later shows.
	if (shouldCallNotify)
	{
	  editorPanel.notifyComponentShown();
	  editorPanel.updateAll();
	  editorPanel.renewFocus();
	  shouldCallNotify = false;
	}

	// The default style is inserted on every show, and only when it is a math-variant label.
	String defaultStyle = styleConfigurationInfo.getDefaultStyle();
	if (defaultStyle != null && StylesManager.isMathVariantLabel(defaultStyle)) {
      editorPanel.insertDefaultStyle(defaultStyle);
	}
	
    /* clear undo stack */
     clearUndoStack();
    
    // Paste is disabled when there is no system clipboard or the clipboard holds nothing.
    Clipboard clipboard = editorPanel.getSystemClipboard();
    /* no clipboard available or nothing to paste */
    if (clipboard == null || clipboard.getContents( null ) == null )
    {
      editorPanel.disablePasteMenu();
    }
  }
  
  /* To close editor window */ 
  void cancelButtonActionPerformed()
  {
	// Cancel reports CANCELED whatever the equation holds, but closeEditorWindow still saves the
	// options.
	editorPanel.returnToNormalMode();
    callbackInfo = CANCELED;
	closeEditorWindow();
  }
  
  /* 
     To close editor window and save preferences; an empty equation
     is reported as canceled
  */ 
  void okButtonActionPerformed()
  {
    // An empty equation is reported as CANCELED even through OK.
    editorPanel.returnToNormalMode();
    if (editorPanel.isEquationEmpty())
      callbackInfo = CANCELED;
    else
      callbackInfo = COMPLETED;
    closeEditorWindow();
  }
  
  /**
   * Checks the license in, writes options and disposes, in that order; writing must come before
   * dispose because it reads the panel's zoom index and may show error dialogs parented to this
   * frame.
   */
  protected void closeEditorWindow()
  {
    LicenseInterface licenseChecker = licenseSource.getLicenseInstance();
	
	if ( licenseChecker != null )
	{
	  /* checkin available floating license */
	  licenseChecker.checkInLicense("StyleEditor");
	}
	writeExportOptions();
	dispose();

  }

  /**
   * Stores the flags and applies them to the panel at once, so the values saved at close match
   * what the panel uses.
   */
  public void setEditingPreferences(int spacebarBehavior, boolean autoStretchy,
								boolean autoItalics, boolean autoFunctions,
								boolean greekNormal, boolean ddDoubleStruck)
  {
	this.spacebarBehavior = spacebarBehavior;
	this.autoStretchy = autoStretchy;
	this.autoItalics = autoItalics;
	this.autoFunctions = autoFunctions;
	this.greekNormal = greekNormal;
	this.ddDoubleStruck = ddDoubleStruck;
	editorPanel.setSpacebarBehavior(spacebarBehavior);
	editorPanel.setAutoStretchy(autoStretchy);
	editorPanel.setAutoItalics(autoItalics);
	editorPanel.setAutoFunctions(autoFunctions);
	editorPanel.setUpperGreekNormal(greekNormal);
	FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);
  }
  
  /* for saving preference */
  public int getSpacebarBehavior() {return spacebarBehavior;}
  public boolean getAutoStretchy() {return autoStretchy;}
  public boolean getAutoItalics() {return autoItalics;}
  public boolean getAutoFunctions() {return autoFunctions;}
  public boolean getUpperGreekNormal() {return greekNormal;}
  public boolean getDifferentialDDoubleStruck() {return ddDoubleStruck;}

  /**
   * Acts only when the name changes or the current toolbar is "custom", and the fields change only
   * if the panel accepts the load; for example, "#standard" over "#standard" does nothing, while
   * "custom" always reloads so a new config file takes effect.
   */
  public void setToolbarPreferences(String name, String configFile)
  {
    if (!toolbarName.equals(name) || toolbarName.equals("custom"))
    {
      if (editorPanel.setToolbarNameAndConfig(name, configFile, true))
      {
        toolbarName = name;
		toolbarConfigFile = configFile;
      }
    }
  }
  public String getToolbarName() {return toolbarName;}
  public String getToolbarConfigFile() {return toolbarConfigFile;}
  /**
   * Returns the absolute path of the chosen file, or null if the dialog is cancelled; the approved
   * directory becomes the next starting directory.
   */
  public String loadToolbarConfigFile()
  {
    JFileChooser fileChooser = new JFileChooser();
	fileChooser.setCurrentDirectory(new File(toolbarDirectory));
	if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
	{
	  toolbarDirectory = fileChooser.getCurrentDirectory().getAbsolutePath();
	  return fileChooser.getSelectedFile().getAbsolutePath();
	}
	else
	{
	  return null;
	}
  }

  /**
   * Scheme colours come from the panel, so they are only available after initUI.
   */
  public Color getSchemeColor() {return editorPanel.myColor;}
  public Color getSchemeColorDark() {return editorPanel.myColorDark;}

  /* force a repaint of the equation */
  public void repaintEquation() {editorPanel.forceRepaintEquation();}

  /**
   * Passes the command ID straight to the panel.
   */
  public void processCommandID(int itemID)
  {
    editorPanel.processCommandID(itemID);
  }
  
  /* read variables from option file */
  protected void readExportOptions()
  {
	// Each key overrides its field only when present, so missing keys keep the defaults; a
	// malformed number makes Integer.parseInt throw NumberFormatException out of init.
	if (optionsInfo != null)
	{
		optionsInfo.readOptions();
		String value;
		
		if ((value = optionsInfo.getOption("bgcolor")) != null)
		  bgcolorString = value;
		if ((value = optionsInfo.getOption("fgcolor")) != null)
		  fgcolorString = value;
		if ((value = optionsInfo.getOption("toolbarname")) != null)
		  toolbarName = value;
		if ((value = optionsInfo.getOption("toolbardir")) != null)
		  toolbarDirectory = value;
		if ((value = optionsInfo.getOption("toolbarfile")) != null)
		  toolbarConfigFile = value;
		if ((value = optionsInfo.getOption("spacebar")) != null)
		  spacebarBehavior = Integer.parseInt(value);
		if ((value = optionsInfo.getOption("autostretchy")) != null)
		  autoStretchy = value.equals("true");
		if ((value = optionsInfo.getOption("autoitalics")) != null)
		  autoItalics = value.equals("true");
		if ((value = optionsInfo.getOption("autofunctions")) != null)
		  autoFunctions = value.equals("true");
		if ((value = optionsInfo.getOption("upperGreekNormal")) != null)
		  greekNormal = value.equals("true");
		if ((value = optionsInfo.getOption("ddDoubleStruck")) != null)
		  ddDoubleStruck = value.equals("true");
		if ((value = optionsInfo.getOption("zoomIndex")) != null)
		  zoomIndex = Integer.parseInt(value);
		if ((value = optionsInfo.getOption("helpExe")) != null)
		  HelpInfo.setHelpExecutable(value);
		if ((value = optionsInfo.getOption("width")) != null) 
		{ 
		  // A width below 350 is raised to 350; for example, a saved "200" opens at 350, while
		  // "800" stays 800.
		  int i = Integer.parseInt(value);
		  initialSize.width = i < 350 ? 350 : i ;
		}
		if ((value = optionsInfo.getOption("height")) != null)
		{ 
		  int i = Integer.parseInt(value);
		  // A height below 250 is raised to 250; for example, "100" becomes 250.
		  initialSize.height = i < 250 ? 250 : i ;
		}
		if ((value = optionsInfo.getOption("xpos")) != null)
		  initialPosition.x = Integer.parseInt(value);
		if ((value = optionsInfo.getOption("ypos")) != null)
		  initialPosition.y = Integer.parseInt(value);

		if ((value = optionsInfo.getOption("lastSend")) != null)
		  lastSend = value;
		if ((value = optionsInfo.getOption("sendInterval")) != null) 
		  sendInterval = value;
		// Without a saved userTime, the current epoch time in seconds is used; for example,
		// 1700000000000 ms gives 1700000000.
		if ((value = optionsInfo.getOption("userTime")) != null) 
			userTime = new Long(Long.parseLong(value));
		else
			userTime = new Long(Calendar.getInstance().getTimeInMillis()/1000);
	}
	/* get any modified equation commands */
	FunctionsRecognizedDialog.readFunctionsFromFile();
  }

  /* write to option file */
  protected void writeExportOptions()
  {
	/* save data to option file */
	if ( optionsInfo != null)
	{
		optionsInfo.setOption("bgcolor", bgcolorString);
		optionsInfo.setOption("fgcolor", fgcolorString);
		optionsInfo.setOption("toolbarname", toolbarName);
		optionsInfo.setOption("toolbardir", toolbarDirectory);
		optionsInfo.setOption("toolbarfile", toolbarConfigFile);
		optionsInfo.setOption("spacebar", "" + spacebarBehavior);
		optionsInfo.setOption("autostretchy", "" + autoStretchy);
		optionsInfo.setOption("autoitalics", "" + autoItalics);
		optionsInfo.setOption("autofunctions", "" + autoFunctions);
		optionsInfo.setOption("upperGreekNormal", "" + greekNormal);
		optionsInfo.setOption("ddDoubleStruck", "" + ddDoubleStruck);
		// Saves the panel's live zoom index, so zoom changes made in the editor persist.
		optionsInfo.setOption("zoomIndex", "" + editorPanel.getZoomIndex());
		optionsInfo.setOption("helpExe", HelpInfo.getHelpExecutable());
		optionsInfo.setOption("width", "" + initialSize.width);
		optionsInfo.setOption("height", "" + initialSize.height );
		optionsInfo.setOption("xpos", "" + initialPosition.x);
		optionsInfo.setOption("ypos", "" + initialPosition.y);

		if (lastSend != null)
			optionsInfo.setOption("lastSend", lastSend);
		else
		{
			// A missing lastSend is filled with the current date as yyyy-MM-dd.
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
			optionsInfo.setOption("lastSend",formatter.format(Calendar.getInstance().getTime()));
		}
		if (sendInterval != null)	
			optionsInfo.setOption("sendInterval", sendInterval);
		else
			optionsInfo.setOption("sendInterval", "30");
		if (userTime != null)
			optionsInfo.setOption("userTime", userTime.toString());
		else
			optionsInfo.setOption("userTime", new Long(Calendar.getInstance().getTimeInMillis()/1000).toString());

		// writeOptions reporting false produces an error dialog naming the options file.
		if (! optionsInfo.writeOptions())
		JOptionPane.showMessageDialog( this, "Can't save preference file: " +
					optionsInfo.getFile(),
					 "Error", JOptionPane.ERROR_MESSAGE );
	}
	
	/* save any modified equation commands */
    if ( ! FunctionsRecognizedDialog.writeFunctions(this) )
      JOptionPane.showMessageDialog( this, "Can't save functions file: " 
			+ FunctionsRecognizedDialog.getFunctionsFilePath(),
        "Error", JOptionPane.ERROR_MESSAGE );
  }
    
  /*---------------------------EXTERNAL METHODS---------------------------*/
    
  public Image getEquationImage(int imageType, int
                  imageResolution, String transparentColor, 
				String specifiedFontName, String specifiedFontStyle, 
				String specifiedPointSize, int
                  defaultFontName,
				  int defaultFontStyle, int defaultPointSize, 
				  int mathVariantLabel)
  {
	// Returns null without a license; otherwise every argument goes to the panel unchanged.
	if (callbackInfo == NO_LICENSE)
	{
	  return null;
	}
	
	return editorPanel.getEquationImage(imageType, imageResolution,
					transparentColor, 
					specifiedFontName, specifiedFontStyle, 
					specifiedPointSize,
                    defaultFontName, 
					defaultFontStyle, defaultPointSize,
					mathVariantLabel);
  }

  /**
  ** @return an empty string if there is no valid license.
  */
  public String getFormattedMathML(int limitLineBreak, int
                  getError, int
                  superfluousLabel, String mathML, int indent)
  {
	if (callbackInfo == NO_LICENSE)
	  return "";
	
	// Only a superfluousLabel of 1 becomes true; 0, 2 or any other value becomes false.
	return editorPanel.getFormattedMathML(limitLineBreak, getError,
						(superfluousLabel == 1), mathML, indent);
  }

  public void setMathML(String mathMLString)
  {
	// Without a license, the call is ignored and the equation is left unchanged.
	if (callbackInfo == NO_LICENSE)
	  return;
	
	editorPanel.setMathML(mathMLString);
  }

  /**
  ** CANCELED (0) if closed by "Cancel" or with an empty equation,
  ** COMPLETED (1) if closed by "OK", NO_LICENSE (2) if there is no
  ** valid license, -1 while the editor is open.
  */
  public int getCallbackInfo()
  {
    // Reads as -1 while the editor is open with a valid license.
    return callbackInfo;
  }

  /**
   * Converts the screen DPI to the internal DPI with BoxUtilities before asking the panel; no
   * license check is made here.
   */
  public int getPreferredWidthAt(int screenDPI)
  {
	return editorPanel.getPreferredWidth(
	  BoxUtilities.screenToInternalDPI(screenDPI));
  }

  public int getPreferredHeightAt(int screenDPI)
	{
	  return editorPanel.getPreferredHeight(
		BoxUtilities.screenToInternalDPI(screenDPI));
	}
  
  /**
  ** @return the ascent of the equation at the specified screen dpi, in
  ** screen pixels.
  ** 
  */
  public int getPreferredAscentAt(int screenDPI)
	{
	  return editorPanel.getPreferredAscent(
		BoxUtilities.screenToInternalDPI(screenDPI));
	}

  /**
   * Returns the string as read from the options file, or "#ffffff" by default; it is not validated
   * as a colour.
   */
  public String getBackgroundColor()
  {
    return bgcolorString;
  }

  public String getForegroundColor()
  {
    return fgcolorString;
  }

  /**
   * Returns the stored Dimension object itself, which EFCAdapter replaces on each resize.
   */
  public Dimension getInitialSize()
  {
    return initialSize;
  }

  /**
   * Does not resize the window, since setSize was already called in initUI; it only changes what
   * is saved at close, unless a later resize overwrites it.
   */
  public void setInitialSize(Dimension size)
  {
    initialSize = size;
  }

  public Point getInitialPosition()
  {
    return initialPosition;
  }

  /**
   * Does not move the window; it only changes the position saved at close, unless a later move
   * overwrites it.
   */
  public void setInitialPosition(Point position)
  {
    initialPosition = position;
  }

  
  /* To clear undo stack */
  protected void clearUndoStack()
  {
    // The null check allows this to be called before initUI has created the panel.
    if (editorPanel != null)
	{
      editorPanel.eqClearUndoInfo();
      editorPanel.disableUndoMenu();
	}
  }

  /**
   * The About box is built once and reused, then centred on each call; for example, a frame at x
   * 10 with width 700 and a box 300 wide gives x = 10 + (700 - 300) / 2 = 210.
   */
  protected void showAboutBox() {
    if (aboutBox == null) {
      aboutBox = new StyleEditorAboutBox(this);
    }
    
    // center aboutBox over frame
    Rectangle ar=getBounds();
    Rectangle br=aboutBox.getBounds();
    aboutBox.setLocation(
      ar.x+(ar.width-br.width)/2,
      ar.y+(ar.height-br.height)/2);

    aboutBox.show();
  }

  /**
   * MediaTracker waits until the decoded image has loaded, so setIconImage receives a finished
   * image; if the wait is interrupted, the image is returned as it is.
   */
  private Image loadImageFromData()
  {
	GIFData data = new GIFData();
	data.setInts(imageData, numBytes);
	Image im = data.getImage();
	try
	{
	   /* associating image with a window, try to cause im to load */
	   MediaTracker mt = new MediaTracker(this);
	   mt.addImage(im, 0);
	   mt.waitForID(0);
	}
	catch (InterruptedException e)
	{
	}
	return im;
  }
	
  private void versionCheck()
	{
		VersionCheck.setDS_Product("MATHFLOWSDK");
		VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
		VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0, 3));
		VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
		VersionCheck.setDS_UserTime(userTime.toString());
		VersionCheck.setLastSend(lastSend);
		VersionCheck.setSendInterval(sendInterval);
		String newLastSend = VersionCheck.versionCheck(lastSend, sendInterval);
		if (newLastSend != null)
			lastSend = newLastSend;
	}

  /* routes eqQuit and the protected showAboutBox method 
     to the frame
  */
  private static class MyEditorPanel
  extends StyleEditorPanel {
    private final StyleEditorFrame  frame;
    MyEditorPanel( StyleEditorFrame frame, Handler hl,
                   StyleConfigurationInfo styleConfigurationInfo,
                   OptionsInfo optionsInfo )
    {
      super( hl, styleConfigurationInfo, optionsInfo );
      this.frame = frame;
    }

    /**
     * Closing from inside the panel behaves like OK, so an empty equation still reports CANCELED.
     */
    public void eqQuit() {
      frame.okButtonActionPerformed();
    }
    /**
     * Lets the panel open the frame's lazily created, centred About box.
     */
    protected void showAboutBox() { frame.showAboutBox(); }
  } // MyEditorPanel

  private static class EFWAdapter
    extends WindowAdapter {
    private final StyleEditorFrame frame;

    private EFWAdapter( StyleEditorFrame frame ) {
      this.frame = frame;
    }

    /**
     * treatWindowClosingAsOK picks whether the close box reports through the OK or the Cancel
     * handler.
     */
    public void windowClosing( WindowEvent evt ) {
      if ( frame.styleConfigurationInfo.treatWindowClosingAsOK() )
      {
        frame.okButtonActionPerformed();
      }
      else
      {
        frame.cancelButtonActionPerformed();
      }
    }

    /**
     * Returns keyboard focus to the panel each time the window is activated.
     */
    public void windowActivated( WindowEvent evt) {
      frame.editorPanel.renewFocus();
    }
  } // EFWAdapter
  
  private static class EFCAdapter
    extends ComponentAdapter {
    private final StyleEditorFrame frame;

    private EFCAdapter( StyleEditorFrame frame ) {
      this.frame = frame;
    }

    /**
     * Records the new size for saving at close; the repaint is skipped while the panel is hidden.
     */
    public void componentResized( ComponentEvent evt ) {
      frame.initialSize = frame.getSize();
      if (frame.editorPanel.isVisible())
        frame.editorPanel.repaintAll();
    }

	public void componentMoved( ComponentEvent evt )
	{
		// Records the new position for saving at close, and hides open toolbar submenus so they do
		// not stay behind at the old location.
		frame.initialPosition = frame.getLocation();
	/* hide toolbar submenus if visible */
		if (frame.editorPanel.isVisible())
			frame.editorPanel.hideToolbarSubMenus();
	}	
  } // EFCAdapter
}
