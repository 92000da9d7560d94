/*
 * Extends the style editor's menu bar with a Toolbar menu that lists the predefined toolbars and
 * any custom ones the panel reports, as check-box items with at most one checked, the current
 * toolbar. Check-box clicks go to processToolbarMenu, which asks the panel to switch toolbars and
 * keeps the checks in step with its answer; other commands fall through to the superclass. The
 * panel's add, delete and rename of custom toolbars are mirrored through addToolbarMenu,
 * removeToolbarMenu and setToolbarMenu, and updateToolbarMenu re-syncs the check after the current
 * toolbar changes elsewhere.
 */
package welmefen.editor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import welmefen.app.StructureConfigurationInfo;
import welmefen.app.StructureEditorPanel;
import welmefen.constants.UIConstants;

public class StructureEditorJMenu extends StyleEditorJMenu 
{
    private StructureEditorPanel eEditorPanel;
    protected JMenu toolbarMenu = new JMenu("Toolbar");
    /**
     * The one checked toolbar item, or null when the current toolbar matches no item.
     */
    protected JCheckBoxMenuItem selectedCheckboxMenu;
    /**
     * True while the custom section, with its leading separator, is present in the menu.
     */
    protected boolean hasCustomToolbar;
    /**
     * Index of the separator that opens the custom section; with two predefined toolbars it is 4,
     * after the manage item, a separator and two check boxes.
     */
    protected int customMenuStart;
    /**
     * Parallel arrays: the display name at index i maps to the toolbar label at the same index, so
     * both must keep the same length and order.
     */
    protected String[] PREDEFINED_TOOLBAR_NAMES; 
    protected String[] PREDEFINED_TOOLBAR_LABELS;

    private StructureConfigurationInfo configInfo;

    public StructureEditorJMenu(JFrame frame, StructureEditorPanel sEditorPanel)
    {
	super(frame, sEditorPanel);
	eEditorPanel = sEditorPanel;
	
        configInfo = eEditorPanel.getStructureConfigInfo();

    }
    
    public StructureEditorJMenu(JDialog dialog, StructureEditorPanel sEditorPanel)
    {
	super(dialog, sEditorPanel);
	eEditorPanel = sEditorPanel;

        configInfo = eEditorPanel.getStructureConfigInfo();

    }
    
    public StructureEditorJMenu(JApplet applet, StructureEditorPanel sEditorPanel)
    {
	super(applet, sEditorPanel);
	eEditorPanel = sEditorPanel;
	
        configInfo = eEditorPanel.getStructureConfigInfo();

    }
    
    public void initMenu(Font f) {
      super.initMenu(f);

      // Inserting at the Properties menu's index places Toolbar just before it in the menu bar.
      int propertiesIndex = menubar.getComponentIndex( propertiesMenu);
      // start toolbar here
      makeToolbarMenu(f);
      toolbarMenu.setMnemonic(KeyEvent.VK_T);
      menubar.add(toolbarMenu, propertiesIndex);
    }
    

    protected void makeToolbarMenu(Font f) {
      initPredefinedToolbar();  // local

         setupTopMenu(toolbarMenu, f);
    
       JMenuItem menuItem = new JMenuItem("Manage Custom Toolbar...");
       menuItem.setMnemonic(KeyEvent.VK_M); 
       toolbarMenu.add(menuItem);

       toolbarMenu.addSeparator();

       // add predefined toolbar
       for (int i=0;i< PREDEFINED_TOOLBAR_NAMES.length;i++) {
        toolbarMenu.add(new JCheckBoxMenuItem(PREDEFINED_TOOLBAR_NAMES[i]));
       }

        // add user defined toolbar
       customMenuStart = toolbarMenu.getItemCount();
       Vector toolbarLabels = eEditorPanel.getToolbarLabels();
       if (toolbarLabels.size() > 0) {

          toolbarMenu.addSeparator();

          for (int i=0;i < toolbarLabels.size(); i++) {
            String label = (String) toolbarLabels.elementAt(i);
            toolbarMenu.add( new JCheckBoxMenuItem(label));
          }

          hasCustomToolbar = true;
       }

       setupSubMenu(toolbarMenu, f, toolbarMenu.getItemCount() );

	    // initial setup of toolbar labels
       updateToolbarMenu();
    }

    protected void makePreferenceMenu( Font f) {

       setupTopMenu(preferencesMenu, f);

       if (configInfo.includeGeneralPref()) {
            JMenuItem miGeneral = new JMenuItem("General Editing...");
            miGeneral.setMnemonic(KeyEvent.VK_G);
            preferencesMenu.add(miGeneral);
       }

       JMenuItem miFonts = new JMenuItem("Manage Font Styles...");
       miFonts.setMnemonic(KeyEvent.VK_M);
       preferencesMenu.add(miFonts);


          setupSubMenu( preferencesMenu, f, preferencesMenu.getItemCount());
    }

 
    public void actionPerformed(ActionEvent ae) {

     if (processToolbarMenu(ae))
       return;

     String cmdName = ae.getActionCommand();
    
     // The Manage Font test must stay ahead of the bare Manage test, since both prefixes match the
     // font item's text; commands are told apart by their text.
     if (cmdName.startsWith("Manage Font"))
       editorPanel.processCommandID(163);
     else if (cmdName.startsWith("Manage"))   // this means Manage Custom Toolbar
        editorPanel.processCommandID(220);
     else
      super.actionPerformed(ae);
      
   }

    public void updateToolbarMenu() {
      
      // The panel reports a label, which is turned back into the display name so that predefined
      // toolbars are found by their item text.
      String currLabel = toolbarLabelToName( eEditorPanel.getCurrentToolbarLabel());

      if (selectedCheckboxMenu != null)
        selectedCheckboxMenu.setState(false);

        selectedCheckboxMenu = (JCheckBoxMenuItem)getNamedMenuItem( toolbarMenu, currLabel);

      if ( selectedCheckboxMenu != null)  
        selectedCheckboxMenu.setState(true);
      
     }

    public void addToolbarMenu( String labelName, int pos) {

      // The first custom toolbar also needs the separator that opens the custom section.
      if (!hasCustomToolbar) {  // add a separator
        toolbarMenu.addSeparator();
      }

      // A negative pos appends after every existing item, including a separator added just above.
      if (pos < 0)
        pos =  toolbarMenu.getItemCount(); 

      JCheckBoxMenuItem cb = new JCheckBoxMenuItem(labelName);
      // Items inserted here are given the menu font, background and this listener directly.
      cb.setFont(menubar.getFont() );
      cb.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
      cb.addActionListener(this);
     
      toolbarMenu.insert( cb, pos);
      hasCustomToolbar = true;

     }

   public int removeToolbarMenu( String labelName) {

      // Returns the index the removed item had, or -1 if no custom item has that text.
      int pos = -1;
      for (int i=customMenuStart;i < toolbarMenu.getItemCount(); i++) {
        JMenuItem menuItem = toolbarMenu.getItem(i);

        // JMenu.getItem returns null for separators, so this check skips the one at
        // customMenuStart.
        if ((menuItem != null) && (menuItem.getText().equals(labelName))) {
          toolbarMenu.remove(menuItem);
          pos = i;
          break;
        }
      }

      // The panel's label list is read after the item is gone; when it is empty, the separator at
      // customMenuStart goes too, closing the custom section.
      if (eEditorPanel.getToolbarLabels().size() == 0) {
        toolbarMenu.remove(customMenuStart);
        hasCustomToolbar = false;
      }

     return pos;

   }

   public void setToolbarMenu( String orgLabel, String newLabel) {

      for (int i=customMenuStart;i < toolbarMenu.getItemCount(); i++) {
        JMenuItem menuItem = toolbarMenu.getItem(i);

        if ((menuItem != null) && (menuItem.getText().equals(orgLabel))) {
          menuItem.setText( newLabel);
          break;
        }
      }
     
     }

   protected boolean processToolbarMenu( ActionEvent ae ) {
    boolean isHandled = false;

    if (ae.getSource() instanceof JCheckBoxMenuItem) {
        JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) ae.getSource(); 
        String newLabel = toolbarNameToLabel(cbItem.getText());
       
        boolean status = false;
        
        // A click on the item already checked asks nothing of the panel, so status stays false and
        // the item is rechecked below.
        if (selectedCheckboxMenu != cbItem) 
          status = eEditorPanel.setCurrentToolbarLabel( newLabel, true);

        if (status) {
          if (selectedCheckboxMenu != null)
            selectedCheckboxMenu.setState(false);
          cbItem.setState(true);
          selectedCheckboxMenu = cbItem;
        } else {
          // Undoes the toggle the click applied: a rejected item returns to unchecked, while the
          // current one stays checked.
          cbItem.setState(selectedCheckboxMenu == cbItem);
        }

        isHandled = true;
    }
    return isHandled;
   }

 protected void initPredefinedToolbar() {
    PREDEFINED_TOOLBAR_NAMES = new String[] {"Standard", "Extra symbols" };
    PREDEFINED_TOOLBAR_LABELS = new String[] {"#mathflow_standard",
										  "#extrasymbols" };
   }

  /**
   * Names not among the predefined ones, such as custom toolbar labels, pass through unchanged;
   * toolbarLabelToName does the reverse lookup.
   */
  protected String toolbarNameToLabel(String name ) {
    String label = name;

    for (int i=0; i < PREDEFINED_TOOLBAR_NAMES.length;i++) {
      if (PREDEFINED_TOOLBAR_NAMES[i].equals(name)) {
        label = PREDEFINED_TOOLBAR_LABELS[i];
        break;
      }
    }
   return label;
 }
 
 protected String toolbarLabelToName(String label) {
    String name = label;

      for (int i=0; i < PREDEFINED_TOOLBAR_LABELS.length;i++) {
      if (PREDEFINED_TOOLBAR_LABELS[i].equals(label)) {
        name = PREDEFINED_TOOLBAR_NAMES[i];
        break;
      }
    }
   return name;
 }
}
