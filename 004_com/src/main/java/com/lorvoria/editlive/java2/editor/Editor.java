package com.lorvoria.editlive.java2.editor;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.navigator.DocumentNavigator;
import com.lorvoria.editlive.java2.editor.tabs.TabRow;
import com.lorvoria.editlive.java2.editor.ui.menubar.EMenuBar;
import com.lorvoria.editlive.java2.editor.ui.toolbar.EToolBar;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.uitoolkit.runner.SwingRunner;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.text.Element;

/**
 * This class is the actual GUI that the editor uses.&nbsp; It has an EPane
 * element which is the HTML editing pane itself, as well as the support elements
 * such as toolbars and document navigators if they were requested.
 */
public class Editor extends JPanel implements EventListener
{

    /**Commons Logging instance.*/
    private static final Log log = LogFactory.getLog(Editor.class);

    /**This is the one toolbar that the program uses.*/
    private JComponent winEToolBar;

    /**This variable stores the ePane element, which stores the HTML editing
	 * region.&nbsp; It is used in many of the methods in this class.*/
    private EPane ePane;

    /**
	 * This variable stores the editor command handler.&nbsp; It is used 
	 * in most of the methods in this class.&nbsp; It is the centralized storage
	 * of information and methods which pass information between the GUI and 
	 * the backend.
	 */
    private EditorCommandHandler edCommand;

    /**This variable stores the Tab Row*/
    private TabRow tabs;

    /**
     * This is a panel that contains all the things to do with the 'top' of the
     * window; that is where infobars, toolbars, the doc nav and other similar
     * components go.
     */
    final JPanel northPane = new JPanel();

    /**
	 * This variable stores the DocumentNavigator 
	 */
    private JComponent docNav;

    /**This tells whether or not to show the document navigator.*/
    private boolean showDocNav;

    /**
     * This variable tells whether or not to show the toolbar.
     */
    private boolean showToolbar = true;

    /**
     * The Lorvoria Action Handler, which handles all of the registration of the
     * plugins, and all the actions in one easy store.
     */
    private ActionHandler handler;
    
    /** This stores whether or not to show the tabs. */
    private boolean showTabs = true;
    
    /** True if the initializing on this object is complete. */
    private boolean initComplete;

    /** True if the epane has been loaded. */
    private boolean epaneLoaded;

    /** True if the ePane is set to load asynchronously. */
    private boolean asynchronous = true;

    /** Stores all the infobars that this editor is displaying. */
    private final List infobars = new ArrayList();

    /**
     * This creates a new Editor element.
     *
     * @param strSourceAll This is the source for it.  If it and the styles are
     * empty, no source is set.
     * @param strStyles This is the applicable CSS styles, if any.  Note that
     * if no style is defined, be sure to pass strStyles as null.
     * @param edComm The editor command handler, which basically handles the
     * passing of text around the editor.
     * @param asynchronous If false then the ePane will not be loaded
     * asynchronously and this call will block.
     * @param readOnly If true then make the editor read only.
     */
    public Editor(final String strSourceAll, final String strStyles, EditorCommandHandler edComm, boolean asynchronous, boolean readOnly)
    {
	// When asynchronous, the constructor returns before listener registration, tab setup and
	// layout have run, and nothing here calls performFinalInit in that case, so it has to be
	// called separately.
	this.asynchronous = asynchronous;

        edCommand = edComm;
        // The action handler is registered with edCommand before the EPane is created from that
        // same edCommand. createToolbar and createMenuBar later read from it.
        createActionHandler();
        edCommand.incrementProgress(1, "ActionHandler created");

	setupGUI(strSourceAll, strStyles, readOnly);
	edCommand.incrementProgress(5, "GUI Initialised");

        // create the rest of the UI.
        final Runnable loadEditor = new Runnable()
        {
            public void run()
            {
                // register for events now that the epane is defined.
                edCommand.registerEditorListener(Editor.this);
                // Must run before createTabRow, which copies tabs from edCommand, and before any
                // layout, because it sets showTabs.
                addRequiredTabs();

                // Set before any layout call because doXMLLayout returns early until this is true.
                initComplete = true;

                setLayout();

                // if not asynchronous then lets do the rest of the init too.
                if (!asynchronous)
                {
                    // In the synchronous path performFinalInit runs its steps inline, so the
                    // toolbar and tab row exist before this layout.
                    performFinalInit();
                    redoLayout();
                }
            }

            private void setLayout()
            {
                Editor.this.setLayout(new BorderLayout());

                northPane.setAlignmentX(JComponent.RIGHT_ALIGNMENT);

                northPane.setLayout(new BoxLayout(northPane, BoxLayout.Y_AXIS));
            }
        };

        // The non-asynchronous branch runs loadEditor inline, so the constructor blocks until it
        // finishes.
        if(asynchronous)
            SwingUtilities.invokeLater(loadEditor);
        else
            loadEditor.run();
    }

    /**If setting the source threw an exception then it is stored here.*/
    private Exception epaneException;

    /**
     * @return null if no exception occurred while setting the source, else the
     * message from the exception.
     */
    public String getEpaneExceptionMessage()
    {return epaneException!=null ? epaneException.getMessage() : null;
    }

    /**
     * Sets up the GUI, that is, creates the EPane and loads the initial
     * source into it.
     */
    protected void setupGUI(final String strSourceAll, final String strStyles, boolean readOnly)
    {
	// If the EPane cannot be created, the failure is logged and ePane stays null. epaneLoaded is
	// still set so notifyLoaded is not held back.
	try
	{
	    edCommand.incrementProgress(1, "Creating Epane");
	    ePane = new EPaneFactory().createEPane(readOnly, edCommand);
	} catch (Exception e)
	{
	    log.fatal("Failed to create editor.", e);

	    synchronized(this) {
            epaneLoaded = true;
	    }
	}

	edCommand.incrementProgress(2, "Loading content");
	// Cleared so getEpaneExceptionMessage reports only this load.
	epaneException = null;
        try {
            // Source is set when either the source or the styles is non-empty. Both null or empty
            // skips setSource entirely.
            if ((strSourceAll != null && strSourceAll.length() > 0) || (strStyles != null && strStyles.length() > 0)) {
                setEPaneSource(strSourceAll, strStyles);
            } else {
                edCommand.incrementProgress(3, "No initial source or styles, skipping setSource.");
            }
        } catch (Exception e) {
            epaneException = e;
            log.error("Exception while setting source.", e);
        } finally {
            // The finally block marks the EPane loaded even when setting the source failed.
            synchronized(this) {
                epaneLoaded = true;
                edCommand.incrementProgress(1, "Epane loaded.");
            }
        }
    }

    /**
     * The toolbar is built on the calling thread. The tab row, navigator setup, layout and load
     * notification are queued on the event thread when asynchronous, or run inline otherwise.
     * notifyLoaded comes last so listeners see the laid-out editor.
     */
    public void performFinalInit()
    {
        createToolbar();
        performRunnable(new Runnable() {
            public void run()
            {
                edCommand.incrementProgress(1, "about to create tab row");
                createTabRow();
                edCommand.incrementProgress(1, "about to create support panels");
                createSupport(); // Sets up the document navigator
                edCommand.incrementProgress(5, "Main component frame init complete");
                Editor.this.redoLayout();
                notifyLoaded();
            }
        });
    }

    protected void notifyLoaded()
    {
        // Event 319 is broadcast only once epaneLoaded is set; otherwise nothing is sent.
        if(epaneLoaded)
            edCommand.broadcastSimpleEvent(319);
    }

    /**
     * If asynchronous runs using invokeLater otherwise just runs the runnable
     * directly.
     * @param runner runnable to perform.
     */
    private void performRunnable(Runnable runner)
    {
	if(asynchronous)
	    SwingUtilities.invokeLater(runner);
	else
	    runner.run();
    }

    /**
     * Adds any tabs that the editor needs such as the design and html tab.
     * These must be after all the others since after the last tab, everything
     * else gets laid out.
     */
    protected void addRequiredTabs()
    {
	final XMLConfig config = edCommand.getConfig();
	// Tabs are hidden only for the value "off" in any case. A missing item leaves them shown.
	this.showTabs = !("off".equalsIgnoreCase(config.getItem("wysiwygEditor.tabPlacement")));

	// Add the design tab only if the tabs haven't already been set up,
	// and the HTML tab unless the source editor is disabled.
	if(edCommand.getTab(0) == null)
	{
	    // Added only when there is no tab at index 0, so tabs registered earlier are kept and the
	    // design tab is not added twice.
	    edCommand.addTab(Languages.getString(855), EditorCommandHandler.DESIGN_VIEW, false);
	}

	// The HTML tab is added unless sourceEditor.enabled is "false" in any case. A missing item
	// enables it.
	if(!"false".equalsIgnoreCase(config.getItem("sourceEditor.enabled")))
	{
	    edCommand.addTab(Languages.getString(854), EditorCommandHandler.HTML_VIEW, false);
	}
    }

    /**
     * Moved out of the constructor so that we can update the tabs independently
     * of any other layout.
     */
    protected void createTabRow()
    {
	// tabs stays null when showTabs is false, and doXMLLayout then adds ePane directly.
	if(showTabs) {
            log.debug("Creating tabs");
	    tabs = new TabRow(edCommand, ePane);
            tabs.setName("tabs");
	    // Tabs are read from index 0 up to the first null entry. Element 0 of each entry is its
	    // label.
	    for(int i = 0; edCommand.getTab(i) != null; i++)
	    {
		Object[] tab = edCommand.getTab(i);
		tabs.addTab(tab[0].toString());
	    }

	    if("bottom".equalsIgnoreCase(edCommand.getConfig().getItem("wysiwygEditor.tabPlacement"))) {
		tabs.setTabPlacement(SwingConstants.BOTTOM);
	    }
	}
    }
    
    /**
     * Builds the toolbar and stores it as winEToolBar for later use by the other
     * functions.&nbsp; The only thing that does not get created here is the tabs
     * (edCommand.addTab handles those) and the document navigator (createSupport
     * handles this).
     */
    protected void createToolbar() {
        // Any exception is logged and swallowed, which can leave winEToolBar null.
        // relayoutNorthPane skips a null toolbar.
        try {
	    final LorvoriaAction[] toolbars = handler.getToolbars();

	    edCommand.incrementProgress(1, "creating toolbar");

            // EToolBar runs this callback. It turns tooltips off on the shared ToolTipManager,
            // which affects every component, only when the item is exactly "true"
            // (case-sensitive). It then broadcasts 269, which raiseEvent answers with revalidate.
            winEToolBar = new EToolBar(toolbars, asynchronous, new Runnable()
            {
                public void run()
                {
                    XMLConfig config = edCommand.getConfig();
                    if (config != null)
                    {
                        String disableTooltipsString = config
                                .getItem("wysiwygEditor.disabletooltips");
                        if (disableTooltipsString != null)
                        {
                            boolean disableTooltips = disableTooltipsString
                                    .equals("true");
                            if (disableTooltips)
                            {
                                ToolTipManager.sharedInstance()
                                        .setEnabled(false);
                            }
                        } else
                        {
                            log.debug("disableTooltips was null while creating toolbar");
                        }
                    } else
                    {
                        log.debug("config file null while creating toolbar");
                    }
                    log.debug("toolbars created");
                    edCommand.broadcastSimpleEvent(269);
                }
            }, edCommand.getConfig().getRootConfigItem());
            winEToolBar.setName("winEToolBar");
	    loadPluginsFromInlineToolbars();
	} catch (Exception e) {
            log.fatal("Failed to create toolbar.", e);
	}
    }

    private void loadPluginsFromInlineToolbars() {
	ConfigItem config = edCommand.getConfig().getRootConfigItem();
	ConfigItem inlineToolbars = config.getFirstChildItem("inlineToolbars");
	if(inlineToolbars != null) {
	    List allInlineToolbars = inlineToolbars.getAllChildItems();
	    for(Iterator i=allInlineToolbars.iterator(); i.hasNext();) {
		ConfigItem toolbar = (ConfigItem)i.next();
		// The returned toolbar is unused; only the call's effect on handler matters.
		handler.getToolbarFromConfigItem(toolbar);
	    }
	}
    }

    /**
     * Sets the source for EPane to be strSource.
     * @param strSource The source to add
     */
    protected void setEPaneSource(final String strSource, String styles)
    {
	// Failures are logged at debug level and not rethrown, and the raw source goes to
	// setInvalidSource instead. setupGUI therefore records an exception only if that call also
	// throws.
	try {
	    if (log.isDebugEnabled()) {
		log.debug("Source: " + strSource);
		log.debug("Styles: " + styles);
	    }

	    ePane.setSource(strSource, styles, edCommand.getPreserveInputStructure());

	} catch (Exception e)
	{
	    log.debug("Caught exception while setting source.", e);
	    ePane.setInvalidSource(strSource);
	}

    }
    
    /**
     * Reads from the configuration whether the document navigator should be
     * shown and, if so, broadcasts the event that shows it.
     */
    protected void createSupport()
    {
        // The xmlEditor-specific item wins, and the general item is read only when it is missing
        // or empty. The navigator is shown unless the value is "false" in any case, so a missing
        // item shows it.
        final XMLConfig configuration = edCommand.getConfig();
        String sDocNav = configuration
                .getItem("wysiwygEditor.xmlEditor.showDocumentNavigator");

        if (sDocNav == null || sDocNav.length() == 0)
            sDocNav = configuration
                    .getItem("wysiwygEditor.showDocumentNavigator");
        final boolean show = !"false".equalsIgnoreCase(sDocNav);

        final Runnable showDocNav = new Runnable()
        {
            public void run()
            {
                if (show)
                {
                    Editor.this.edCommand.broadcastEvent(new TextEvent(this,
                            222, "true",
                            -1));
                }
            }
        };
        // showDocNav is set by raiseEvent when event 222 arrives, which lays the navigator out and
        // reports the element at the caret.
        SwingUtilities.invokeLater(showDocNav);
    }

    /**
     * Function to create the action handler and register it with the editor
     * command handler.
     */
    protected void createActionHandler()
    {
	//lets create the ActionHandler :
	handler = new ActionHandler(edCommand);
	edCommand.setActionHandler(handler);
    }


    /**This creates the document navigator if needed.*/
    protected void checkDocNav() {
	// Created once and reused, so hiding and reshowing the navigator keeps the same instance.
	if(docNav == null) {
            docNav = new DocumentNavigator(edCommand);
	}

    }


    /***
     * Causes the editor to obtain the focus.
     */
    public void setFocusToEPane()
    {
      // ePane is null after event 6 or when creation failed.
      if (ePane != null) {
          ePane.getHTMLPane().requestFocus();
      }
    }

    /**
     * Implementation of the EventListener interface.  In this case, it listens
     * for shutdown, changes of view mode, document navigator visibility and
     * toolbar updates.
     */
    public void raiseEvent(TextEvent e)
    {
        switch(e.getActionCommand())
        {
          // Drops every reference and removes all children. Callbacks that run later must check
          // edCommand for null, as createMenuBar's does.
          case 6:
            edCommand = null;
            tabs = null;
            ePane = null;
            winEToolBar = null;
            docNav = null;
            removeAll();
            break;
          case 29:
          case 30:
                redoLayout();
                break;
          case 222:
            // Each branch acts only on a change of state, so repeated show or hide events are
            // ignored.
            if(!showDocNav && "true".equalsIgnoreCase(e.getExtraString()))
            {
                showDocNav = true;
                redoLayout();
                // Event 207 carries the character element at the caret. It is queued after
                // redoLayout so the relayout is already pending.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        // Make one event happen for docNav plugin
                        if (ePane == null || edCommand == null)
                            return;
                        JTextPane pane = ePane.getHTMLPane();
                        LorvoriaHTMLDocument document = ePane.getHTMLDocument();
                        Element element = document.getCharacterElement(pane.
                                getCaretPosition());
                        edCommand.broadcastEvent(new TextEvent(pane,
                                207, element,
                                -1));
                    }
                });
            }
            else if(showDocNav && "false".equalsIgnoreCase(e.getExtraString()))
            {
                showDocNav = false;
                redoLayout();
            }
            break;
          // Sent by the toolbar callback once the toolbar is built.
          case 269:
              revalidate();
              break;
        }
    }

    /**
     * Convenience method called by anything that knows it should update the
     * layout.
     */
    protected void redoLayout() {
        // doXMLLayout queues its rebuild before revalidate and repaint are queued. Because
        // invokeLater keeps order, the repaint sees the new children.
        doXMLLayout();

        performRunnable(new Runnable() {
         public void run()
         {
             Editor.this.revalidate();
             Editor.this.repaint();
         }
     });
    }


    /**
     * Lays out the editor: the tabs (or the ePane if there are no tabs) in the
     * center and the north pane with the toolbar, document navigator and
     * infobars at the top.  Does nothing until initialization is complete.
     */
    protected void doXMLLayout()
    {
        // Calls before initComplete are dropped, not deferred, so the layout has to be redone
        // afterwards.
        if(!initComplete)
            return;

        performRunnable(new Runnable() {
         public void run()
         {
             removeAll();

             // Adding tabs relies on createTabRow having run; until then tabs is null.
             if(showTabs) {
                 // tabs are always displayed in the center.
                 add(tabs, BorderLayout.CENTER);
             } else {
                 add(ePane, BorderLayout.CENTER);
             }

             relayoutNorthPane();
             add(northPane, BorderLayout.NORTH);
         }
     });
    }

    /**
     * Rebuilt from scratch each time. The toolbar, navigator and infobars (in insertion order) are
     * stacked top to bottom by the BoxLayout.
     */
    private void relayoutNorthPane()
    {
        // Now lets place all the toolbars in the right place.
        northPane.removeAll();
        if(winEToolBar != null && showToolbar) {
            northPane.add(winEToolBar);
        }

        if(showDocNav) {
            checkDocNav();
            northPane.add(docNav);
        }

        for(Iterator i=infobars.iterator(); i.hasNext();)
        {
            JComponent panel = (JComponent)i.next();
            northPane.add(panel);
        }

        northPane.revalidate();
    }
    

    public void createBackgroundSpellchecker()
    {
	// Requires a created ePane; after event 6 ePane is null.
	ePane.createBackgroundChecker();
    }

    /**
     * Creates a menu bar.
     *
     * @return a new menu bar.
     */
    public EMenuBar createMenuBar()
    {
        // Each call registers one more listener. Event 341 opens the first menu by selecting it
        // through MenuSelectionManager.
        XMLConfig config = edCommand.getConfig();
        final EMenuBar eMenuBar = new EMenuBar(config.getRootConfigItem(),
                handler.getMenubar(), asynchronous, new Runnable() {
                    public void run() {
                        // This callback may run after event 6 has cleared edCommand.
                        if (edCommand != null) {
                            edCommand.broadcastSimpleEvent(268);
                        }
                    }
                });

        edCommand.registerEditorListener(new EventListener() {
            public void raiseEvent(TextEvent event) {
                if (event.getActionCommand() == 341) {
                    JMenu menu = eMenuBar.getMenu(0);
                    MenuSelectionManager.defaultManager().setSelectedPath( new MenuElement[] {eMenuBar, menu} );
                }
            }
        });

        return eMenuBar;
    }

    public void setToolBarShown(boolean shown)
    {
	// Relayout happens only on an actual change.
	if(this.showToolbar != shown) {
	    this.showToolbar = shown;
	    redoLayout();
	}
    }

    public JComponent getToolBar()
    {
        return winEToolBar;
    }

    boolean isAsynchronous()
    {
	return asynchronous;
    }

    EditorCommandHandler getEdCommand()
    {
	return edCommand;
    }

    JComponent getEPane()
    {
	return ePane;
    }

    public void removeInfobar(final JPanel panel) {
	SwingRunner.runOrInvokeLater(new Runnable() {
	    public void run()
	    {
		// Removing a panel not in the list still relays out the north pane.
		infobars.remove(panel);
		relayoutNorthPane();
            }
        });
    }

    public void addInfobar(final JPanel panel)
    {
	SwingRunner.runOrInvokeLater(new Runnable() {
	    public void run()
	    {
		// A panel already present is not added twice, but the north pane is still relaid out.
		if(!infobars.contains(panel)) {
		    infobars.add(panel);
            }
		relayoutNorthPane();
            }
        });
    }
}
