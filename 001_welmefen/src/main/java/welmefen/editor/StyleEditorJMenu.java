/*
 * Builds the editor's menu bar, attaches it to the frame, dialog or applet that owns it, and turns
 * each menu selection into a call on the shared StyleEditorPanel. initMenu must run first. It
 * fills the File, Edit, Insert, Properties, Preferences and Help menus and stores in the int
 * position fields the index each item landed at, so that the enable/disable methods,
 * updateProperties and update can later reach items by index. No item sets its own action command,
 * so Swing reports each item's label text. actionPerformed matches that text by prefix or equality
 * to pick a panel call, most of them processCommandID with a fixed number. The panel also supplies
 * the configuration that decides whether Preferences appears.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import welmefen.app.StyleConfigurationInfo;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.UIConstants;
import welmefen.schema.MAction;
import welmefen.schema.MEnclose;
import welmefen.schema.MO;
import welmefen.schema.MSpace;
import welmefen.util.DSIProductInfo;
import welmefen.util.VersionInfo;

/*********************************************************************
 * <b>This class provides the Menu items required by the 
 * <code>StyleEditorPanel</code>.</b> It is also responsible for handling
 * all of the Menu events.
 *********************************************************************/
public class StyleEditorJMenu 
implements  ActionListener, CommandIDConstants, EditorMenuInterface {
    
    // ---- member variables ----
    protected Container             menuOwner;
    /**
     * Receives every command dispatched by actionPerformed and supplies configInfo to the
     * constructors. It must be non-null, because each constructor dereferences it at once.
     */
    protected StyleEditorPanel       editorPanel;
    
    // keep track of positions
    protected int UNDO_MENU, 
    CHARS_MENU, GROUP_MENU, UNGROUP_MENU,
    CUT_MENU, COPY_MENU, PASTE_MENU,
    LAYOUTS_MENU, SCRIPTS_MENU, SPACE_LIKE_MENU,
    MROW_MENU,MFRAC_MENU,MSQRT_MENU,MROOT_MENU,
    MSUB_MENU,MSUP_MENU,MSUBSUP_MENU,MMULTI_MENU,
    MUNDER_MENU,MOVER_MENU,MUNDEROVER_MENU,MTABLE_MENU, 
    SYMBOL_MENU, MSTYLE_MENU, MTEXT_MENU, PAREN_MENU, MENCLOSE_MENU, 
    MPHANTOM_MENU, MSPACE_MENU, ACTION_MENU,
    FONT_PROP_MENU, OP_PROP_MENU, LAYOUT_PROP_MENU, TABLE_PROP_MENU, 
    MSPACE_PROP_MENU, ACTION_PROP_MENU, COMMON_ATTR_MENU, MENCLOSE_ATTR_MENU;   
    
    /**
     * Single bar shared by initMenu, which hands it to the owner, and by disableAllMenus and
     * enableAllMenus. Those two walk only the menus actually added to it, so a Preferences menu
     * left off the bar is never touched by them.
     */
    protected JMenuBar menubar = new JMenuBar();
    
    /**
     * The top-level menus exist from construction, so the position fields and enable methods
     * always have a menu object to index, but each stays empty until initMenu fills it.
     */
    protected JMenu fileMenu        = new JMenu( "File"         );
    protected JMenu editMenu        = new JMenu( "Edit"         );
    protected JMenu insertMenu      = new JMenu( "Insert"       );
    protected JMenu propertiesMenu  = new JMenu( "Properties"   );
    protected JMenu preferencesMenu = new JMenu( "Preferences"  );
    protected JMenu helpMenu        = new JMenu( "Help"         );
    
    /**
     * Taken from the panel at construction. makePreferenceMenu reads it to decide whether the
     * General Editing entry is created at all.
     */
    private StyleConfigurationInfo configInfo;
    
    /** StyleEditorJMenu constructor.
     * @param owner JFrame that holds this menu
     * @param editorPanel Instance of the StyleEditorPanel
     */
    public StyleEditorJMenu( JFrame owner, StyleEditorPanel editorPanel) {
        // The owner is kept as a plain Container because Container has no setJMenuBar; initMenu
        // checks the concrete type again before attaching the bar.
        this.menuOwner      = owner;
        this.editorPanel    = editorPanel;
        this.configInfo     = this.editorPanel.getStyleConfigInfo();
    }
    /** StyleEditorJMenu constructor.
     * @param owner JDialog that holds this menu
     * @param editorPanel Instance of the StyleEditorPanel
     */
    public StyleEditorJMenu( JDialog owner, StyleEditorPanel editorPanel) {
        // Same setup as the frame constructor. The owner type only matters for the setJMenuBar
        // dispatch in initMenu.
        this.menuOwner      = owner;
        this.editorPanel    = editorPanel;
        this.configInfo     = this.editorPanel.getStyleConfigInfo();
    }
    /** StyleEditorJMenu constructor.
     * @param owner JApplet that holds this menu
     * @param editorPanel Instance of the StyleEditorPanel
     */
    public StyleEditorJMenu( JApplet owner, StyleEditorPanel editorPanel ) {
        // An applet owner gets the bar through JApplet.setJMenuBar when initMenu runs.
        this.menuOwner      = owner;
        this.editorPanel    = editorPanel;
        this.configInfo     = this.editorPanel.getStyleConfigInfo();
    }
    
    // ---- Methods ----
    /** Create the different Menu's and their entries.
     * @param font Font used for the menu's
     */
    public void initMenu( Font font ) {
        // add 'menubar' as the main Menubar to the menubar owner
        if ( menuOwner instanceof JFrame )
            ((JFrame)menuOwner).setJMenuBar( menubar );
        else if ( menuOwner instanceof JDialog )
            ((JDialog)menuOwner).setJMenuBar( menubar );
        else if ( menuOwner instanceof JApplet )
            ((JApplet)menuOwner).setJMenuBar( menubar );
        
        // The bar, each top menu, each popup and each item share
        // UIConstants.MAIN_PANEL_BACKGROUND, so the menus match the main panel.
        // setBorderPainted(false) stops the bar from drawing its border.
        menubar.setBackground( UIConstants.MAIN_PANEL_BACKGROUND );
        menubar.setFont( font );
        menubar.setBorderPainted( false );
        
        // ---- File menu ----
        //
        if ( makeFileMenu( font )) {
            // makeFileMenu returns true on its only path, so File always becomes the first menu on
            // the bar.
            fileMenu.setMnemonic( (int)'F' );
            menubar.add( fileMenu );
        }
        
        // ---- Edit menu ----
        //
        makeEditMenu( font );
        // Menus join the bar in call order. That order fixes their left-to-right position and the
        // indices walked by disableAllMenus.
        editMenu.setMnemonic( (int)'E' );
        menubar.add( editMenu );
        
        
        // ---- Insert menu ----
        //
        makeInsertMenu( font );
        // makeInsertMenu also assigns the Insert position fields that update relies on, so update
        // must not run before this step.
        insertMenu.setMnemonic( (int)'I' );
        menubar.add( insertMenu );
        
        // ---- Properties ----
        //
        makePropertyMenu( font );
        propertiesMenu.setMnemonic( (int)'P' );
        // Properties is added with all its items enabled. Their state only changes once
        // disableProperties or updateProperties is called.
        menubar.add( propertiesMenu );
        
        // ---- Preferences ----
        //
        makePreferenceMenu( font );
        // 'R' is used here because 'P' is already the Properties mnemonic.
        preferencesMenu.setMnemonic( (int)'R' );
        // only show the Preferences menu if it has entries
        if (preferencesMenu.getItemCount() > 0)     
            menubar.add( preferencesMenu );
        
        // ---- Help ----
        //
        makeHelpMenu( font );
        // Help is always added last. When Preferences is left off, Help sits directly after
        // Properties.
        helpMenu.setMnemonic( (int)'H' );
        menubar.add( helpMenu );
        
    }
    
    /** Create the File menu.
     * @param font Font used for the menu's
     * @return boolean value True if the menu has been created
     */
    protected boolean makeFileMenu( Font font ) {
        
        // Becomes true once Exit is added, and the caller uses it to decide whether File goes on
        // the bar.
        boolean createFileMenu = false;
        JMenuItem jmi;
        
        // setupTopMenu styles only the menu header and its popup. The items are styled later by
        // setupSubMenu, once they exist.
        setupTopMenu( fileMenu, font );
        
        // Ctrl+N here and Ctrl+Q on Exit must stay distinct from the Insert accelerators, which
        // use Ctrl+Shift+Q for Square Root.
        jmi = new JMenuItem( "New" );
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_N, Event.CTRL_MASK));
        jmi.setMnemonic( KeyEvent.VK_N );
        fileMenu.add( jmi );
        
        // A separator counts in getItemCount, and JMenu.getItem returns null for it. This is why
        // setupSubMenu and getNamedMenuItem check each entry for null.
        fileMenu.addSeparator();
        
        jmi = new JMenuItem( "Exit" );
        jmi.setMnemonic( KeyEvent.VK_X );
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Q, Event.CTRL_MASK));
        fileMenu.add( jmi );
        createFileMenu = true;
        
        // Passing getItemCount covers every entry, separator included. The listener is attached
        // only here, after all items exist.
        setupSubMenu( fileMenu, font, fileMenu.getItemCount());
        
        return createFileMenu;
    }
    
    /** Create the Edit menu.
     * @param font Font used for the menu's
     */
    protected void makeEditMenu( Font font ) {
        // set up the top level Menu 'Edit'
        setupTopMenu( editMenu, font );
        
        JMenuItem   jmi;
        
        jmi = new JMenuItem( "Undo" );
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Z, Event.CTRL_MASK));
        jmi.setMnemonic( KeyEvent.VK_U );
        editMenu.add( jmi );
        // Position fields store the index an item received when it was added, counted with
        // separators: Undo 0, separator 1, Characters 2, separator 3, Cut 4, Copy 5, Paste 6.
        // Inserting an entry above any of these shifts every later index, so each field must still
        // be assigned right after its own add.
        UNDO_MENU = editMenu.getItemCount()-1;
        
        editMenu.addSeparator();
        
        // Simple and smart group & ungroup of characters
        JMenu charsMenu = new JMenu( "Characters" );
        charsMenu.setMnemonic( KeyEvent.VK_H );
        
        jmi = new JMenuItem( "Group" );
        charsMenu.add( jmi );
        // GROUP_MENU and UNGROUP_MENU are indices inside charsMenu, not editMenu. The chars enable
        // methods first fetch charsMenu through CHARS_MENU and then index into it.
        GROUP_MENU = charsMenu.getItemCount()-1;
        jmi.setMnemonic( KeyEvent.VK_G );
        // Ctrl+} groups and Ctrl+{ ungroups. Setting the mnemonic and accelerator after the add
        // still works, because the menu holds this same item object.
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_BRACERIGHT, Event.CTRL_MASK));
        
        jmi = new JMenuItem( "Ungroup" );
        charsMenu.add( jmi );
        UNGROUP_MENU = charsMenu.getItemCount()-1;
        jmi.setMnemonic( KeyEvent.VK_U );
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_BRACELEFT, Event.CTRL_MASK));
        
        // The submenu's own items get font, background and listener before it joins editMenu. The
        // later setupSubMenu on editMenu then treats charsMenu itself as one more JMenuItem.
        setupSubMenu( charsMenu, font, charsMenu.getItemCount());
        editMenu.add( charsMenu );
        // Read right after the add, so it equals charsMenu's index, 2 in the layout above. The
        // chars methods cast this entry back to JMenu, so this slot must keep holding charsMenu.
        CHARS_MENU = editMenu.getItemCount()-1;
        // end of characters menu
        
        editMenu.addSeparator();
        
        jmi = new JMenuItem( "Cut" );
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X, Event.CTRL_MASK));
        jmi.setMnemonic( KeyEvent.VK_T );
        editMenu.add( jmi );
        CUT_MENU = editMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "Copy" );
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, Event.CTRL_MASK));
        jmi.setMnemonic( KeyEvent.VK_C );
        editMenu.add( jmi );
        COPY_MENU = editMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "Paste" );
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, Event.CTRL_MASK));
        jmi.setMnemonic( KeyEvent.VK_P );
        editMenu.add( jmi );
        PASTE_MENU = editMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "Select All" );
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_A, Event.CTRL_MASK));
        jmi.setMnemonic( KeyEvent.VK_A );
        editMenu.add( jmi );
        
        editMenu.addSeparator();
        
        jmi = new JMenuItem( "Show System Clipboard" );
        jmi.setMnemonic( KeyEvent.VK_S );
        editMenu.add( jmi );
        
        // These run after the indices are assigned, so Undo, Cut and Copy start disabled. Paste,
        // Select All and the Characters entries start enabled.
        disableUndoMenu();
        disableCutMenu();
        disableCopyMenu();
        
        setupSubMenu( editMenu, font, editMenu.getItemCount());
    }
    
    /** Create the Insert menu.
     * @param font Font used for the menu's
     */
    protected void makeInsertMenu( Font font ) {
        // set up the top level Menu 'Insert'
        setupTopMenu( insertMenu, font );
        
        JMenu subMenu; // submenu
        JMenuItem jmi; // menu item
        
        // Layouts
        //
        subMenu = new JMenu( "Layouts" );
        subMenu.setMnemonic( KeyEvent.VK_L );
        
        jmi = new JMenuItem( "Fraction" );
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_F, Event.CTRL_MASK));
        jmi.setMnemonic( KeyEvent.VK_F );
        subMenu.add( jmi );
        // Layouts indices are Fraction 0, Square Root 1, Radical 2, Style Change 3, Text 4,
        // Expression Group 5, Parenthesized Expression 6 and Borders and Strikethroughs 7. update
        // reaches them through LAYOUTS_MENU.
        MFRAC_MENU = subMenu.getItemCount()-1;

        jmi = new JMenuItem( "Square Root" );
        // Adding Event.CTRL_MASK (2) and InputEvent.SHIFT_MASK (1) gives 3, the same as OR-ing
        // them, because the two masks occupy separate bits.
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Q, Event.CTRL_MASK+InputEvent.SHIFT_MASK ));
        jmi.setMnemonic( KeyEvent.VK_Q );
        subMenu.add( jmi );
        MSQRT_MENU = subMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "Radical" );
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_R, Event.CTRL_MASK+InputEvent.SHIFT_MASK ));
        jmi.setMnemonic( KeyEvent.VK_R );
        subMenu.add( jmi );
        MROOT_MENU = subMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "Style Change" );
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_Y, Event.CTRL_MASK ));
        jmi.setMnemonic( KeyEvent.VK_Y );
        subMenu.add( jmi );
        MSTYLE_MENU = subMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "Text" );
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_T, Event.CTRL_MASK ));
        jmi.setMnemonic( KeyEvent.VK_T );
        subMenu.add( jmi );
        MTEXT_MENU = subMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "Expression Group" );
        // Plain and Shift forms of one letter belong to different items. Ctrl+R is Expression
        // Group while Ctrl+Shift+R is Radical, and Ctrl+P is Superscript while Ctrl+Shift+P is
        // Parenthesized Expression, so reassigning either half needs the other checked.
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_R, Event.CTRL_MASK ));
        jmi.setMnemonic( KeyEvent.VK_E );
        subMenu.add( jmi );
        MROW_MENU = subMenu.getItemCount()-1;        
        
        jmi = new JMenuItem( "Parenthesized Expression" );
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_P, Event.CTRL_MASK+InputEvent.SHIFT_MASK ));
        jmi.setMnemonic( KeyEvent.VK_P );
        subMenu.add( jmi );
        PAREN_MENU = subMenu.getItemCount()-1;
     
        jmi = new JMenuItem( "Borders and Strikethroughs..." );
        // The accelerator depends on DSIProductInfo.isACSFeaturesEnabled(): Ctrl+Shift+M when it
        // returns true, plain Ctrl+M otherwise. Subscript applies the same switch to the letter B.
        if ( DSIProductInfo.isACSFeaturesEnabled())
            jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_M, Event.CTRL_MASK+InputEvent.SHIFT_MASK ));
        else jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_M, Event.CTRL_MASK));
        jmi.setMnemonic( KeyEvent.VK_B );
        subMenu.add( jmi );
        MENCLOSE_MENU = subMenu.getItemCount()-1;
        
        setupSubMenu( subMenu, font, subMenu.getItemCount());
        insertMenu.add( subMenu );
        // Insert-level indices are Layouts 0, Space-like 1, Scripts 2, Symbol 3, Table 4,
        // separator 5 and Actions 6. update casts the entries at LAYOUTS_MENU, SPACE_LIKE_MENU and
        // SCRIPTS_MENU back to JMenu.
        LAYOUTS_MENU = insertMenu.getItemCount()-1;
        
        // Space-like items
        //
        subMenu = new JMenu( "Space-like" );
        subMenu.setMnemonic( KeyEvent.VK_S );
        
        // The label "MSpace..." starts with "MSpace", as "MSpace Properties..." does.
        // actionPerformed therefore tests the Properties label first.
        jmi = new JMenuItem( "MSpace..." );
        jmi.setMnemonic( KeyEvent.VK_S );
        subMenu.add( jmi );
        // MSPACE_MENU is 0 and MPHANTOM_MENU is 1 inside Space-like.
        MSPACE_MENU = subMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "MPhantom" );
        jmi.setMnemonic( KeyEvent.VK_P );
        subMenu.add( jmi );
        MPHANTOM_MENU = subMenu.getItemCount()-1;
        
        setupSubMenu( subMenu, font, subMenu.getItemCount());
        insertMenu.add( subMenu );
        SPACE_LIKE_MENU = insertMenu.getItemCount()-1;
        
        // Scripts
        //
        subMenu = new JMenu( "Scripts" );
        subMenu.setMnemonic( KeyEvent.VK_C );
        
        jmi = new JMenuItem( "Subscript" );
        if ( DSIProductInfo.isACSFeaturesEnabled())
            jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_B, Event.CTRL_MASK+InputEvent.SHIFT_MASK ));
        else jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_B, Event.CTRL_MASK));
        jmi.setMnemonic( KeyEvent.VK_B );
        subMenu.add( jmi );
        // Scripts indices run from Subscript 0 to Under- and Overscript 6, in the order added.
        MSUB_MENU = subMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "Superscript" );
        jmi.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_P, Event.CTRL_MASK));
        jmi.setMnemonic( KeyEvent.VK_P );
        subMenu.add( jmi );
        MSUP_MENU = subMenu.getItemCount()-1;
        
        // "Sub- and Superscript" does not start with "Subscript" or "Superscript", so the prefix
        // tests in actionPerformed keep the three apart.
        jmi = new JMenuItem( "Sub- and Superscript" );
        jmi.setMnemonic( KeyEvent.VK_A );
        subMenu.add( jmi );
        MSUBSUP_MENU = subMenu.getItemCount()-1;

        jmi = new JMenuItem( "Multiscripts..." );
        jmi.setMnemonic( KeyEvent.VK_M );
        subMenu.add( jmi );
        MMULTI_MENU = subMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "Underscript" );
        jmi.setMnemonic( KeyEvent.VK_U );
        subMenu.add( jmi );
        MUNDER_MENU = subMenu.getItemCount()-1;
        
        
        jmi = new JMenuItem( "Overscript" );
        jmi.setMnemonic( KeyEvent.VK_O );
        subMenu.add( jmi );
        MOVER_MENU = subMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "Under- and Overscript" );
        jmi.setMnemonic( KeyEvent.VK_D );
        subMenu.add( jmi );
        MUNDEROVER_MENU = subMenu.getItemCount()-1;

        setupSubMenu( subMenu, font, subMenu.getItemCount());
        insertMenu.add( subMenu );
        SCRIPTS_MENU = insertMenu.getItemCount()-1;

        jmi = new JMenuItem( "Symbol..." );
        jmi.setMnemonic( KeyEvent.VK_Y );
        insertMenu.add( jmi );
        SYMBOL_MENU = insertMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "Table..." );
        jmi.setMnemonic( KeyEvent.VK_B );
        insertMenu.add( jmi );
        // MTABLE_MENU indexes insertMenu directly, so update toggles Table without fetching a
        // submenu.
        MTABLE_MENU = insertMenu.getItemCount()-1;
        
        insertMenu.addSeparator();
        
        subMenu = new JMenu( "Actions" );
        subMenu.setMnemonic( KeyEvent.VK_A );
        ACTION_MENU = insertMenu.getItemCount()-1;
        // No position field records the Actions items. They are reached only by label in
        // actionPerformed.
        jmi = new JMenuItem( "Toggle..." );
        jmi.setMnemonic( KeyEvent.VK_T );
        subMenu.add( jmi );
        jmi = new JMenuItem( "Statusline..." );
        jmi.setMnemonic( KeyEvent.VK_S );
        subMenu.add( jmi );
        jmi = new JMenuItem( "Highlight..." );
        jmi.setMnemonic( KeyEvent.VK_H );
        subMenu.add( jmi );
        jmi = new JMenuItem( "Link..." );
        jmi.setMnemonic( KeyEvent.VK_L );
        subMenu.add( jmi );
        // This separator sits at index 4 of Actions, between Link and Mouseover.
        subMenu.addSeparator();
        jmi = new JMenuItem( "Mouseover..." );
        jmi.setMnemonic( KeyEvent.VK_M );
        subMenu.add( jmi );
        jmi = new JMenuItem( "Nested Actions..." );
        jmi.setMnemonic( KeyEvent.VK_N );
        subMenu.add( jmi );
        
        // Actions gets its listener here, before insertMenu's own setupSubMenu, which then handles
        // only the insertMenu-level entries.
        setupSubMenu( subMenu, font, subMenu.getItemCount());
        insertMenu.add( subMenu );
        
        setupSubMenu( insertMenu, font, insertMenu.getItemCount());
    }
    
    /** Create the Properties menu.
     * @param font Font used for the menu's
     */
    protected void makePropertyMenu( Font font ) {
        // set up the top level Menu 'Properties'
        setupTopMenu( propertiesMenu, font );
        
        JMenuItem jmi;
        
        jmi = new JMenuItem( "Font Properties..." );
        jmi.setMnemonic( KeyEvent.VK_F );
        propertiesMenu.add( jmi );
        // Properties has no separator, so index equals position: Font 0, Operator 1, Layout 2,
        // Table 3, MSpace 4, Action 5, Common 6, Border 7.
        FONT_PROP_MENU = propertiesMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "Operator Properties..." );
        jmi.setMnemonic( KeyEvent.VK_O );
        propertiesMenu.add( jmi );
        OP_PROP_MENU = propertiesMenu.getItemCount()-1;

        jmi = new JMenuItem( "Layout Properties..." );
        jmi.setMnemonic( KeyEvent.VK_L );
        propertiesMenu.add( jmi );
        LAYOUT_PROP_MENU = propertiesMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "Table Properties..." );
        jmi.setMnemonic( KeyEvent.VK_T );
        propertiesMenu.add( jmi );
        TABLE_PROP_MENU = propertiesMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "MSpace Properties..." );
        jmi.setMnemonic( KeyEvent.VK_M );
        propertiesMenu.add( jmi );
        // updateProperties reaches this entry by the literal index 4 instead of MSPACE_PROP_MENU.
        // Reordering these items must therefore update that literal as well.
        MSPACE_PROP_MENU = propertiesMenu.getItemCount()-1;

        jmi = new JMenuItem( "Action Properties..." );
        jmi.setMnemonic( KeyEvent.VK_A );
        propertiesMenu.add( jmi );
        ACTION_PROP_MENU = propertiesMenu.getItemCount()-1;
        
        jmi = new JMenuItem( "Common Attributes..." );
        jmi.setMnemonic( KeyEvent.VK_C );
        propertiesMenu.add( jmi );
        COMMON_ATTR_MENU = propertiesMenu.getItemCount()-1;

        jmi = new JMenuItem( "Border and Strikethrough Properties..." );
        jmi.setMnemonic( KeyEvent.VK_B );
        propertiesMenu.add( jmi );
        MENCLOSE_ATTR_MENU = propertiesMenu.getItemCount()-1;
        
        setupSubMenu( propertiesMenu, font, propertiesMenu.getItemCount());
    }
    
    /** Create the Preferences menu.
     * @param font Font used for the menu's
     */
    protected void makePreferenceMenu( Font font ) {
        // set up the top level Menu 'Preferences'
        setupTopMenu( preferencesMenu, font );
        JMenuItem jmi;
        // When includeGeneralPref returns false, the menu stays empty and initMenu leaves it off
        // the bar.
        if (configInfo.includeGeneralPref()) {
            jmi = new JMenuItem( "General Editing..." );
            jmi.setMnemonic( KeyEvent.VK_G );                
            preferencesMenu.add( jmi );
        }
        // With zero items, the loop in setupSubMenu does nothing.
        setupSubMenu( preferencesMenu, font, preferencesMenu.getItemCount());
    }
    
    /** Create the Help menu.
     * @param font Font used for the menu's
     */
    protected void makeHelpMenu( Font font ) {
        // set up the top level Menu 'Help'
        setupTopMenu( helpMenu, font );
            
        JMenuItem jmi;

        // The label is built from VersionInfo.getProduct(), so its start varies. actionPerformed
        // matches it by its " Editor Help" ending, and matches the About label by its fixed
        // "About" start.
        jmi = new JMenuItem( (VersionInfo.getProduct() + " Editor Help" ));
        jmi.setMnemonic( KeyEvent.VK_E );
        helpMenu.add( jmi );
        helpMenu.addSeparator();

        jmi = new JMenuItem( ("About " + VersionInfo.getProduct() + " Editor" ));
        jmi.setMnemonic( KeyEvent.VK_A );
        helpMenu.add( jmi );

        setupSubMenu( helpMenu, font, helpMenu.getItemCount());
    }
    
    // ---- Menu-specific enabling/disabling routines
    //
    /** Disable the Paste menu.
     */
    public void disablePasteMenu() { 
        // Indexes with PASTE_MENU as set by makeEditMenu, so initMenu must have run before any
        // enable or disable call in this group.
        editMenu.getItem(PASTE_MENU).setEnabled(false);
    }
    
    /** Enable the Paste menu.
     */
    public void enablePasteMenu() { 
        editMenu.getItem(PASTE_MENU).setEnabled(true);
    }
    
    /** Disable the Undo menu.
     */
    public void disableUndoMenu() { 
        editMenu.getItem(UNDO_MENU).setEnabled(false);
    }
    
    /** Enable the Undo menu.
     */
    public void enableUndoMenu() { 
        // This toggles the same Undo entry that makeEditMenu disables on creation.
        editMenu.getItem(UNDO_MENU).setEnabled(true);
    }
    
    /** Disable the Cut menu.
     */
    public void disableCutMenu() { 
        editMenu.getItem(CUT_MENU).setEnabled(false);
    }
    
    /** Enable the Cut menu.
     */
    public void enableCutMenu() { 
        editMenu.getItem(CUT_MENU).setEnabled(true);
    }
    
    /** Disable the Copy menu.
     */
    public void disableCopyMenu() {
        editMenu.getItem(COPY_MENU).setEnabled(false);
    }
    
    /** Enable the Copy menu.
     */
    public void enableCopyMenu() {
        editMenu.getItem(COPY_MENU).setEnabled(true);
    }
    
    /** Disable the Group Characters menu.
     */
    public void disableCharsGroupMenu() {
        // The cast holds because CHARS_MENU points at the charsMenu entry, which getItem returns
        // typed as JMenuItem.
        JMenu charsMenu = (JMenu)editMenu.getItem( CHARS_MENU );
        charsMenu.getItem( GROUP_MENU ).setEnabled( false );
    }
    
    /** Enable the Group Characters menu.
     */
    public void enableCharsGroupMenu() {
        JMenu charsMenu = (JMenu)editMenu.getItem( CHARS_MENU );
        // Only the Group entry changes. Ungroup keeps whatever state it had.
        charsMenu.getItem( GROUP_MENU ).setEnabled( true );
    }
    
    /** Disable the Ungroup Characters menu.
     */
    public void disableCharsUngroupMenu() {
        JMenu charsMenu = (JMenu)editMenu.getItem( CHARS_MENU );
        charsMenu.getItem( UNGROUP_MENU ).setEnabled( false );
    }
    
    /** Enable the Ungroup Characters menu.
     */
    public void enableCharsUngroupMenu() {
        JMenu charsMenu = (JMenu)editMenu.getItem( CHARS_MENU );
        charsMenu.getItem( UNGROUP_MENU ).setEnabled( true );
    }
    
    /** Disable all of the menus.
     */
    public void disableAllMenus() {
        // Only the top menus on the bar change. The items inside keep their own enabled flags, so
        // enableAllMenus brings back the earlier item states.
        for ( int i = 0; i < menubar.getMenuCount(); i++ ) {
            menubar.getMenu(i).setEnabled(false);
        }
    }
    
    /** Enable all of the menus.
     */
    public void enableAllMenus() {
        // This walks the same bar as disableAllMenus, so a Preferences menu that was never added
        // stays untouched here too.
        for ( int i = 0; i < menubar.getMenuCount(); i++ )
            menubar.getMenu(i).setEnabled(true);
    }
    
    /** Disable all items of the Properties menu.
     */
    public void disableProperties() {
        // Every Properties entry is disabled here. updateProperties can later turn on just the
        // entries the current selection allows.
        for ( int i = 0; i < propertiesMenu.getItemCount(); i++ )
            propertiesMenu.getItem(i).setEnabled(false);
    }
    
    /** Update the Properties menu using the current selection.
     * @param sAttr Current selection attributes
     */
    public void updateProperties(SelectionAttributes sAttr) {
        // common attributes
        if (sAttr.top!=null)
            propertiesMenu.getItem( COMMON_ATTR_MENU ).setEnabled(true);
        else
            propertiesMenu.getItem( COMMON_ATTR_MENU ).setEnabled(false);
        
        // font
        if (sAttr.hasText || sAttr.hasOp)
            propertiesMenu.getItem( FONT_PROP_MENU ).setEnabled(true);
        else
            propertiesMenu.getItem( FONT_PROP_MENU ).setEnabled(false);

        // operator properties
        if ((sAttr.top instanceof MO) && sAttr.hasSingleTop())
            propertiesMenu.getItem( OP_PROP_MENU ).setEnabled(true);
        else
            propertiesMenu.getItem( OP_PROP_MENU ).setEnabled(false);

        // layout properties
        if (sAttr.hasRow || sAttr.hasFrac || sAttr.hasUnder || sAttr.hasOver) 
            propertiesMenu.getItem( LAYOUT_PROP_MENU ).setEnabled(true);
        else
            propertiesMenu.getItem( LAYOUT_PROP_MENU ).setEnabled(false);
        
        // table and table row properties
        if (sAttr.hasMatrix || sAttr.hasMTr)
            propertiesMenu.getItem( TABLE_PROP_MENU ).setEnabled(true);
        else
            propertiesMenu.getItem( TABLE_PROP_MENU ).setEnabled(false);
        
        // mspace (item at index 4 of the Properties menu)
        if (sAttr.top instanceof MSpace)
            propertiesMenu.getItem( 4 ).setEnabled(true);
        else
            propertiesMenu.getItem( 4 ).setEnabled(false);

        // action properties
        if ((sAttr.top instanceof MAction) || sAttr.actionContainer!=null)
            propertiesMenu.getItem( ACTION_PROP_MENU ).setEnabled(true);
        else
            propertiesMenu.getItem( ACTION_PROP_MENU ).setEnabled(false);

        // menclose properties
        if (sAttr.top instanceof MEnclose)
            propertiesMenu.getItem( MENCLOSE_ATTR_MENU ).setEnabled(true);
        else
            propertiesMenu.getItem( MENCLOSE_ATTR_MENU ).setEnabled(false);
    }
    
    /** Update the Insert menu: options are turned off when typeName is a
     * container class and turned on when className is one.
     * @param className Class name whose container type turns insert options on
     * @param typeName Class name whose container type turns insert options off
     */
    public void update( String className, String typeName) {
        
        // turn off options that are not allowed
        if (typeName.equals("welmefen.schema.MRow") ||
            typeName.equals("welmefen.schema.MStyle") ||
            typeName.equals("welmefen.schema.Box") ||
            typeName.equals("welmefen.schema.MTd")) {
            
            // Reached when typeName is MRow, MStyle, Box or MTd. Every Layouts, Space-like and
            // Scripts item, plus Table, is switched off. typeName and className must be non-null,
            // since equals is called on each.
            JMenu layoutsMenu = (JMenu)insertMenu.getItem( LAYOUTS_MENU );
            layoutsMenu.getItem( MROW_MENU ).setEnabled( false );
            layoutsMenu.getItem( MFRAC_MENU ).setEnabled( false );
            layoutsMenu.getItem( MSQRT_MENU ).setEnabled( false );
            layoutsMenu.getItem( MROOT_MENU ).setEnabled( false );
            layoutsMenu.getItem( MSTYLE_MENU ).setEnabled( false );
            layoutsMenu.getItem( MTEXT_MENU ).setEnabled( false );
            layoutsMenu.getItem( PAREN_MENU ).setEnabled( false );
            layoutsMenu.getItem( MENCLOSE_MENU ).setEnabled( false );
            
            JMenu spaceLikeMenu = (JMenu)insertMenu.getItem( SPACE_LIKE_MENU );
            spaceLikeMenu.getItem( MSPACE_MENU ).setEnabled( false );
            spaceLikeMenu.getItem( MPHANTOM_MENU ).setEnabled( false );
            
            JMenu scriptsMenu = (JMenu)insertMenu.getItem( SCRIPTS_MENU );
            scriptsMenu.getItem( MSUB_MENU ).setEnabled( false );
            scriptsMenu.getItem( MSUP_MENU ).setEnabled( false );
            scriptsMenu.getItem( MSUBSUP_MENU ).setEnabled( false );
            scriptsMenu.getItem( MMULTI_MENU ).setEnabled( false );
            scriptsMenu.getItem( MUNDER_MENU ).setEnabled( false );
            scriptsMenu.getItem( MOVER_MENU ).setEnabled( false );
            scriptsMenu.getItem( MUNDEROVER_MENU ).setEnabled( false );
            // Symbol and the Actions submenu are not in this list, so they keep their state.
            insertMenu.getItem( MTABLE_MENU ).setEnabled( false );
        }

        // turn on main select menu if it is the right type
        if (className.equals("welmefen.schema.MRow") || className.equals("welmefen.schema.MStyle") || 
            className.equals("welmefen.schema.Box") || className.equals("welmefen.schema.MTd")) {
            
            // The enabling branch runs after the disabling one. When both names match, for example
            // typeName "welmefen.schema.MRow" and className "welmefen.schema.MTd", the items end
            // up enabled; when neither matches, nothing changes.
            JMenu layoutsMenu = (JMenu)insertMenu.getItem( LAYOUTS_MENU );
            layoutsMenu.getItem( MROW_MENU ).setEnabled( true );
            layoutsMenu.getItem( MFRAC_MENU ).setEnabled( true );
            layoutsMenu.getItem( MSQRT_MENU ).setEnabled( true );
            layoutsMenu.getItem( MROOT_MENU ).setEnabled( true );
            layoutsMenu.getItem( MSTYLE_MENU ).setEnabled( true );
            layoutsMenu.getItem( MTEXT_MENU ).setEnabled( true );

            JMenu spaceLikeMenu = (JMenu)insertMenu.getItem( SPACE_LIKE_MENU );
            spaceLikeMenu.getItem( MSPACE_MENU ).setEnabled( true );
            spaceLikeMenu.getItem( MPHANTOM_MENU ).setEnabled( true );
            
            JMenu scriptsMenu = (JMenu)insertMenu.getItem( SCRIPTS_MENU );
            scriptsMenu.getItem( MSUB_MENU ).setEnabled( true );
            scriptsMenu.getItem( MSUP_MENU ).setEnabled( true );
            scriptsMenu.getItem( MSUBSUP_MENU ).setEnabled( true );
            scriptsMenu.getItem( MMULTI_MENU ).setEnabled( true );
            scriptsMenu.getItem( MUNDER_MENU ).setEnabled( true );
            scriptsMenu.getItem( MOVER_MENU ).setEnabled( true );
            scriptsMenu.getItem( MUNDEROVER_MENU ).setEnabled( true );

            // Together these cover the same item set as the disabling branch, in a different
            // order.
            layoutsMenu.getItem( PAREN_MENU ).setEnabled( true );
            layoutsMenu.getItem( MENCLOSE_MENU ).setEnabled( true );
            
            insertMenu.getItem( MTABLE_MENU ).setEnabled( true );
        }
    }
    
    // ---- Action Event handler for Menu Selections
    //
    /** Action Event handler for Menu Selections.
     * @param evt ActionEvent received when any menu item is selected
     */
    public void actionPerformed( ActionEvent evt ) {
        // reset the syntax coloring
        editorPanel.highlightSyntax(false);
        
        // highlightSyntax(false) has already run, even for labels that match nothing. Order
        // matters where one label is a prefix of another: "Table Properties..." and "MSpace
        // Properties..." are caught before the plain "Table" and "MSpace" tests. Copy and Exit use
        // equals, and an unmatched label falls through without a call.
        String actionCommand = evt.getActionCommand();
        
        // ---- File menu related actions ----
        //
        if ( actionCommand.startsWith( "New" )) {
            // delete the current equation and create an empty one
            editorPanel.eqNew();
        } else if ( actionCommand.equals( "Exit" ))
            // quit the app
            editorPanel.eqQuit();

        // ---- Edit menu related actions ----
        //
        else
        if ( actionCommand.startsWith( "Undo" ))
            editorPanel.eqUndo();
        else if ( actionCommand.startsWith( "Group" ))
            editorPanel.charGroup();
        else if ( actionCommand.startsWith( "Ungroup" ))
            editorPanel.charUngroup();
        else if ( actionCommand.startsWith( "Cut" ))
            editorPanel.eqCut();
        else if ( actionCommand.equals( "Copy" ))
            editorPanel.eqCopy();
        else if ( actionCommand.startsWith( "Paste" ))
            editorPanel.eqPaste();
        else if ( actionCommand.startsWith( "Select" ))
            editorPanel.processCommandID( 212 );
        // ---- Properties menu related actions ----
        //
        else if ( actionCommand.startsWith( "Font Properties" ))
            editorPanel.processCommandID( 152 );
        else if ( actionCommand.startsWith( "Operator Properties" ))
            editorPanel.processCommandID( 153 );
        else if ( actionCommand.startsWith( "Table Properties" ))
            editorPanel.processCommandID( 154 );
        else if ( actionCommand.startsWith( "Layout Properties" ))
            editorPanel.processCommandID( 155 );
        else if ( actionCommand.startsWith( "MSpace Properties" ))
            editorPanel.processCommandID( 161 );
        else if ( actionCommand.startsWith( "Common Attributes" ))
            editorPanel.processCommandID( 162 );
        else if ( actionCommand.startsWith( "Action Properties" ))
            editorPanel.processCommandID( 156 );
        else if ( actionCommand.startsWith( "Border and Strikethrough Properties" ))
            editorPanel.processCommandID( 164 );
        else if ( actionCommand.startsWith( "Show System Clipboard" ))
            editorPanel.processCommandID( 148 );
        // ---- Preferences menu related actions ----
        //
        else if ( actionCommand.startsWith( "General" ))
            editorPanel.processCommandID( 157 );
        // ---- Help menu related actions ----
        //
        else if (actionCommand.startsWith("About"))
            editorPanel.processCommandID(140);
        else if (actionCommand.endsWith("Help"))
            editorPanel.processCommandID(119);

        // ---- Insert menu related actions ----
        //
        else if ( actionCommand.startsWith( "Expression Group" )) 
            editorPanel.processCommandID( 10 );
        else if ( actionCommand.startsWith( "MPhantom" )) 
            editorPanel.processCommandID( 216 );
        else if ( actionCommand.startsWith( "MSpace" )) 
            editorPanel.processCommandID( 217 );
        else if ( actionCommand.startsWith( "Fraction" )) 
            editorPanel.processCommandID( 7 );
        else if ( actionCommand.startsWith( "Square Root" )) 
            editorPanel.processCommandID( 8 );
        else if ( actionCommand.startsWith( "Radical" )) 
            editorPanel.processCommandID( 9 );
        else if ( actionCommand.startsWith( "Subscript" )) 
            editorPanel.processCommandID( 1 );
        else if ( actionCommand.startsWith( "Superscript" )) 
            editorPanel.processCommandID( 2 );
        else if ( actionCommand.startsWith( "Sub- and Superscript" )) 
            editorPanel.processCommandID( 3 );
        else if ( actionCommand.startsWith( "Multiscripts" )) 
            editorPanel.processCommandID( 160 );
        else if ( actionCommand.startsWith( "Underscript" )) 
            editorPanel.processCommandID( 4 );
        else if ( actionCommand.startsWith( "Overscript" )) 
            editorPanel.processCommandID( 5 );
        else if ( actionCommand.startsWith( "Under- and Overscript" )) 
            editorPanel.processCommandID( 6 );
        else if ( actionCommand.startsWith( "Table" )) 
            editorPanel.processCommandID( 47 );

        else if ( actionCommand.startsWith( "Symbol" )) 
            editorPanel.processCommandID( 158 );
        else if ( actionCommand.startsWith( "Style Change" )) 
            editorPanel.processCommandID( 11 );
        else if ( actionCommand.startsWith( "Text" )) 
            editorPanel.processCommandID( 12 );
        else if ( actionCommand.startsWith( "Parenthesized Expression" )) 
            editorPanel.processCommandID( 14 );
        else if ( actionCommand.startsWith( "Borders and Strikethroughs" )) 
            editorPanel.processCommandID( 222 );

        else if ( actionCommand.startsWith( "Toggle" )) 
            editorPanel.processCommandID( 202 );
        else if ( actionCommand.startsWith( "Statusline" )) 
            editorPanel.processCommandID( 213 );
        else if ( actionCommand.startsWith( "Highlight" )) 
            editorPanel.processCommandID( 214 );
        else if ( actionCommand.startsWith( "Link" )) 
            editorPanel.processCommandID( 203 );
        else if ( actionCommand.startsWith( "Mouseover" )) 
            editorPanel.processCommandID( 204 );
        else if ( actionCommand.startsWith( "Nested" ))
            editorPanel.processCommandID( 215 );
    }
    
    /** Set the Top-level menu's font and background.
     * @param menu Menu to set up
     * @param font Font used for the menu
     */
    protected void setupTopMenu( JMenu menu, Font font ) {
        // The popup is colored separately, because setBackground on the JMenu affects only the
        // menu component, not the popup that holds its items.
        menu.setFont( font );
        menu.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
        menu.getPopupMenu().setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
    }
    
    /** Set up sub-level menu's font and registers listener.
     * @param menu Menu to set up
     * @param font Font used for the menu
     * @param itemCount Number of items in the menu to set up
     */
    protected void setupSubMenu( JMenu menu, Font font, int itemCount ) {
        // An itemCount larger than the menu is clamped to the real count. A smaller value leaves
        // the later items without font, background or listener.
        if ( itemCount > menu.getItemCount())
            itemCount = menu.getItemCount();
        
        for ( int i = 0; i < itemCount; i++ ) {
            JMenuItem menuItem = menu.getItem(i);
            
            // Separators come back as null and are skipped. Submenus are JMenuItems too, so they
            // also receive the font and this listener.
            if ( menuItem != null ) {
                menuItem.setFont( font );
                menuItem.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
                // Listeners can be added more than once, so calling setupSubMenu twice on one menu
                // would run each selected command twice.
                menuItem.addActionListener( this );
            }
        }
    }
    
    /** Retrieves a MenuItem with the given text.
     * @param menu The menu to search in
     * @param menuItemText Text of the menu item to search for
     * @return The matching menu item, or null if none matches
     */
    protected JMenuItem getNamedMenuItem( JMenu menu, String menuItemText ) {
        
        // Searches depth-first in menu order and returns the first item whose text equals
        // menuItemText. Submenus are only descended into, never returned, so looking up "Layouts"
        // yields null.
        for ( int i = 0; i < menu.getItemCount(); i++ ) {
            JMenuItem menuItem = menu.getItem(i);
            if ( menuItem instanceof JMenu ) {
                JMenuItem foundItem = getNamedMenuItem( (JMenu)menuItem, menuItemText );
                if ( foundItem != null )
                    return foundItem;
            }
            else if ( menuItem != null ) {
                // The match is case-sensitive and on the full label, including any trailing "...".
                // For example, "Table..." matches but "Table" does not.
                if ( menuItem.getText().equals( menuItemText ))
                    return menuItem;
            }
        }
        // Reached when no leaf item at any depth carries the text.
        return null;
    }
    
    /** Retrieve the JMenuBar.
     * @return JMenuBar for this Editor.
     */
    public JMenuBar getJMenuBar() {
        // This is the same bar initMenu attached to the owner. Before initMenu runs it holds no
        // menus.
        return  menubar;
    }
}
