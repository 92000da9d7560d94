/*
 * Hosts the editor pane in a Swing panel and lays out its toolbar, optional document navigator,
 * extra panels and tab bar around it. create builds the panel and loads the initial source. It
 * then registers the panel as a broadcaster listener, adds tabs and sets ready, either inline or
 * dispatched when async. createToolbar builds the tab bar and, once ready is set, the toolbar.
 * relayout rebuilds the north panel and the center under lock and does nothing until ready.
 * raiseEvent reacts to broadcast commands for mode switches, navigator toggling, relayout and
 * teardown, and asyncLoading decides whether layout work is posted to the event queue or run
 * inline.
 */
package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.ui.pane.EditorPane;

import com.lorvoria.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.collections.immutable.ImmutableInsets;
import com.lorvoria.components.ComponentFactory;
import com.lorvoria.components.layout.GlassyPanel;
import com.lorvoria.components.layout.LayeredLayout;
import com.lorvoria.components.layout.PaddingBorder;
import com.lorvoria.editlive.applets.enums.TabPlacement;
import com.lorvoria.editlive.broadcast.Broadcaster;
import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.dance.DanceCommander;
import com.lorvoria.editlive.events.EventFactory;
import com.lorvoria.editlive.events.Notifier;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.ToolbarPosition;
import com.lorvoria.editlive.java2.config.XMLConfig;
import com.lorvoria.editlive.java2.editor.action.KeyBindings;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionContext;
import com.lorvoria.editlive.java2.editor.breadcrumb.ElementBreadcrumbPanel;
import com.lorvoria.editlive.java2.editor.tabs.WatermarkTabbedPane;
import com.lorvoria.editlive.java2.editor.toolbar.builder.ToolbarFactory;
import com.lorvoria.version.platform.Platform;
import com.lorvoria.editlive.java2.editor.toolbar.button.ToolbarItem;
import com.lorvoria.editlive.languages.Languages;
import com.lorvoria.editlive.java2.editor.EditMode;
import com.lorvoria.editlive.tasks.SwingTasks;
import com.lorvoria.editlive.util.core.VersionUtils;
import com.lorvoria.g.FontHelper;
import com.lorvoria.functional.function.Action2;
import com.lorvoria.functional.function.Callback;
import com.lorvoria.functional.function.Function;
import com.lorvoria.functional.function.Supplier;
import com.lorvoria.h.c.a.ActionResult;
import com.lorvoria.h.c.a.Maybe;
import com.lorvoria.ui.threading.Dispatcher;
import com.lorvoria.threading.swing.EventQueue;
import com.lorvoria.ui.toolbar.ToolbarOffset;
import com.lorvoria.version.info.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.ToolTipManager;
import javax.swing.text.Element;

public final class EditorContainerPanel extends JPanel implements EventListener
{
  static final Log log = LogFactory.getLog(EditorContainerPanel.class);

  final XMLConfig config;

  /**
   * Built by createToolbar. relayout skips placing it while it is null, and the event 6 teardown
   * sets it back to null.
   */
  JComponent toolbar;

  private EditorPane editor;

  EditorCommandHandler commandHandler;

  final VersionInfo versionInfo;

  private WatermarkTabbedPane tabBar;

  final JPanel northPanel;

  private JComponent navigator;

  /**
   * Changed only by event 222 in raiseEvent; while it is true, relayout adds the navigator to the
   * north panel.
   */
  private boolean documentNavigatorShown;

  private boolean toolbarsVisible = true;

  private final ActionContext actionContext;

  /**
   * Picks the center component in relayout: tabBar when true, layeredPane otherwise. create sets
   * it from the tab placement config, and createToolbar resets it to tabsAtTop once the tab bar
   * exists.
   */
  private boolean useTabs = true;

  /**
   * Set only after create has registered the tabs. relayout and the toolbar build do nothing while
   * it is false. It is volatile and written under lock, so a dispatched toolbar build sees the
   * current value.
   */
  volatile boolean ready;

  /**
   * Guards ready and the layout rebuild, so the event 6 teardown cannot interleave with a relayout
   * task.
   */
  private final Object lock = new Object();

  /**
   * Set in create's finally block whether or not loading failed; createToolbar broadcasts event
   * 319 only when it is true.
   */
  private boolean loaded;

  private Exception loadError;

  /**
   * While true, runTask posts work to the event queue. createToolbar clears it at the end of its
   * first task, so later layout work runs inline.
   */
  private boolean asyncLoading = true;

  /**
   * Panels shown below the toolbar and navigator, in insertion order; addExtraPanel keeps the
   * entries unique.
   */
  private final List<JComponent> extraPanels = new ArrayList<JComponent>(1);

  /**
   * Handed to switchMode so that a mode change can be followed by a relayout.
   */
  private final Action2 relayoutTask = new Action2()
  {
    public final void perform()
    {
      relayout();
    }
  };

  private final JLayeredPane layeredPane;

  private final JPanel toolbarHolder;

  /**
   * Forwards toolbar offsets to the command handler, but only once the toolbar has been built.
   */
  final Callback<ToolbarOffset> toolbarOffsetListener = new Callback<ToolbarOffset>()
  {
    public final void perform(ToolbarOffset o)
    {
      final ToolbarOffset offset = o;
      if (toolbar != null)
        commandHandler.setToolbarOffset(offset.getOffset());
    }
  };

  /**
   * True when tab placement is enabled, unless the panel is embedded and danceCommander reports
   * local.
   */
  final boolean tabsAtTop;

  public final Notifier<Function<ActionResult, ActionResult>, ActionResult> completionNotifier = Notifier.create();

  private final ToolbarPosition toolbarPosition;

  /**
   * Present only when floating is supported and tabs are at the top; otherwise wrapWithConstraints
   * leaves components unwrapped.
   */
  private Maybe<GridBagConstraints> toolbarConstraints;

  private final Maybe<GridBagConstraints> panelConstraints;

  /**
   * Create a new EditorContainerPanel.
   */
  private EditorContainerPanel(final EditorCommandHandler commandHandler,
                               final boolean load,
                               final boolean embedded,
                               final VersionInfo versionInfo,
                               final ActionContext actionContext, final EditorPane editorPane, final XMLConfig config)
  {
    super(new BorderLayout());
    this.config = config;
    asyncLoading = load;
    this.versionInfo = versionInfo;

    this.commandHandler = commandHandler;
    this.actionContext = actionContext;

    // the edit pane
    this.editor = editorPane;

    final DanceCommander dance = commandHandler.danceCommander();
    tabsAtTop = config.tabPlacement().enabled && !(embedded && dance.isLocal());
    loadError = null;

    final int padding = Platform.MAC.layout.padding;
    // The toolbar constraints put padding in the third inset slot and the panel constraints put it
    // in the first, so the toolbar and the extra panels are spaced on opposite sides.
    this.toolbarConstraints = createConstraints(versionInfo, padding, 0, tabsAtTop);
    this.panelConstraints = createConstraints(versionInfo, 0, padding, tabsAtTop);

    // sync is false only for a compact version with tabs at the top.
    final boolean sync = !VersionUtils.isCompact(versionInfo) || !tabsAtTop;
    this.northPanel = new NorthPanel(sync);
    northPanel.setAlignmentX(1.0f);
    northPanel.setMinimumSize(new Dimension(0, 0));
    northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.Y_AXIS));

    this.layeredPane = new JLayeredPane();
    ComponentFactory.applyOrientation(layeredPane);
    layeredPane.setLayout(new LayeredLayout());
    // The editor sits on the default layer; a floating toolbar is added later on the palette layer
    // above it.
    layeredPane.add(editorPane, JLayeredPane.DEFAULT_LAYER);

    this.toolbarHolder = GlassyPanel.create(PaddingBorder.create(ImmutableInsets.of(0, 0, 0, 0)));
    toolbarHolder.setName("glassyKnoll");
    ComponentFactory.applyOrientation((Component) toolbarHolder);
    toolbarHolder.setBorder(BorderFactory.createEmptyBorder(7, 8, 0, 0));
    toolbarHolder.setOpaque(false);

    this.toolbarPosition = config.toolbarPosition();
    // With a floating toolbar, the holder copies the cursor of the pane it covers. It tracks
    // design-pane cursor changes and the mode-switch events.
    if (toolbarPosition == ToolbarPosition.floating)
    {
      editorPane.designPane.cursorChanges.addCursorListener(new Callback<Cursor>()
      {
        public final void perform(final Cursor cursor)
        {
          toolbarHolder.setCursor(cursor);
        }
      });
      commandHandler.broadcaster.addListener(new EventListener()
      {
        public final void raiseEvent(final TextEvent event)
        {
          // follow the cursor of the pane for the current mode (29 = design, 30 = code)
          if (event.getActionCommand() == 29)
            toolbarHolder.setCursor(editorPane.designPane.getCursor());
          else if (event.getActionCommand() == 30)
            toolbarHolder.setCursor(editorPane.codePane.getCursor());
        }
      });
    }
  }

  /**
   * Example: with floating supported and tabsAtTop true, padding 6 and padding2 0 build
   * ImmutableInsets.of(0, 0, 6, 0). In every other case the result is empty.
   */
  private static Maybe<GridBagConstraints> createConstraints(final VersionInfo versionInfo, final int padding, final int padding2, final boolean tabsAtTop)
  {
    if (VersionUtils.supportsFloating(versionInfo) && tabsAtTop)
    {
      final ImmutableInsets imm = ImmutableInsets.of(padding2, 0, padding, 0);
      final GridBagConstraints constraints = new GridBagConstraints();
      constraints.insets = imm.toInsets();
      // BOTH fill with weightx 1.0 and REMAINDER width stretches the wrapped component across the
      // full row of its GridBag panel.
      constraints.fill = GridBagConstraints.BOTH;
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.weightx = 1.0;
      return Maybe.of(constraints);
    }
    return Maybe.empty();
  }

  /**
   * Create a new editor container panel and load its initial content.
   */
  public static EditorContainerPanel create(final String xmlString,
                                            final String styles,
                                            final EditorCommandHandler commandHandler,
                                            final boolean async,
                                            final boolean embedded,
                                            final VersionInfo versionInfo,
                                            final ActionContext actionContext, final EditorPane editorPane)
  {
    final EditorContainerPanel toReturn = new EditorContainerPanel(commandHandler, async, embedded, versionInfo, actionContext, editorPane, commandHandler.getConfig());

    try
    {
      // first the full load

      log.debug("Loading content");

      try
      {
        // Loading is skipped only when both source and styles are null or empty.
        if (((xmlString != null && !xmlString.isEmpty()) || (styles != null && !styles.isEmpty())))
        {
          try
          {
            if (log.isDebugEnabled())
            {
              log.debug("Source: " + xmlString);
              log.debug("Styles: " + styles);
            }
            toReturn.editor.loadSource(xmlString, styles, true);
          }
          catch (Exception e)
          {
            // A failure inside loadSource shows the source error in the editor instead of
            // recording loadError, so getErrorMessage still returns null in that case.
            log.debug("Caught exception while setting source.", e);
            toReturn.editor.showSourceError(xmlString);
          }
        }
        else
          log.debug("No initial source or styles, skipping setSource.");
      }
      catch (Exception e)
      {
        // Records failures that the inner catch does not handle, so getErrorMessage can report
        // them.
        toReturn.loadError = e;
        log.error("Exception while setting source.", e);
      }
      finally
      {
        // loaded is set even after a failure; createToolbar only tests whether loading has
        // finished, not whether it succeeded.
        toReturn.loaded = true;
        log.debug("Epane loaded.");
      }

      // the got-source initialization, dispatched when loading asynchronously
      final Action2 c = new Action2()
      {
        public final void perform()
        {
          // From here on, the panel receives broadcast events through raiseEvent.
          commandHandler.broadcaster.addListener(toReturn);

          // figure out if we will use tabs
          toReturn.useTabs = toReturn.config.tabPlacement().enabled;

          // add the tabs
          if (toReturn.commandHandler.getTab(0) == null)
            toReturn.addTab(Languages.getString(855), EditMode.DESIGN);

          if (toReturn.config.sourceEditor_enabled())
            toReturn.addTab(Languages.getString(854), EditMode.CODE);

          // ready is set after the tabs exist, so the toolbar build and relayout, which both check
          // ready, see a complete tab list.
          synchronized (toReturn.lock)
          {
            toReturn.ready = true;
          }

          // Only the sync path builds the toolbar and does the first layout here.
          if (!async)
          {
            toReturn.createToolbar();
            // do the final layout
            toReturn.relayout();
          }
        }
      };

      // When async, c is dispatched through Dispatcher; otherwise it runs before create returns.
      if (async)
        Dispatcher.dispatch(SwingTasks.wrap(c));
      else
        c.perform();

      // Relayouts only when the width changes. lastWidth starts at 0, so the first nonzero width
      // triggers one, and height-only resizes do not.
      toReturn.addComponentListener(new ComponentAdapter()
      {
        private int lastWidth;

        public final void componentResized(final ComponentEvent e)
        {
          final int w = toReturn.getWidth();
          if (w != lastWidth)
          {
            lastWidth = w;
            toReturn.relayout();
          }
        }
      });
    }
    catch (Exception e)
    {
      // Any other failure during setup is recorded the same way, and the panel is still returned.
      log.fatal("Failed to create editor.", e);
      toReturn.loadError = e;
      toReturn.loaded = true;
    }
    return toReturn;
  }

  /**
   * Returns null when there was no error and an empty string when the exception had no message, so
   * callers can tell the two cases apart.
   */
  public final String getErrorMessage()
  {
    if (loadError == null)
      return null;
    else if (loadError.getMessage() == null)
      return "";
    else
      return loadError.getMessage();
  }

  /**
   * Runs in two parts. First a tab bar and key binding task goes through runTask. Then the toolbar
   * build c1 runs, dispatched or inline depending on the async value read before that first task
   * can clear asyncLoading. c1 builds nothing unless create has already set ready.
   * actionContext.load runs right after c1 is run or dispatched.
   */
  public final void createToolbar()
  {
    final boolean async = asyncLoading;
    runTask(new Action2()
    {
      public final void perform()
      {
        log.debug("about to create tab row");

        if (useTabs)
        {
          log.debug("Creating tabs");

          // create the tab bar
          tabBar = new WatermarkTabbedPane(commandHandler, layeredPane, "tabs");

          FontHelper.applyRegularFont(tabBar);

          // Tabs are read from index 0 until getTab returns null, and each label is taken from the
          // first array slot.
          for (int i = 0; commandHandler.getTab(i) != null; i++)
          {
            final Object[] tab = commandHandler.getTab(i);
            final String labelString = tab[0].toString();
            tabBar.addPlaceholderTab(labelString);
          }
          final TabPlacement placement = config.tabPlacement();
          tabBar.applyPlacement(placement);
          // Once the tab bar exists, useTabs follows tabsAtTop, so relayout makes the tab bar the
          // center only when tabs are at the top.
          useTabs = tabsAtTop;
        }


        log.debug("about to create support panels");
        final Broadcaster broadcaster = commandHandler.broadcaster;

        final boolean showNavigator = config.showDocumentNavigator();

        // if the document navigator is supposed to be shown, set it up when we get a chance
        EventQueue.post(new Action2()
        {
          public final void perform()
          {
            // raiseEvent handles 222 with "true" by marking the navigator shown and relaying out.
            if (showNavigator)
              broadcaster.broadcastEvent(EventFactory.create(222, "true"));
          }
        });

        log.debug("Main component frame init complete");

        // Event 319 is sent only when create has finished its load step.
        if (loaded)
          commandHandler.broadcaster.broadcastSimpleEvent(319);

        KeyBindings.install(commandHandler.danceCommander().getKeyMap(), commandHandler.broadcaster);

        // From now on, runTask and the asyncLoading argument of createTabMenu see synchronous
        // mode.
        asyncLoading = false;
      }
    });


    try
    {
      final List<?> list = this.actionContext.getActions();
      log.debug("creating toolbar");
      // Minimal mode turns tooltips off through the shared ToolTipManager, which affects every
      // Swing component in the application.
      if (this.commandHandler.danceCommander().isMinimal())
      {
        ToolTipManager.sharedInstance().setEnabled(false);
      }

      // create the buttons
      final Action2 c1 = new Action2()
      {
        public final void perform()
        {
          // The toolbar is built only after create has set ready.
          if (ready)
          {
            toolbar = EventQueue.call(new Supplier<JComponent>()
            {
              public final JComponent get()
              {
                return ToolbarFactory.build(list, config, versionInfo, toolbarOffsetListener, tabsAtTop);
              }
            });
            log.debug("toolbars created");
            EventQueue.call(new Action2()
            {
              public final void perform()
              {
                // raiseEvent handles 269 by revalidating the panel.
                commandHandler.broadcaster.broadcastSimpleEvent(269);
              }
            });
          }
        }
      };
      if (async)
      {
        log.debug("async population of toolbar");
        Dispatcher.dispatch(SwingTasks.wrap(c1));
      }
      else
      {
        log.debug("sync population of toolbar");
        c1.perform();
      }
      final ConfigItem rootConfigItem = this.config.getRootConfigItem();
      this.actionContext.load(rootConfigItem);
    }
    catch (Exception e)
    {
      log.fatal("Failed to create toolbar.", e);
    }
  }

  /**
   * Posts the task to the event queue while asyncLoading is set; otherwise runs it inline before
   * returning.
   */
  private void runTask(final Action2 c2)
  {
    if (asyncLoading)
      EventQueue.post(c2);
    else
      c2.perform();
  }

  private void addTab(final String text, final EditMode mode)
  {
    commandHandler.addTab(text, mode);
  }

  public final void refreshEditor()
  {
    if (editor != null)
      editor.refreshSpellChecker();
  }

  public final void raiseEvent(final TextEvent event)
  {
    final TextEvent e = event;
    switch (e.getActionCommand())
    {
      case 6:
        // drop all references and components
        synchronized (lock)
        {
          // Clearing happens under lock and sets ready to false, so later relayout tasks return
          // early instead of using the cleared fields.
          ready = false;
          this.commandHandler = null;
          tabBar = null;
          editor = null;
          toolbar = null;
          navigator = null;
        }
        removeAll();
        return;

      case 222:
        // Acts only on a change of state: "true" while hidden shows the navigator, "false" while
        // shown hides it, and anything else falls through to break.
        if (!documentNavigatorShown && "true".equalsIgnoreCase(e.getExtraString()))
        {
          // mark it shown
          documentNavigatorShown = true;

          // and relayout to get the new component in
          relayout();

          // report the element at the caret once the layout has been queued
          EventQueue.post(new Action2()
          {
            public final void perform()
            {
              final JTextPane pane = editor.getDesignPane();
              // Looks up the character element at the design pane's caret and broadcasts it as
              // event 207.
              final Element currentElement = editor.getDocumentForUpdate().getCharacterElement(pane.getCaretPosition());
              commandHandler.broadcaster.broadcastEvent(EventFactory.create(207, currentElement));
            }
          });
          return;
        }
        else if (documentNavigatorShown && "false".equalsIgnoreCase(e.getExtraString()))
        {
          documentNavigatorShown = false;
          relayout();
          return;
        }
        break;
      case 29:
        setMode(EditMode.DESIGN);
        return;
      case 30:
        setMode(EditMode.CODE);
        return;
      case 228:
        relayout();
        return;

      case 269:
      {
        // update everything
        revalidate();
        break;
      }
      default:
        break;
    }
  }

  /**
   * relayoutTask is passed along so the layout can be redone for the new mode.
   */
  private void setMode(final EditMode mode)
  {
    editor.switchMode(mode, Maybe.of((Object) relayoutTask));
  }

  /**
   * Runs two tasks, posted or inline. The first rebuilds the north panel and the center under lock
   * and returns early until ready is set. The second revalidates and repaints in either case.
   */
  private void relayout()
  {
    runTask(new Action2()
    {
      public final void perform()
      {

        synchronized (lock)
        {
          if (!ready) return;

          // Everything is removed and added again, so repeated relayouts never duplicate children.
          removeAll();
          final EditorContainerPanel panel = EditorContainerPanel.this;
          panel.northPanel.removeAll();

          if (panel.toolbar == null)
          {
            log.debug("Layout called before toolbars are available");
          }
          else if (panel.toolbarsVisible)
          {
            if (panel.toolbarPosition == ToolbarPosition.floating)
            {
              // The holder is removed and re-added on the palette layer, so it appears there once,
              // above the editor.
              panel.toolbarHolder.removeAll();
              panel.toolbarHolder.add(panel.toolbar);
              panel.layeredPane.remove(panel.toolbarHolder);
              panel.layeredPane.add(panel.toolbarHolder, JLayeredPane.PALETTE_LAYER);
            }
            else
              panel.northPanel.add(
                      panel.useTabs
                      ? panel.toolbar
                      : wrapWithConstraints(panel.toolbar, panel.toolbarConstraints));
          }
          if (panel.documentNavigatorShown)
          {
            // The navigator is created once and reused on later layouts.
            if (panel.navigator == null)
              panel.navigator = new ElementBreadcrumbPanel(commandHandler, panel.versionInfo, panel.tabsAtTop);
            panel.northPanel.add(panel.navigator);
          }

          for (final JComponent componentLocal : panel.extraPanels)
          {
            // Extra panels are wrapped only in tab mode, the opposite of the toolbar rule above.
            final JComponent component = panel.useTabs
                                         ? wrapWithConstraints(componentLocal, panel.panelConstraints)
                                         : componentLocal;
            panel.northPanel.add(component);
          }

          panel.northPanel.revalidate();

          // Listeners are notified before the north panel and the center are added back.
          completionNotifier.fire(ActionResult.COMPLETED);

          add(northPanel, BorderLayout.NORTH);

          // In tab mode the tab bar becomes the center; otherwise the layered pane holding the
          // editor does.
          add(useTabs ? tabBar : layeredPane, BorderLayout.CENTER);
        }
      }
    });

    // finish up
    runTask(new Action2()
    {
      public final void perform()
      {
        revalidate();
        repaint();
      }
    });
  }

  /**
   * Puts the component alone in a GridBagLayout panel with the given constraints. When there are
   * no constraints, the component itself is passed as the fallback value.
   */
  private static JComponent wrapWithConstraints(final JComponent componentLocal, final Maybe<GridBagConstraints> constraintsMaybe)
  {
    return constraintsMaybe.map(new Function<GridBagConstraints, JComponent>()
    {
      public JComponent apply(final GridBagConstraints constraints)
      {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(componentLocal, constraints);
        return panel;
      }
    }, componentLocal);
  }

  public final void focusEditor()
  {
    if (editor != null)
      editor.refocusLater();
  }

  /**
   * Broadcasts event 268 and returns empty when there are no toolbar actions. Otherwise it builds
   * a ToolbarItem whose action broadcasts 268. It also registers a broadcaster callback that opens
   * the item's first menu by setting the selection path to the item, then the menu.
   */
  public final Maybe<ToolbarItem> createTabMenu()
  {
    final List<?> items = actionContext.getToolbarActions();
    if (items.isEmpty())
    {
      broadcastLayoutChange();
      return Maybe.empty();
    }

    final ToolbarItem toolbarItem = ToolbarItem.create(config.getRootConfigItem(),
                                                       items,
                                                       asyncLoading,
                                                       new Action2()
                                                       {
                                                         public final void perform()
                                                         {
                                                           broadcastLayoutChange();
                                                         }
                                                       },
                                                       versionInfo);
    
    this.commandHandler.broadcaster.addCallback(new Callback()
    {
      public void perform(Object i)
      {
        final JMenu menu = toolbarItem.getMenu(0);
        MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] {toolbarItem, menu});
      }
    });

    return Maybe.of(toolbarItem);
  }

  private void broadcastLayoutChange()
  {
    // The null check matters because event 6 clears commandHandler.
    if (commandHandler != null)
      commandHandler.broadcaster.broadcastSimpleEvent(268);
  }

  public final void setToolbarsVisible(final boolean visible)
  {
    // relayout runs only when visibility actually changes.
    if (toolbarsVisible != visible)
    {
      toolbarsVisible = visible;
      relayout();
    }
  }

  public final JComponent getToolbar()
  {
    return toolbar;
  }

  public final EditorPane getEditor()
  {
    return editor;
  }

  /**
   * Rebuilds only the north panel, using the same steps as relayout; the center component is left
   * in place.
   */
  public final void removeExtraPanel(final JPanel extraPanel)
  {
    EventQueue.postNow(new Action2()
    {
      public final void perform()
      {
        // Removing a panel that is not in the list leaves the list unchanged.
        extraPanels.remove(extraPanel);
        final EditorContainerPanel panel = EditorContainerPanel.this;
        panel.northPanel.removeAll();

        if (panel.toolbar == null)
        {
          log.debug("Layout called before toolbars are available");
        }
        else if (panel.toolbarsVisible)
        {
          if (panel.toolbarPosition == ToolbarPosition.floating)
          {
            panel.toolbarHolder.removeAll();
            panel.toolbarHolder.add(panel.toolbar);
            panel.layeredPane.remove(panel.toolbarHolder);
            panel.layeredPane.add(panel.toolbarHolder, JLayeredPane.PALETTE_LAYER);
          }
          else
            panel.northPanel.add(
                    panel.useTabs
                    ? panel.toolbar
                    : wrapWithConstraints(panel.toolbar, panel.toolbarConstraints));
        }
        if (panel.documentNavigatorShown)
        {
          if (panel.navigator == null)
            panel.navigator = new ElementBreadcrumbPanel(commandHandler, panel.versionInfo, panel.tabsAtTop);
          panel.northPanel.add(panel.navigator);
        }

        for (final JComponent componentLocal : panel.extraPanels)
        {
          final JComponent component = panel.useTabs
                                       ? wrapWithConstraints(componentLocal, panel.panelConstraints)
                                       : componentLocal;
          panel.northPanel.add(component);
        }

        panel.northPanel.revalidate();

        completionNotifier.fire(ActionResult.COMPLETED);
      }
    });


  }

  /**
   * Adds the panel at the end of the list and rebuilds the north panel in the same way as
   * removeExtraPanel.
   */
  public final void addExtraPanel(final JPanel extraPanel)
  {
    EventQueue.postNow(new Action2()
    {
      public final void perform()
      {
        // The contains check keeps a panel from being listed twice when it is added again.
        if (!extraPanels.contains(extraPanel))
          extraPanels.add(extraPanel);
        final EditorContainerPanel panel = EditorContainerPanel.this;
        panel.northPanel.removeAll();

        if (panel.toolbar == null)
        {
          log.debug("Layout called before toolbars are available");
        }
        else if (panel.toolbarsVisible)
        {
          if (panel.toolbarPosition == ToolbarPosition.floating)
          {
            panel.toolbarHolder.removeAll();
            panel.toolbarHolder.add(panel.toolbar);
            panel.layeredPane.remove(panel.toolbarHolder);
            panel.layeredPane.add(panel.toolbarHolder, JLayeredPane.PALETTE_LAYER);
          }
          else
            panel.northPanel.add(
                    panel.useTabs
                    ? panel.toolbar
                    : wrapWithConstraints(panel.toolbar, panel.toolbarConstraints));
        }
        if (panel.documentNavigatorShown)
        {
          if (panel.navigator == null)
            panel.navigator = new ElementBreadcrumbPanel(commandHandler, panel.versionInfo, panel.tabsAtTop);
          panel.northPanel.add(panel.navigator);
        }

        for (final JComponent componentLocal : panel.extraPanels)
        {
          final JComponent component = panel.useTabs
                                       ? wrapWithConstraints(componentLocal, panel.panelConstraints)
                                       : componentLocal;
          panel.northPanel.add(component);
        }

        panel.northPanel.revalidate();

        completionNotifier.fire(ActionResult.COMPLETED);
      }
    });
  }

}
