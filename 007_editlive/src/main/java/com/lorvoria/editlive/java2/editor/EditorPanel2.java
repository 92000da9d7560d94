/*
 * Builds the editor's Swing panel around the edit pane. The constructor applies preferences,
 * creates the action handler and toolbar, and hands creation of the edit pane, the tabs and the
 * document load to runLater. runLater queues that work on the command handler's task queue, or
 * runs it at once when the panel is synchronous; until the edit pane exists, the layout shows a
 * loading panel with a progress bar. rebuildLayout recomputes the whole component tree from the
 * show flags, the hidden flag and the tabbed setting. handleEvent changes those flags from editor
 * events and calls refreshLayout. When isReadOnlyFlag is set, the edit pane, the action handler
 * and the XML side panes come from a loader class reached by reflection.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EditorEvent;
import com.lorvoria.editlive.common.EditorEventListener;
import com.lorvoria.editlive.java2.config.PropertyWrapper;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.tabs.TabbedEditorPane;
import com.lorvoria.editlive.languages.Languages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

/**
 * EditorPanel2
 * Panel holding the edit pane, its toolbar and the optional
 * XML editing panes.
 */
public class EditorPanel2 extends JPanel implements EditorEventListener {
  /**
   * Shared logger, set lazily by the first constructor call and reused by later panels.
   */
  private static Log LOG;
  private JComponent toolBar;
  private JComponent sourcePane;
  private EditorCommandHandler commandHandler;
  private JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
  private JComponent attributePane;
  private JScrollPane treeScroll;
  private JComponent treeView;
  private JSplitPane rightSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
  private TabbedEditorPane tabs;

  private JPanel northPanel = new JPanel();

  private JComponent addressBar;
  private JComponent validationPane;
  private JSplitPane validationSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
  /**
   * Visibility flags read by rebuildLayout; applyXmlSettings sets them from the configuration and
   * handleEvent toggles them later.
   */
  private boolean showAttributePane = false;
  private boolean showTreeView = false;
  private boolean showAddressBar = false;
  private boolean showValidationPane = false;
  private boolean autoValidation = false;
  private boolean showToolBar = true;
  private boolean validationActive = false;
  /**
   * True while the editor is hidden; in rebuildLayout it suppresses only the validation pane.
   */
  private boolean hidden = false;
  private ActionHandler actionHandler;
  private boolean tabbed = true;
  /**
   * Stays false until setSource has created the toolbar and applied the XML settings, so any
   * earlier refreshLayout call, such as the synchronous tab refresh, returns before laying out
   * half-built parts.
   */
  private boolean layoutReady = false;
  private JProgressBar progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
  private JPanel loadingPanel = new JPanel();
  /**
   * Set once loading ends, either after the document load or after a failure creating the editor;
   * always written while holding the panel's monitor.
   */
  private boolean loaded = false;
  private boolean asynchronous = true;
  /**
   * Argument list and matching parameter types for the loader's reflective factory methods; the
   * type is the handler's runtime class, so getMethod only finds methods declared with exactly
   * that parameter class.
   */
  private Object[] ctorArgs;

  private Class[] ctorTypes;

  public EditorPanel2(String strSourceAll, String strStyles, EditorCommandHandler ch, int width, int height, boolean asynchronousParam) {

    this.asynchronous = asynchronousParam;
    commandHandler = ch;
    commandHandler.addEditorPane(this);
    ctorTypes = new Class[] { commandHandler.getClass()};
    ctorArgs = new Object[] { commandHandler };
    if (LOG == null) {
      Log log = LogFactory.getLog("com.lorvoria.editlive.java2.editor.Editor");
      LOG = log;
    }

    setPreferredSize(new Dimension(width, height));
    setLayout(new BorderLayout());

    loadingPanel.setLayout(new BoxLayout(loadingPanel, BoxLayout.Y_AXIS));
    loadingPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
    loadingPanel.add(Box.createVerticalGlue());
    JLabel text = new JLabel(Languages.getString(208));
    text.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    loadingPanel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    // Percentage text is painted on the bar except on a Mac JVM.
    if (!EditorCommandHandler.isMacJvm) {
      progressBar.setStringPainted(true);
    }
    loadingPanel.add(text);
    loadingPanel.add(progressBar);
    loadingPanel.add(Box.createVerticalGlue());
    // The bar starts at 75 of its 0 to 100 range; progress events in handleEvent overwrite it
    // later.
    progressBar.setValue(75);

    // Preferences must come first: they set tabbed and add the dictionary entries that createTabs
    // turns into tabs.
    applyPreferences();

    setSource(strSourceAll, strStyles);

    // Final rebuild; in asynchronous mode the edit pane may still be missing here, so the loading
    // panel stays until the queued work refreshes the layout.
    rebuildLayout();
  }

  /**
   * Fires only when loaded is set; it is called from the load's finally block while the panel's
   * monitor is held.
   */
  protected void onLoaded() {
    if (loaded) {
      // announce that the edit pane has finished loading
      commandHandler.fireEventWithId(228);
    }
  }

  /**
   * Asynchronous panels push the task onto the resource manager's task queue; otherwise the task
   * completes on the calling thread before runLater returns.
   */
  private void runLater(Runnable r) {
    if (asynchronous) {
      commandHandler.getResourceManager().getTaskQueue().addTask(r);
    } else {
      r.run();
    }
  }

  /**
   * Synchronous order: action handler, edit pane, tabs, a refresh that does nothing because
   * layoutReady is still false, document load, then toolbar, XML settings and the first real
   * layout. In asynchronous mode the toolbar and layout come first and the queued part follows
   * later.
   */
  protected void setSource(final String strSourceAll, final String strStyles) {
    createActionHandler();
    runLater(new Runnable() {
      public void run() {
        try {
          createEditPane();

          createTabs();
          Runnable toggletabs = new Runnable() {
            public void run() {
              refreshLayout();
            }
          };

          // When creation ran on the background queue, component changes are posted to the event
          // dispatch thread.
          if (asynchronous) {
            SwingUtilities.invokeLater(toggletabs);
          } else {
            toggletabs.run();
          }

          Runnable setSource = new Runnable() {
            public void run() {
              try {
                setEditorSource(strSourceAll, strStyles);
              } catch (Exception e) {
                LOG.error("Exception while setting source.", e);
              } finally {
                // The finally block marks the panel loaded even when setting the source threw, so
                // onLoaded still announces completion.
                synchronized (EditorPanel2.this) {
                  loaded = true;
                  LOG.debug("Epane loaded.");
                  onLoaded();
                }
              }
            }
          };
          if (asynchronous) {
            SwingUtilities.invokeLater(setSource);
          } else {
            // invokeAndWait cannot be called from the event dispatch thread, so there the load
            // runs directly; on any other thread the caller blocks until the load has run.
            if (SwingUtilities.isEventDispatchThread()) {
              setSource.run();
            } else {
              SwingUtilities.invokeAndWait(setSource);
            }
          }
        } catch (Exception e) {
          // If creating the pane or the tabs fails, loaded is set but onLoaded is not called, so
          // no completion event is fired.
          synchronized (EditorPanel2.this) {
            loaded = true;
          }
          LOG.fatal("Failed to create editor.", e);
        }
      }
    });

    createToolBar();

    applyXmlSettings();

    layoutReady = true;

    refreshLayout();
  }

  /**
   * Applies the tab and source editor preferences from the configuration.
   */
  protected void applyPreferences() {
    PropertyWrapper wrapper = commandHandler.getConfig();

    // Do we need to use tabs?
    String tp = wrapper.getProperty("wysiwygEditor.tabPlacement");
    // A missing property gives tabbed = true; only "off", in any letter case, turns tabs off.
    tabbed = !"off".equalsIgnoreCase(tp);

    //Add the default entry if there is none yet
    if (commandHandler.getDictionaryEntry(0) == null) {
      // Entry 0 is added only when absent, so a second panel on the same handler does not add it
      // again; the source-editor entry below has no such check. With an empty dictionary and
      // default config this yields two entries, at indexes 0 and 1.
      commandHandler.addDictionaryEntry(Languages.getString(855), EditorCommandHandler.saveLock, false);
    }

    String sourceEditor = wrapper.getProperty("sourceEditor.enabled");
    if (!"false".equalsIgnoreCase(sourceEditor)) {
      commandHandler.addDictionaryEntry(Languages.getString(854), EditorCommandHandler.renderLock, false);
    }
  }

  /**
   * Walks the handler's dictionary from index 0 up to the first null entry, adding one tab titled
   * by each entry's first element; the two default entries give two tabs. The tabs wrap
   * sourcePane, so createEditPane must run first.
   */
  protected void createTabs() {
    if (tabbed) {
      LOG.debug("Creating tabs");
      tabs = new TabbedEditorPane(commandHandler, sourcePane);
      tabs.setName("tabs");
      for (int index = 0; commandHandler.getDictionaryEntry(index) != null; index++) {
        Object[] item = commandHandler.getDictionaryEntry(index);
        tabs.addEditorTab(item[0].toString());
      }

      String pos = commandHandler.getConfig().getProperty("wysiwygEditor.tabPlacement");
      // Only "bottom" changes the placement; any other value keeps JTabbedPane's default top
      // placement.
      if ("bottom".equalsIgnoreCase(pos)) {
        tabs.setTabPlacement(JTabbedPane.BOTTOM);
      }
    }
  }

  protected void createToolBar() {
    northPanel.setAlignmentX(RIGHT_ALIGNMENT);
    northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));
    // The toolbar receives the action handler, so createActionHandler must already have run.
    toolBar = new EditorToolbar(commandHandler, actionHandler, asynchronous);
    toolBar.setName("winEToolBar");
  }

  /**
   * Creates the edit pane; may run on a background thread.
   */
  protected void createEditPane() throws Exception {
    //First create the EditPane
    if (commandHandler.isReadOnlyFlag()) {
      // The loader class is found by name, and its createFilter must run before createXMLPane;
      // both are invoked with a null target, so they are static methods.
      Class xmlLoader = Class.forName("com.lorvoria.editlive.java2.editor.xml.ELXLoader");
      Method create = xmlLoader.getMethod("createFilter", ctorTypes);
      //create the filter
      create.invoke(null, ctorArgs);
      //Create the XmlEditPane.
      Method createPane = xmlLoader.getMethod("createXMLPane", ctorTypes);
      // The result is cast to EPane, which setEditorSource also relies on.
      sourcePane = (EPane) createPane.invoke(null, ctorArgs);
    } else {
      sourcePane = new EPane(commandHandler);
    }
    sourcePane.setName("winEPane");
  }

  /**
   * Called after the EditPane has been constructed.
   */
  protected void setEditorSource(String strSourcePage, String strStyles) {
    ((EPane) sourcePane).loadDocument(strSourcePage, strStyles);
  }

  protected void applyXmlSettings() {
    PropertyWrapper wrapper = commandHandler.getConfig();
    String attributePane = wrapper.getProperty("wysiwygEditor.xmlEditor.showAttributePane");
    String treeView = wrapper.getProperty("wysiwygEditor.xmlEditor.showTreeView");
    String addressBar = wrapper.getProperty("wysiwygEditor.xmlEditor.showDocumentNavigator");
    String validationPane = wrapper.getProperty("wysiwygEditor.xmlEditor.showValidationPane");

    // The attribute pane, tree view and validation pane default to hidden, while the navigator
    // defaults to shown unless its property is "false". A validation value of "auto" sets
    // autoValidation and leaves showValidationPane false.
    showAttributePane = "true".equalsIgnoreCase(attributePane);
    showTreeView = "true".equalsIgnoreCase(treeView);
    showAddressBar = !"false".equalsIgnoreCase(addressBar);
    showValidationPane = "true".equalsIgnoreCase(validationPane);
    autoValidation = "auto".equalsIgnoreCase(validationPane);

    // Without isReadOnlyFlag, every XML pane flag is cleared whatever the configuration says.
    if (!commandHandler.isReadOnlyFlag()) {
      //If we are in wysiwyg mode we don't show any of this stuff
      showAttributePane = false;
      showTreeView = false;
      showAddressBar = false;
      showValidationPane = false;
      autoValidation = false;
    }
    //Tell everybody we are showing the validation pane
    if (showValidationPane) {
      // Each pane that starts shown is announced with a "true" payload, the same form that
      // handleEvent accepts for its toggle codes.
      commandHandler.dispatchEvent(
        new EditorEvent(this, 223, "true", -1));
    }
    //Let the address bar know
    if (showAddressBar) {
      commandHandler.dispatchEvent(
        new EditorEvent(this, 222, "true", -1));
    }
    //Let the tree view know
    if (showTreeView) {
      commandHandler.dispatchEvent(
        new EditorEvent(this, 221, "true", -1));
    }
    //Let the attribute pane know
    if (showAttributePane) {
      commandHandler.dispatchEvent(
        new EditorEvent(this, 220, "true", -1));
    }
  }

  /**
   * Creates and registers the action handler
   */
  protected void createActionHandler() {
    // Under isReadOnlyFlag the handler comes from the loader's static createActionHandler;
    // otherwise a plain ActionHandler is built. Either way it is registered before the toolbar is
    // built from it.
    if (commandHandler.isReadOnlyFlag()) {
      try {
        Method createActions = Class.forName("com.lorvoria.editlive.java2.editor.xml.ELXLoader").getMethod("createActionHandler", ctorTypes);
        actionHandler = (ActionHandler) createActions.invoke(null, ctorArgs);
      } catch (Exception ex) {
        LOG.fatal("Failed to instantiate XMLActionHandler.", ex);
      }
    } else {
      actionHandler = new ActionHandler(commandHandler);
    }
    commandHandler.registerCommand(actionHandler);
  }

  /**
   * Creates the attribute editor
   */
  protected void createAttributePane() {
    // Created at most once: later calls reuse the pane, and a failed creation leaves it null, so
    // the next rebuild tries again.
    if (attributePane == null) {
      try {
        Method createAttributePane = Class.forName("com.lorvoria.editlive.java2.editor.xml.ELXLoader").getMethod("createAttributeEditPane", ctorTypes);
        attributePane = (JComponent) createAttributePane.invoke(null, ctorArgs);
      } catch (Exception ex) {
        LOG.fatal("Failed to instantiate AttributeEditPane.", ex);
      }
    }
  }

  protected void createValidationPane() {
    if (validationPane == null) {
      try {
        Method createValidationPane = Class.forName("com.lorvoria.editlive.java2.editor.xml.ELXLoader").getMethod("createValidationPane", ctorTypes);
        validationPane = (JComponent) createValidationPane.invoke(null, ctorArgs);
      } catch (Exception ex) {
        LOG.fatal("Failed to instantiate Validation Pane.", ex);
      }
    }
  }

  protected void createAddressBar() {
    if (addressBar == null) {
      try {
        Method createAddressBar = Class.forName("com.lorvoria.editlive.java2.editor.xml.ELXLoader").getMethod("createAddressBar", ctorTypes);
        addressBar = (JComponent) createAddressBar.invoke(null, ctorArgs);
      } catch (Exception ex) {
        LOG.fatal("Failed to instantiate Document Navigator.", ex);
      }
    }
  }

  protected void createTreeView() {
    if (treeView == null) {
      try {
        Method createTreeView = Class.forName("com.lorvoria.editlive.java2.editor.xml.ELXLoader").getMethod("createTreeView", ctorTypes);
        treeView = (JComponent) createTreeView.invoke(null, ctorArgs);
      } catch (Exception ex) {
        LOG.fatal("Failed to instantiate TreeView.", ex);
      }
      // The scroll pane is rebuilt on each attempt while treeView is null, so it always wraps the
      // latest result.
      treeScroll = new JScrollPane(treeView);
    }
  }

  /**
   * Set the size of the pane.
   */
  public void setEditorSize(int w, int h) {
    setPreferredSize(new Dimension(w, h));
  }

  /**
   * Set the focus to be in the editor.
   */
  public void focusEditor() {
    if (sourcePane != null) {
      sourcePane.requestFocus();
    }
  }

  /**
   * Listens for application events
   */
  public void handleEvent(final EditorEvent event) {
    // Codes not listed are ignored. Codes 220 to 223 act only on a real change: "true" while the
    // pane is hidden, or "false" while it is shown, so repeated events do not rebuild the layout.
    switch (event.getCode()) {
      case 6 : // editor closed
        // Closing drops the references to the handler, edit pane and toolbar and empties the
        // panel.
        commandHandler = null;
        sourcePane = null;
        toolBar = null;
        removeAll();
        break;

      case 29 : // editor shown
        hidden = false;
        refreshLayout();
        break;

      case 30 : // editor hidden
        hidden = true;
        refreshLayout();
        break;

      case 83 : // loading progress
        // The event's kind carries the percentage, and the update is posted to the event dispatch
        // thread; for example, a kind of 40 sets the bar to 40 with the text "40%".
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            progressBar.setValue(event.getKind());
            progressBar.setString(new StringBuffer().append(event.getKind()).append("%").toString());
            loadingPanel.repaint();
          }
        });

        break;

      case 213 : // validation active
        validationActive = true;
        break;

      case 214 : // validation inactive
        validationActive = false;
        break;

      case 220 : // attribute pane toggled
        if (!showAttributePane && "true".equalsIgnoreCase(event.getStringPayload())) {
          showAttributePane = true;
          refreshLayout();
        } else if (showAttributePane && "false".equalsIgnoreCase(event.getStringPayload())) {
          showAttributePane = false;
          refreshLayout();
        }
        break;

      case 221 : // tree view toggled
        if (!showTreeView && "true".equalsIgnoreCase(event.getStringPayload())) {
          showTreeView = true;
          refreshLayout();
        } else if (showTreeView && "false".equalsIgnoreCase(event.getStringPayload())) {
          showTreeView = false;
          refreshLayout();
        }
        break;

      case 222 : // document navigator toggled
        if (!showAddressBar && "true".equalsIgnoreCase(event.getStringPayload())) {
          showAddressBar = true;
          refreshLayout();
        } else if (showAddressBar && "false".equalsIgnoreCase(event.getStringPayload())) {
          showAddressBar = false;
          refreshLayout();
        }
        break;

      case 223 : // validation pane toggled
        if (!showValidationPane && "true".equalsIgnoreCase(event.getStringPayload())) {
          showValidationPane = true;
          refreshLayout();
        } else if (showValidationPane && "false".equalsIgnoreCase(event.getStringPayload())) {
          showValidationPane = false;
          refreshLayout();
        }
        break;

      case 226 : // follow the validation state when validation is automatic
        // With automatic validation, the pane follows the state from codes 213 and 214: it is
        // shown once validation is active and hidden once it is inactive.
        if (autoValidation && validationActive != showValidationPane) {
          showValidationPane = validationActive;
          refreshLayout();
        }
        break;
    }
  }

  /**
   * Causes the display to refresh itself rebuilding the screen layout.
   */
  protected void refreshLayout() {
    // rebuildLayout swaps components; invalidate, revalidate and repaint make Swing lay out and
    // draw the new component tree.
    rebuildLayout();
    invalidate();
    revalidate();
    repaint();
  }

  /**
   * Called to rebuild the layout when state changes based upon the set of components
   * that need to be shown.
   */
  protected void rebuildLayout() {
    // The layout is rebuilt from scratch on every call: all children are removed and re-added from
    // the current flags.
    if (!layoutReady) {
      return;
    }
    removeAll();
    // Hiding the editor suppresses only the validation pane; the attribute pane and tree view
    // stay.
    boolean showValidation = showValidationPane && !hidden;
    if (showAttributePane || showTreeView || showValidation) {
      if (tabbed) {
        mainSplit.setLeftComponent(tabs);
      } else {
        mainSplit.setLeftComponent(sourcePane);
      }
      // The editor gets 80 percent of any extra width; widening by 100 pixels grows it by 80 and
      // the side pane by 20.
      mainSplit.setResizeWeight(0.8);
      // Tree view alone when the attribute pane is off, which also covers the validation-only
      // case; attribute pane alone when the tree is off; otherwise both, stacked in rightSplit
      // with the attribute pane on top taking 70 percent of extra height.
      if (!showAttributePane) {
        createTreeView();
        mainSplit.setRightComponent(treeScroll);
      } else if (!showTreeView) {
        createAttributePane();
        mainSplit.setRightComponent(attributePane);
      } else {
        createAttributePane();
        createTreeView();
        mainSplit.setRightComponent(rightSplit);
        rightSplit.setLeftComponent(attributePane);
        rightSplit.setRightComponent(treeScroll);
        rightSplit.setResizeWeight(0.7);
      }
      if (showValidation) {
        // The validation pane sits below mainSplit when a side pane is shown, otherwise directly
        // below the tabs or the edit pane.
        if (showAttributePane || showTreeView) {
          validationSplit.setLeftComponent(mainSplit);
        } else if (tabbed) {
          validationSplit.setLeftComponent(tabs);
        } else {
          validationSplit.setLeftComponent(sourcePane);
        }

        createValidationPane();
        validationSplit.setRightComponent(validationPane);
        validationSplit.setResizeWeight(0.8);
        add(validationSplit, BorderLayout.CENTER);
      } else {
        add(mainSplit, BorderLayout.CENTER);
      }
    } else {
      //Just use the edit pane
      if (tabbed && tabs != null) {
        add(tabs, BorderLayout.CENTER);
      } else if (sourcePane == null) {
        add(loadingPanel);
      } else {
        add(sourcePane, BorderLayout.CENTER);
      }
    }
    // The north area is refilled on every rebuild, with the toolbar (when created and enabled)
    // above the navigator in northPanel's vertical BoxLayout.
    northPanel.removeAll();
    if (toolBar != null && showToolBar) {
      northPanel.add(toolBar);
    }
    if (showAddressBar) {
      createAddressBar();
      northPanel.add(addressBar);
    }
    add(northPanel, BorderLayout.NORTH);
  }

  /**
   * Each call builds a new menu bar from the same command handler and action handler.
   */
  public EditorMenuBar createSidePanel() {
    return new EditorMenuBar(commandHandler, actionHandler, asynchronous);
  }

}
